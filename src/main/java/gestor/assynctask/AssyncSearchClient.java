/*
 * Looks up a client by cpf. On a match it closes the current dialog, makes the parsed client
 * current and loads the sector view. Otherwise it shows the reason and sets a RegisterDialog built
 * with that cpf as the current dialog. execute only stores the response and returns "ok" for
 * status "00"; parsing happens in onPostExecute.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.dialogs.RegisterDialog;
import gestor.model.Client;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.ParseException;

public class AssyncSearchClient implements IBackgroudActionTask{
    
	
    private MainActivity mainActivity;
    
    private HttpResponse searchResponse = null;
    
    private String cpf;

    private final String ACTION_TASK_NAME = "Buscando cliente...";
    

    
    public AssyncSearchClient(MainActivity context, String cpf) {
        this.mainActivity = context;
        this.cpf = cpf;
    }

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String params) {
		try{
			ConnectionURL connectionurl =  new ConnectionURL();
        	searchResponse = connectionurl.getMethod(gestor.connection.URL.searchByCpfURL(cpf));
    		// Every outcome other than status "00", including a reply that is not a match, is
    		// reported as "erro".
    		if (searchResponse.getMesage().contains("\"statusId\": \"00\"")){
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
			try {
				Parse<Client> parser =  new Parse<Client>();
				// The dialog is dismissed before parsing, so a ParseException leaves it closed and
				// only the toast appears.
				mainActivity.getCurrentDialog().dismiss();
				mainActivity.setCurrentClient(parser.parseClient(searchResponse.getMesage()));
				mainActivity.loadSectorLayoutView();
			} catch (ParseException e) {
                Toast.makeText(mainActivity, "Informação retornada não é um cliente", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(mainActivity, searchResponse == null ? Constants.CONNECTION_ERROR
					: Parse.parseMessage(searchResponse.getMesage()), Toast.LENGTH_LONG).show();

		    // Both a not-found reply and a connection failure lead here, so either case moves the
		    // user on to registration.
		    mainActivity.setCurrentDialog(new RegisterDialog(mainActivity, R.style.CustomDialog, cpf));
		}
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
