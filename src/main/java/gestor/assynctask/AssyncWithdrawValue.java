/*
 * Looks up the amounts available for withdrawal in an event, once for cash and once for card, and
 * hands both to a callback. execute makes the two requests in sequence and fills values only when
 * both replies succeed. onPostExecute then calls valuesCallback.onSuccess or shows a toast.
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
import gestor.model.AssyncCallBack;
import gestor.utils.Constants;
import gestor.utils.Parse;

public class AssyncWithdrawValue implements IBackgroudActionTask {
	private final String ACTION_TASK_NAME = "Buscando valores...";
	private Activity context;
	private String eventId, isSupervisor;
	/**
	 * Index 0 holds the DIN balance and index 1 the CAR balance, each read from the saldo key of
	 * its own reply.
	 */
	private Double[] values = new Double[2];
	private AssyncCallBack<Double[]> valuesCallback;

	public AssyncWithdrawValue(Activity context, String isSupervisor,
			String eventId, AssyncCallBack<Double[]> valuesCallback) {
		this.context = context;
		this.eventId = eventId;
		this.isSupervisor = isSupervisor;
		this.valuesCallback = valuesCallback;
	}

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String result) {
		try {
			ConnectionURL urlConnection = new ConnectionURL();
			HttpResponse responseMony = urlConnection.getMethod(URL
					.calculateWithdrawValue(eventId, "DIN",
							isSupervisor));
			HttpResponse responseCar = urlConnection.getMethod(URL
					.calculateWithdrawValue(eventId, "CAR",
							isSupervisor));

			if (responseMony.getMesage().contains("\"statusId\": \"00\"")
					&& responseCar.getMesage().contains("\"statusId\": \"00\"")) {
				values[0] = Double.parseDouble(Parse.getKeyValue(
						responseMony.getMesage(), "saldo"));
				values[1] = Double.parseDouble(Parse.getKeyValue(
						responseCar.getMesage(), "saldo"));
				return "ok";
			} else {
				// If either reply fails, this JSON-shaped message is returned. onPostExecute
				// passes it to Parse.parseMessage, as it does with every result other than ok and
				// erro.
				return "{\"statusMsg\":\"Erro ao carregar valores\"}";
			}

		} catch (ConnectionException e) {
			e.printStackTrace();
			// Used only for connection failures; onPostExecute maps it to the fixed connection
			// error text.
			return "erro";
		}
	}

	@Override
	public void onPostExecute(String result) {
		if (result.equals("ok")) {
			valuesCallback.onSuccess(values);

		} else if (result.equals("erro")) {
			
			Toast.makeText(context, Constants.CONNECTION_ERROR, Toast.LENGTH_LONG).show();
	
		} else {
			Toast.makeText(context, Parse.parseMessage(result), Toast.LENGTH_LONG).show();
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
