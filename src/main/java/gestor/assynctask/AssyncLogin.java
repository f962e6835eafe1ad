/*
 * Logs the POS in with the password typed in the given EditText and, on success, opens
 * MainActivity. execute stores the parsed login in Constants.loggedPos, which the sale task later
 * reads for tipo_tef and eticket. It returns "ok" on success, the server body for a refused login,
 * and "erro" for a connection failure.
 */
package gestor.assynctask;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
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

public class AssyncLogin implements IBackgroudActionTask {

	private EditText mPasswordView;
	private Context context;
	private final String ACTION_TASK_NAME = "Entrando...";
    
	
	public AssyncLogin(Context context, EditText mPasswordView) {
		super();
		this.context = context;
		this.mPasswordView = mPasswordView;
	}
    
	
	
	 
	public String execute(String params) {
		try {
			HttpResponse login;
			
			ConnectionURL connection = new ConnectionURL();
			login = connection.getMethod(URL.loginURL(mPasswordView.getText().toString()));
			if(login.getMesage().contains("\"statusId\": \"00\"")){
				Parse p = new Parse();
				try {
					Constants.loggedPos = p.parseLogin(login.getMesage());
				} catch (ParseException e) {
					// A reply that fails to parse is still reported as "ok", leaving loggedPos as
					// it was before.
					e.printStackTrace();
				}
				return "ok";
			}else{
				return login.getMesage();
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		return "erro";
	}

		public void onPostExecute(String status) {
			if (status.equals("ok")) {
				Intent i = new Intent(context, MainActivity.class);
				mPasswordView.setText("");
				context.startActivity(i);
			} else {
				if(status.equals("erro")){
					Toast.makeText(context, Constants.CONNECTION_ERROR, Toast.LENGTH_LONG).show();
				}else {
					// A refused login shows the parsed server message as the field's error and
					// moves focus back to the field, instead of showing a toast.
					mPasswordView.setError(Parse.parseMessage(status));
					mPasswordView.requestFocus();
				}
			}
		
		}

		
		

		public Context getContext() {
			return context;
		}

		
		public String getTextNameAction() {
			return ACTION_TASK_NAME;
		}

		
		public String onPreExecute() {
			return null;
		}


	
}
