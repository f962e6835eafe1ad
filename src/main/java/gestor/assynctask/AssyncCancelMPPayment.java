/*
 * Asks the server to cancel the payment request for the poi given at construction and reports the
 * result as a toast. execute sends one GET and maps the reply to a status string: "ok" when the
 * body reports a cancelled status, "erro WS" when it carries a statusId, "erro" on a connection
 * failure, and otherwise the raw body. onPostExecute reads that status and parses the raw body
 * with parseMPMessage.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.utils.Parse;

public class AssyncCancelMPPayment implements IBackgroudActionTask {
	private Context context;
	private final String ACTION_TASK_NAME = "Cancelando pagamento...";
	private String poi;
	/**
	 * Set only in execute's "erro WS" branch, and shown by onPostExecute only for that status.
	 */
	private String wsErro;

	
	
	public AssyncCancelMPPayment(Context context,String poi) {
		this.context = context;
		this.poi = poi;
	}
	
	public String execute(String params) {
		try {
			HttpResponse response = new ConnectionURL().getMethod(URL.cancelMPSaleRequestURL(this.poi));
			// The match needs the compact text "status":"cancelled" with no spaces, while the
			// statusId checks elsewhere expect a space after the colon.
			if(response.getMesage().contains("\"status\":\"cancelled\"")){
				return "ok";
			}else{
				if(response.getMesage().contains("\"statusId\"")){
					wsErro = Parse.parseMessage(response.getMesage());
					return "erro WS";
				}
				return response.getMesage();
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		return "erro";
	}

	public void onPostExecute(String status) {
		if (status.equals("ok")) {
			Toast.makeText(context, "Cancelando...", Toast.LENGTH_LONG).show();	
		} else if(status.equals("erro")){
			Toast.makeText(context, "Erro ao tentar cancelar: erro de conexão", Toast.LENGTH_LONG).show();
		}else{
			if(status.equals("erro WS")){
				Toast.makeText(context, "Erro ao tentar cancelar: " + wsErro, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "Erro ao tentar cancelar: " + Parse.parseMPMessage(status), Toast.LENGTH_LONG).show();	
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
