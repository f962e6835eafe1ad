/*
 * Fetches the ticket report and lists it in a ReportDialog, or else toasts the server or
 * connection message. execute stores the response and signals "ok" only for status "00".
 * onPostExecute then turns the stored body into report entries with parseTicketReport, using the
 * same dialog and style as the payment report.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.dialogs.ReportDialog;
import gestor.utils.Constants;
import gestor.utils.Parse;

import java.util.ArrayList;

public class AssyncReportTicketByEvent implements IBackgroudActionTask{
    
	private MainActivity mainActivity;
    
    private HttpResponse reportResponse = null;

    private final String ACTION_TASK_NAME = "Gerando relatório...";

    
    public AssyncReportTicketByEvent(MainActivity context) {
        this.mainActivity = context;
    }

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String params) {
		try{
			ConnectionURL connectionurl =  new ConnectionURL();
    		reportResponse = connectionurl.getMethod(gestor.connection.URL.ticketReportURL());
    		// A reply without status "00" keeps reportResponse non-null, so onPostExecute shows
    		// the parsed server message; only a ConnectionException leaves it null.
    		if (reportResponse.getMesage().contains("\"statusId\": \"00\"")){
    			return "ok";
    		}
    		return "erro";
    	}catch (ConnectionException e)
        {
            e.printStackTrace();
            return "erro";
        }
	}

	@Override
	public void onPostExecute(String result) {
        if (result.equals("ok")){
            Parse parser = new Parse<>();
            // Raw types are used, and cast retypes the parsed list without checking its elements.
            ArrayList reportEntities =  cast(parser.parseTicketReport(reportResponse.getMesage()));
            ReportDialog dialog = new ReportDialog(mainActivity, entretickets.pos.R.style.CustomDialog,reportEntities);
            dialog.show();
        }else{
            Toast.makeText(mainActivity, reportResponse == null ? Constants.CONNECTION_ERROR
                    : Parse.parseMessage(reportResponse.getMesage()), Toast.LENGTH_LONG).show();
        }
	}
	

	/**
	 * No element check takes place, so a mismatched type would only fail where ReportDialog reads
	 * the entries.
	 */
	public<T> ArrayList<T> cast(ArrayList arrayList) {
        return (ArrayList<T>) arrayList;
    }
	
	
	@Override
	public Context getContext() {
		return mainActivity;
	}


	@Override
	public String getTextNameAction() {
		return ACTION_TASK_NAME;
	}
    

}
