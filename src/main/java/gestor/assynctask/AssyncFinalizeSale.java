/*
 * Registers a ticket sale on the server and then completes it according to the payment type.
 * execute runs a chain of requests that share paymentId and stores the replies, the parsed
 * FinalTickets and an error text in fields. onPostExecute finishes a cash sale, or a POS with an
 * empty tipo_tef, directly. Otherwise it hands the payment to the card handler chosen by tipo_tef
 * and passes this task to it.
 */
package gestor.assynctask;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.cardpaymentshandler.CardPayment;
import gestor.cardpaymentshandler.MercadoPagoHandler;
import gestor.cardpaymentshandler.PagseguroHandler;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.dialogs.SaleErroDialog;
import gestor.dialogs.SaleOkDialog;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.FinalTicket;
import gestor.model.TicketType;
import gestor.printer.PrinterHandler;
import gestor.utils.Constants;
import gestor.utils.Parse;

import java.util.ArrayList;

public class AssyncFinalizeSale implements IBackgroudActionTask {

	private MainActivity activity;
	private Event event;
	private ArrayList<TicketType> tickets;
	private String paymentMethod;
	private int installments;
	private Client client;
	private ArrayList<String>toRegisterCpfs;
	/**
	 * Sent with each per-ticket invoice request, then copied in successSale onto every ticket that
	 * received an invoice.
	 */
	private String invoiceCpf;

	private final String ACTION_TASK_NAME = "Finalizando venda....\n Por favor, aguarde!";

	private ConnectionURL connectionURL = new ConnectionURL();
	private HttpResponse saleReponse;
	private HttpResponse soldTicketsResponse;
	private HttpResponse registerCpfsResponse;
	private Parse parse = new Parse();
	private ArrayList<FinalTicket>finalTickets;
	/**
	 * Starts empty and is replaced by the ID parsed from an accepted sale; SendEmail refuses to
	 * send while it is null or empty.
	 */
	String paymentId = "";
	
