/*
 * Fetches the payment report and shows it in a ReportDialog, or else a toast with the server or
 * connection message. execute only stores the response, returning "ok" when it carries status "00"
 * and "erro" otherwise. onPostExecute parses the stored body into report entries, so parsing
 * happens after the request rather than inside execute.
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

public class AssyncReportPaymentByEvent implements IBackgroudActionTask{
    
	private MainActivity mainActivity;
    
    private HttpResponse reportResponse = null;

    private final String ACTION_TASK_NAME = "Gerando relatório...";
    

    
    public AssyncReportPaymentByEvent(MainActivity context) {
        this.mainActivity = context;
    }

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String params) {
		try{

			ConnectionURL connectionurl = new ConnectionURL();
    		reportResponse = connectionurl.getMethod(gestor.connection.URL.paymentReportURL());
    		
    		// A reply without status "00" still keeps reportResponse set, so the toast shows the
    		// server's own message instead of the connection error.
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
            // Raw Parse and ArrayList types are used here; cast only retypes the list for
            // ReportDialog.
            ArrayList reportEntities =  cast(parser.parsePaymentReport(reportResponse.getMesage()));
            ReportDialog dialog = new ReportDialog(mainActivity, entretickets.pos.R.style.CustomDialog,reportEntities);
            dialog.show();
        }else{
            Toast.makeText(mainActivity, reportResponse == null ? Constants.CONNECTION_ERROR
                    : Parse.parseMessage(reportResponse.getMesage()), Toast.LENGTH_LONG).show();
        }
	}
	

	/**
	 * The cast is unchecked: the elements are never inspected, so a wrong element type would only
	 * surface where the list is read.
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
