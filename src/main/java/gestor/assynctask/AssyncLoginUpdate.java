/*
 * Repeats the login with the stored Constants.PASSWORD to refresh Constants.loggedPos for the
 * given MainActivity. Any status other than "ok", whether a refused login or a connection failure,
 * shows a toast and finishes the activity. On success nothing on screen changes.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.ParseException;

public class AssyncLoginUpdate implements IBackgroudActionTask {
	private MainActivity context;
	private final String ACTION_TASK_NAME = "Carregando eventos....\n Por favor, aguarde!";
	
	
	
	public AssyncLoginUpdate(MainActivity context) {
		super();
		this.context = context;

		}
		
	@Override
	public String execute(String params) {
		try {
			HttpResponse login;
			
			ConnectionURL connection = new ConnectionURL();
			login = connection.getMethod(URL.loginURL(Constants.PASSWORD));
			if(login.getMesage().contains("\"statusId\": \"00\"")){
				Parse p = new Parse();
				try {
					Constants.loggedPos = p.parseLogin(login.getMesage());
				} catch (ParseException e) {
					// As in AssyncLogin, a parse failure still returns "ok", so the activity stays
					// open with the previous loggedPos.
					e.printStackTrace();
				}
				return "ok";
			}else{
				return login.getMesage();
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		// Reached only after a ConnectionException, because both branches inside the try return.
		return "erro";

	}

	@Override
	public void onPostExecute(String result) {
		if(!result.equals("ok")){
			Toast.makeText(context,"Erro to reload PoS data.", Toast.LENGTH_LONG).show();
			context.finish();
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

	@Override
	public String onPreExecute() {
		return null;
	}

}
