/*
 * Fetches the register's current values and, on success, opens the close-register dialog with
 * them. execute stores the parsed CashierValue and returns "ok", which onPostExecute needs before
 * it builds CloseChasierDialog. A refused request returns the server body and a connection failure
 * returns "erro".
 */
package gestor.assynctask;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.dialogs.CloseChasierDialog;
import gestor.model.CashierValue;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.ParseException;

import org.json.JSONObject;

public class AssyncCashierValueList implements IBackgroudActionTask {

	
	/**
	 * Package-private and set only on execute's success path, so it stays null for every other
	 * status.
	 */
	CashierValue cashierValue;

	private final String ACTION_TASK_NAME = "Buscando valores...";
	private Activity context;
    
	
	public AssyncCashierValueList(Activity context) {
		super();
		this.context = context;
	}
    
	
	
	 
	public String execute(String params) {
		try {
			HttpResponse cashier ;
			cashier = new ConnectionURL().getMethod(URL.cashierValueList());

			// Totals that can't be parsed are a failure with their own statusMsg.
			if(cashier.getMesage().contains("\"statusId\": \"00\"")){
				Parse p = new Parse();
				try {
					cashierValue = p.parseCashierValueList(cashier.getMesage());
				} catch (ParseException e) {
					e.printStackTrace();
					// quote escapes the exception text, so the built status stays a valid JSON
					// string value even when the message holds quotes or backslashes.
					return "{\"statusMsg\":" + JSONObject.quote(e.getMessage()) + "}";
				}
				return "ok";

			} else {
				return cashier.getMesage();
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		// Reached only after a ConnectionException, because every path inside the try returns.
		return "erro";
	}

		public void onPostExecute(String status) {
			if (status.equals("ok")) {
				new CloseChasierDialog(context, cashierValue).show();
			} else {
				// A connection failure shows the connection message, any other failure its
				// statusMsg.
				if(status.equals("erro")){
					Toast.makeText(context, Constants.CONNECTION_ERROR, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, Parse.parseMessage(status), Toast.LENGTH_LONG).show();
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
