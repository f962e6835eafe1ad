/*
 * Releases one or more held seats of an event, sending one request per seat id, and clears the
 * shared seat selection once all are released. execute stops at the first refused seat, so the
 * seats before it stay released and the later ones are not tried. Any failure gives "error" and a
 * toast.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.utils.Constants;

public class AssyncFreeSeat implements IBackgroudActionTask {

	private MainActivity activity;
	private int eventId;
	private int[] seatsId;
	private final String ACTION_TASK_NAME = "Por favor, aguarde...!";
	private HttpResponse freeSeatResponse = null;

	/**
	 * The varargs accept any number of seat ids; with none, execute sends no request and returns
	 * "ok".
	 */
	public AssyncFreeSeat(MainActivity activity, int eventId, int... seatsId) {
		super();
		this.activity = activity;
		this.eventId = eventId;
		this.seatsId = seatsId;
	}

	
	public String execute(String params) {
		try {
			ConnectionURL c = new ConnectionURL();	
			for(int sId : seatsId){
				freeSeatResponse = c.getMethod(URL.freeSeatURL(eventId, sId));
				if (freeSeatResponse.getMesage().contains("\"statusId\": \"00\"")) {
					System.out.println("Assento: "+sId+" liberado");
				} else {
					return "error";
				}
			}
			
			return "ok";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}

	
	public void onPostExecute(String status) {
		if (status.equals("ok")) {
			Constants.SELECTED_SEATS = null;
		} else {
			Toast.makeText(activity, "Erro ao liberar assento.",
					Toast.LENGTH_LONG).show();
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
