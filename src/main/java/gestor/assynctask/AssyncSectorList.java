/*
 * Loads the sectors of the selected event and binds them to the ListView with id R.id.sectors
 * through a SectorListAdapter. execute stores the response and returns "ok" only when it has
 * status "00". onPostExecute parses the stored body, builds the adapter with the listViewId given
 * to the constructor and sets it on the list. A bad status or a failure shows a toast instead.
 */
package gestor.assynctask;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.listadapter.SectorListAdapter;
import gestor.model.Event;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.ParseException;

import java.util.ArrayList;

public class AssyncSectorList implements IBackgroudActionTask{

    private Event selectedEvent;
    
    private Activity activity;
    
    private HttpResponse sectorListReponse = null;
    
    /**
     * Passed only to SectorListAdapter. The ListView that gets filled is always looked up by
     * R.id.sectors, not by this id.
     */
    private int listViewId;

    private final String ACTION_TASK_NAME = "Recuperando setores....\n Por favor, aguarde!";
    

    
    public AssyncSectorList(Activity context, int listViewId, Event selectedEvent) {
        this.activity = context;
        this.listViewId = listViewId;
        this.selectedEvent = selectedEvent;
    }

	@Override
	public String onPreExecute() {
		return "";
	}

	@Override
	public String execute(String params) {
		// Any exception here, including a null selectedEvent, is logged and turned into "error";
		// without a response the toast shows the connection message.
		try{
        	sectorListReponse = new ConnectionURL().getMethod(gestor.connection.URL.sectorListURL(selectedEvent.getEveId()));
        	if (sectorListReponse.getMesage().contains("\"statusId\": \"00\"")){
        		return "ok";
        	}
        	return "error";
        }catch (Exception e)
        {
            e.printStackTrace();
            return "error";
        }
	}

	@Override
	public void onPostExecute(String result) {
		
        if (result.equals("ok")){
            Parse parse = new Parse<>();
            try {
                // On a ParseException the error is only logged, so the list keeps its previous
                // adapter and no toast is shown.
                ArrayList sectorList = parse.parseSectorList(sectorListReponse.getMesage());
                SectorListAdapter pListAdapter = new SectorListAdapter(sectorList, activity, listViewId);
                // The activity's current layout must contain R.id.sectors for this lookup to find
                // the list.
                ListView sectorListView =  (ListView) activity.findViewById(R.id.sectors);
                sectorListView.setAdapter(pListAdapter);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(activity, sectorListReponse == null ? Constants.CONNECTION_ERROR
                    : Parse.parseMessage(sectorListReponse.getMesage()), Toast.LENGTH_LONG).show();
        }
        	
	}

	@Override
	public Context getContext() {
		return activity;
	}


	@Override
	public String getTextNameAction() {
		return ACTION_TASK_NAME;
	}
    

}
