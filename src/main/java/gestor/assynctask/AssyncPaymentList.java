/*
 * Fetches the client's payment list, picks the payment with the latest purchase date, and then
 * starts a second request that asks the server to e-mail that payment. execute stores the list
 * response in a field. onPostExecute parses that response, selects the payment and launches the
 * inner SendEmail task, which reuses the ConnectionURL and client held here. Failures in either
 * step appear as a Snackbar on the main layout.
 */
package gestor.assynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.model.Client;
import gestor.model.Payment;
import gestor.utils.Constants;
import gestor.utils.Parse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AssyncPaymentList implements IBackgroudActionTask{

	private MainActivity activity;
    
	private Client cliente;

    private HttpResponse paymentListReponse = null;
    
    private ConnectionURL connectionURL;
    
    private String paymentId;

    private final String ACTION_TASK_NAME = "Enviando e-mail....\n Por favor, aguarde!";


    public AssyncPaymentList(MainActivity activity, Client cliente) {
        this.activity = activity;
        this.cliente = cliente;
    }

	@Override
	public String onPreExecute() {
		return "";
	}

	@Override
	public String execute(String params) {
		try{
        	// Kept in a field because SendEmail uses the same connection later, so SendEmail must
        	// only run after execute has assigned it.
        	connectionURL = new ConnectionURL();
        	paymentListReponse = connectionURL.getMethod(gestor.connection.URL.paymentListURL(cliente));
        	// Success needs "\"statusId\": \"00\"" with a space after the colon; any other body,
        	// or any exception, yields "error".
        	if (paymentListReponse.getMesage().contains("\"statusId\": \"00\"")){
        		return "ok";
		}else{
			return "error";
		}
	}catch (Exception e) {
            e.printStackTrace();
            return "error";
        }

	}

	@Override
	public void onPostExecute(String params) {
		
		if(params.equals("ok")) {
			Parse<Payment> parse = new Parse<Payment>();
			ArrayList<Payment> payments = parse.parsePaymentList(paymentListReponse.getMesage());
			// keep the most recent payment by purchase date
			Payment lastPayment = null;
			for (Payment payment: payments){
				if (lastPayment !=null){
					try{
						SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						Date last = format.parse(lastPayment.getData_compra());
						Date current = format.parse(payment.getData_compra());
						// Only a strictly earlier current date is skipped, so when two payments
						// parse to the same instant the one later in the list replaces
						// lastPayment.
						if(last.compareTo(current)>0){
							continue;
						}
					}catch(Exception e){
						// The first payment is taken without parsing any date. After that, a date
						// that fails to parse shows this Snackbar and keeps the payment chosen so
						// far.
						Snackbar.make(activity.getMainLayout(), "Erro desconhecido ao enviar e-mail", Snackbar.LENGTH_LONG).show();
						continue;
					}
				}
				lastPayment = payment;
			}
			// An empty list leaves paymentId null, which SendEmail reports as a payment that was
			// not found.
			paymentId = lastPayment != null ? lastPayment.getId() : null;
			new SendEmail().execute();
			
		}else{
			Snackbar.make(activity.getMainLayout(), paymentListReponse == null ? Constants.CONNECTION_ERROR
					: Parse.parseMessage(paymentListReponse.getMesage()), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public Context getContext() {
		return activity;
	}


	@Override
	public String getTextNameAction() {
		return ACTION_TASK_NAME;
	}
	
	
	/**
	 * Sends the e-mail request for paymentId over the shared connection. It returns "ok" once the
	 * request has run, and null when no id was set or a call threw. Its empty onPostExecute
	 * ignores the result.
	 */
	class SendEmail extends AsyncTask<String, Void, String> {

	    protected String doInBackground(String... params) {
	        try {
	        	if(paymentId!=null && !paymentId.isEmpty()){

		            	HttpResponse response = connectionURL.getMethod(gestor.connection.URL.emailURL(cliente,paymentId));
		                // A reply without status "00" is printed and its parsed message shown, yet
		                // doInBackground still falls through and returns "ok".
		                if(!response.getMesage().contains("\"statusId\": \"00\"")){
		                	System.out.println( response.getMesage());
		                    Snackbar.make(activity.getMainLayout(), Parse.parseMessage(response.getMesage()), Snackbar.LENGTH_LONG).show();
		                }
	        	}else{
	        		Snackbar.make(activity.getMainLayout(), "Erro desconhecido ao enviar e-mail - Pagamento não encontrado", Snackbar.LENGTH_LONG).show();
	        		return null;
	        	}
	        } catch (Exception e) {
	        	Snackbar.make(activity.getMainLayout(), "Erro desconhecido ao enviar e-mail", Snackbar.LENGTH_LONG).show();
	            return null;
	        }
	        return "ok";

	    }

	    protected void onPostExecute(String response) {
	    }
	}

}
