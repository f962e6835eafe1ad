/*
 * Loads the event list from the server, downloads a print logo for each event that names one, and
 * shows the events in a ListView. execute keeps the HTTP reply and the parsed list in fields. On
 * success, onPostExecute passes the list to the callback, binds an EventListAdapter to R.id.events
 * and stops the swipe-refresh indicator, which it also stops on failure.
 */
package gestor.assynctask;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.listadapter.EventListAdapter;
import gestor.model.AssyncCallBack;
import gestor.model.Event;
import gestor.utils.Constants;
import gestor.utils.Parse;

import java.util.ArrayList;

public class AssyncEventList implements IBackgroudActionTask {
	private Activity activity;
	private int listViewId;
	private final String ACTION_TASK_NAME = "Recuperando eventos....\n Por favor, aguarde!";
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Kept after execute so the failure branch can still read the server's reply; it remains null
	 * if getMethod throws before returning.
	 */
	private HttpResponse eventListReponse = null;
	private ArrayList<Event> events = null;
	private AssyncCallBack callBack;
	
	
	public AssyncEventList(Activity activity, int listViewId,
			SwipeRefreshLayout swipeContainer, AssyncCallBack<ArrayList<Event>> callBack) {
		super();
		this.activity = activity;
		this.listViewId = listViewId;
		this.swipeContainer = swipeContainer;
		this.callBack = callBack;
	}

	
	public String execute(String params) {
		Parse p = new Parse();
		try{
			ConnectionURL c = new ConnectionURL();
			eventListReponse = c.getMethod(URL.eventListURL());
			if(eventListReponse.getMesage().contains("\"statusId\": \"00\"")){
				events = p.parseEventsList(eventListReponse.getMesage());
				for(Event e:events){
					// Only events with a non-empty logo_posv trigger an image download, one
					// request per such event, in list order.
					if(!(e.getLogo_posv().equals(""))){
			    		e.setPrintLogo(c.getBitmapFromURL(URL.eventPrintImageURL(e.getLogo_posv())));
			    	}
				}
				return "ok";
			}else{
				return "error";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "error";
	}

		public void onPostExecute(String status) {
			if (status.equals("ok")) {
				
				// The callback receives the list before the view is filled, and the adapter is
				// built on the same list object.
				callBack.onSuccess(events);
				EventListAdapter elAdapter = new EventListAdapter(events, activity);
				ListView lvEvents = (ListView) activity.findViewById(R.id.events);
				lvEvents.setAdapter(elAdapter);
				swipeContainer.setRefreshing(false);
			
			} else {
					// The error text comes from the stored response, because the status here is
					// always "error"; without a response it is the connection message.
					swipeContainer.setRefreshing(false);
					Toast.makeText(activity, eventListReponse == null ? Constants.CONNECTION_ERROR
						: Parse.parseMessage(eventListReponse.getMesage()), Toast.LENGTH_LONG).show();
			}
		}
		
		public Context getContext() {
			return activity;
		}

		
		public String getTextNameAction() {
			return ACTION_TASK_NAME;
		}

		
		public String onPreExecute() {
			return "";
		}
	
}
