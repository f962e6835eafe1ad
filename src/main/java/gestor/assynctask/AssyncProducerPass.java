/*
 * Checks a producer password against the server and, when it is accepted, opens a withdrawal
 * dialog for the given events and the returned producer. execute sends the request, keeps the
 * response and the parsed producer in fields, and returns "ok", "erro" or the raw body.
 * onPostExecute maps these to the dialog, a connection-error toast, or a toast with the parsed
 * server message.
 */
package gestor.assynctask;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.dialogs.WithdrawValueDialog;
import gestor.model.Event;
import gestor.model.Producer;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.ParseException;

import java.util.ArrayList;

public class AssyncProducerPass implements IBackgroudActionTask{
    
    private Activity context;
    
    private HttpResponse loginReponse;
    
    private ArrayList<Event> events;
    
    private String password;
    
    private Producer producer;

    private final String ACTION_TASK_NAME = "Checando produtor...";

    
    public AssyncProducerPass(Activity context, String password, ArrayList<Event> events) {
        this.context = context;
        this.password = password;
        this.events = events;
    }

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String params) {
		try {
			ConnectionURL connectionurl = new ConnectionURL();
			loginReponse = connectionurl.getMethod(gestor.connection.URL.producerPass(password));

			if (loginReponse.getMesage().contains("\"statusId\": \"00\"")) {
				Parse<Producer> parser = new Parse<Producer>();
				// A ParseException is only logged, so "ok" is still returned while producer keeps
				// whatever value it had before.
				try {
					producer = parser.parseProducer(loginReponse.getMesage());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return "ok";
			}

			return loginReponse.getMesage();
		} catch (ConnectionException e) {
			e.printStackTrace();
			return "erro";
		}
	}

	@Override
	public void onPostExecute(String result) {
		if (result.equals("ok")) {
			WithdrawValueDialog dialog = new WithdrawValueDialog(context,
					events, producer);
			dialog.show();
		} else if (result.equals("erro")) {
			Toast.makeText(
					context,
					Constants.CONNECTION_ERROR,
					Toast.LENGTH_LONG).show();
		} else {
			// The raw body returned by execute is decoded here into its status message.
			Toast.makeText(context, Parse.parseMessage(result),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}


	@Override
	public String getTextNameAction() {
		return ACTION_TASK_NAME;
	}
    

}