	/**
	 * Package-private; each path of execute that returns "error" fills it with the text that
	 * failedSale shows in SaleErroDialog.
	 */
	String error;
	
	
	
	
	public AssyncFinalizeSale(MainActivity activity, Event ev,
			ArrayList<TicketType> tickets, String paymentMethod,int installments,
			Client client,ArrayList<String>toRegisterCpfs,String invoiceCpf) {
		this.activity = activity;
		this.event = ev;
		this.tickets = tickets;
		this.paymentMethod = paymentMethod;
		this.client = client;
		this.installments = installments;
		this.toRegisterCpfs = toRegisterCpfs;
		this.invoiceCpf = invoiceCpf;

	}

	
	/**
	 * The steps run in order because every later request needs the paymentId returned by the sale
	 * registration. The result is "ok" once the sale is registered and its tickets fetched; a
	 * refused CPF registration is only reported, a refused ticket fetch is an error.
	 */
	public String execute(String params) {

		
		try {
			saleReponse = connectionURL.getMethod(URL.registerSaleURL(event,
					tickets, paymentMethod, installments, client));
		
			if (saleReponse.getMesage().contains("\"statusId\": \"00\"")) {

				paymentId = parse.parseConfirmSaleID(saleReponse.getMesage());
				
				// An empty list skips the request entirely. Because the failure toast is raised
				// from inside execute, it is posted through runOnUiThread.
				if(toRegisterCpfs.size()>0){
					registerCpfsResponse  = connectionURL.getMethod(URL.registerCpfURL(paymentId, toRegisterCpfs));
					if(!registerCpfsResponse.getMesage().contains("\"statusId\": \"00\"")){
						activity.runOnUiThread(() -> Toast.makeText(activity, "Erro ao registrar CPFs", Toast.LENGTH_LONG).show());

					}
				}

				soldTicketsResponse = connectionURL.getMethod(URL
						.saledTicketURL(paymentId,false));
				if (soldTicketsResponse.getMesage().contains(
						"\"statusId\": \"00\"")) {
					finalTickets = parse.parseFinalTicketList(soldTicketsResponse
							.getMesage());
					
					
					// Invoices are fetched only when the event issues them. With notaPorIngresso
					// there is one request per ticket, each result set on its own ticket;
					// otherwise one request whose invoice goes only to the first ticket. For
					// example, three tickets give three invoice calls in the first case and one in
					// the second.
					if(event.getEmite_nota()){
						if(event.notaPorIngresso()){
							for(FinalTicket fT:finalTickets){
								
								  HttpResponse invoiceResponse = connectionURL.getMethod(URL.invoice(paymentId,
										  fT.getIng_cod(),invoiceCpf));
								 
								  fT.setInvoice(parse.parseInvoice(invoiceResponse.getMesage()));
							}
						}else{
							HttpResponse invoiceResponse = connectionURL.getMethod(URL.uniqueInvoice(paymentId));
							// With an empty ticket list, get(0) throws, and the generic catch
							// turns that into "error" with the exception's message.
							finalTickets.get(0).setInvoice(parse.parseInvoice(invoiceResponse.getMesage()));
						}
					}
				}else{
					error = Parse.parseMessage(soldTicketsResponse.getMesage());
					return "error";
				}

				return "ok";
			} else {
				error = Parse.parseMessage(saleReponse.getMesage());

				return "error";
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
			// failedSale shows text, as for a refused sale: the statusMsg of a ConnectionException,
			// the message of any other exception.
			error = Parse.parseMessage(e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage();
		}

		return "error";
	}

	public void onPostExecute(String status) {

		if (status.equals("ok")) {
			// Any other sale goes to a card handler built with the first ticket's getTotalPagValor
			// as the amount to charge.
			if (paymentMethod.equals("DIN") || Constants.loggedPos.getTipo_tef().equals("")) {
				successSale(); 
			}
			else {
				
				CardPayment handler = null;
					
				switch (Constants.loggedPos.getTipo_tef()) {
				case "pagseguro":
					handler = new PagseguroHandler(activity,paymentId,this,
							paymentMethod, installments, finalTickets.get(0).getTotalPagValor());
					break;
				case "mercadopago":
					handler = new MercadoPagoHandler(activity,this, paymentId, paymentMethod, finalTickets.get(0).getTotalPagValor());
					break;

				default:
					break;
				}
				
				// The current dialog is dismissed before the payment starts, also when no handler
				// matches tipo_tef and only a toast follows.
				activity.getCurrentDialog().dismiss();
				if(handler!=null){
					handler.doPayment();
				}else{
					Toast.makeText(activity, "Forma de pagamento desconhecida", Toast.LENGTH_SHORT).show();
				}

			}

		} else {
			failedSale(error);
		}
	}
	public void failedSale(String message){
		Dialog dialog = new SaleErroDialog(activity, R.style.CustomDialog,message);
		callDialog(dialog);
	}
	
	public void successSale(){
		 // The shared seat selection is cleared once a sale completes, just as AssyncFreeSeat
		 // clears it after releasing seats.
		 Constants.SELECTED_SEATS = null;
		 boolean isEtickt = eticketHandler();
		 
		 for(FinalTicket f:finalTickets){
		 	if(f.getInvoice()!=null){
		 		f.getInvoice().setCpf(invoiceCpf);
		 	}
		 }
		 
		 if (!isEtickt) {
			PrinterHandler.print(activity, finalTickets, paymentId, event.getPrintLogo(),false);	
		} 
		 
		 Dialog dialog = new SaleOkDialog(activity, R.style.CustomDialog);
		 callDialog(dialog);	 
			
	}
	public void callDialog(Dialog d){
		// The dialog is only handed to the activity as its current one; the card path in
		// onPostExecute later dismisses whatever dialog is current.
		activity.setCurrentDialog(d);
	}
	public boolean eticketHandler(){
		if (Constants.loggedPos.getEticket().equals("S")) {
			// SendEmail runs as its own AsyncTask, so successSale goes on to the result dialog
			// without waiting for the e-mail reply.
			new SendEmail().execute();
			return true;
		}
		return false;
	}

	public Context getContext() {
		return activity;
	}

	public String getTextNameAction() {
		return ACTION_TASK_NAME;
	}

	public String onPreExecute() {
		return "";
	}

	/**
	 * Sends the sold e-tickets to the client's e-mail.
	 */
	class SendEmail extends AsyncTask<String, Void, String> {

		/**
		 * Returns null when paymentId is missing or any exception occurs, and "ok" otherwise, even
		 * when the server refuses the e-mail. onPostExecute ignores the result, so failures show
		 * only as snackbars.
		 */
		protected String doInBackground(String... params) {
			
			try {
				if (paymentId == null || paymentId.isEmpty()) {
					Snackbar.make(activity.getMainLayout(),
							   "Erro desconhecido ao enviar e-mail - Pagamento não encontrado",
							   Snackbar.LENGTH_LONG).show();
					
					return null;
				}
				
				HttpResponse emailResponse = connectionURL.getMethod(URL
						.emailURL(client, paymentId));
				
				if (emailResponse.getMesage().contains("\"statusId\": \"00\"")) {
					return "ok";
				} else {
					System.out.println(emailResponse.getMesage());
					Snackbar.make(activity.getMainLayout(),
							   Parse.parseMessage(emailResponse.getMesage()),
							   Snackbar.LENGTH_LONG).show();

				}
				return "ok";
			} catch (Exception e) {
				Snackbar.make(activity.getMainLayout(),
						"Erro desconhecido ao enviar e-mail",
						Snackbar.LENGTH_LONG).show();
				return null;
			}
		}

		
		protected void onPostExecute(String message) {


		}
	}

}
