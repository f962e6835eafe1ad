/*
 * Withdraws a money amount from an event's balance for a producer and prints a receipt when the
 * server accepts it. execute sends the amount, payment type and producer in one GET request and
 * stores the returned ret_id as the transaction number. onPostExecute prints the receipt with that
 * number and closes the caller's dialog.
 */
package gestor.assynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.model.Event;
import gestor.model.Producer;
import gestor.printer.PrinterHandler;
import gestor.utils.Parse;
import gestor.utils.currency.CurrencyUtil;

public class AssyncWithdrawOperation implements IBackgroudActionTask{

	private final String ACTION_TASK_NAME = "Retirando valor...";
	private Event event;
	private Producer producer;
	private Activity context;
	private double value;
	private Dialog dialog;
	/**
	 * trn is set only by a successful execute and is read when the receipt is printed.
	 */
	private String paymentType, trn;

	public AssyncWithdrawOperation(Activity context, Producer producer, Event event, double value, String paymentType, Dialog dialog) {
		super();
		this.context = context;
		this.producer = producer;
		this.event = event;
		this.dialog = dialog;
		this.value = value;
		this.paymentType = paymentType;
	}

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String result) {
		try {
			ConnectionURL urlConnection = new ConnectionURL();
			HttpResponse response = urlConnection
					.getMethod(URL.withdrawValue(event.getEveId() + "", producer, value + "", paymentType));

			if (response.getMesage().contains("\"statusId\": \"00\"")) {
				trn = Parse.getKeyValue(response.getMesage(), "ret_id");
				return "ok";
			} else {
				// On rejection the raw reply body becomes the result, and on a connection failure
				// the exception message does, so onPostExecute passes either to
				// Parse.parseMessage.
				return response.getMesage();
			}

		} catch (ConnectionException e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	public void onPostExecute(String result) {
		if (result.equals("ok")) {
			PrinterHandler.printWithdrawOperation(context, producer, trn, CurrencyUtil.toCurrency(value, false), event, false);
			// The dialog closes only after a successful withdrawal; on failure it stays open and a
			// toast appears.
			dialog.dismiss();

		} else {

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
