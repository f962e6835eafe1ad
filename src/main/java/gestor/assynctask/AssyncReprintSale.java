/*
 * Reprints the last sale by asking the server for the last transaction and reading its payment id.
 * It then fetches the tickets sold under that id and, when the first ticket names a print logo,
 * downloads that image. onPostExecute hands the tickets, payment id and logo to PrinterHandler, or
 * else toasts the message parsed from the error text. execute and onPostExecute share the
 * finalTickets, paymentId and error fields.
 */
package gestor.assynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.model.FinalTicket;
import gestor.printer.PrinterHandler;
import gestor.utils.Parse;

import java.util.ArrayList;

import org.json.JSONObject;

public class AssyncReprintSale implements IBackgroudActionTask{

    private ArrayList<FinalTicket> finalTickets;
    
    private HttpResponse soldTicketsResponse;

    private MainActivity activity;
    
    /**
     * A single connection and a single parser are reused for all three requests made by one task.
     */
    private ConnectionURL connectionURL = new ConnectionURL();
    

    private final String ACTION_TASK_NAME = "Finalizando venda....\n Por favor, aguarde!";
    
    /**
     * Stays "" until the last-transaction call returns status "00".
     */
    String paymentId = "";
    
    String error;
    
    private Parse<FinalTicket> parse = new Parse<FinalTicket>();


    public AssyncReprintSale(MainActivity activity) {
        this.activity = activity;
    }

	@Override
	public String onPreExecute() {
		return "";
	}

	
	@Override

	public String execute(String params) {
		try{
        	
			HttpResponse httpresponse = connectionURL.getMethod(gestor.connection.URL.lastTRNURL());
        	if (httpresponse.getMesage().contains("\"statusId\": \"00\"")){
        		
        		paymentId = parse.parseConfirmSaleID(httpresponse.getMesage());

	            // The second request depends on the payment id read from the first, so the two
	            // calls must stay in this order.
	            soldTicketsResponse = connectionURL.getMethod(gestor.connection.URL.saledTicketURL(paymentId, true));
	            if (soldTicketsResponse.getMesage().contains("\"statusId\": \"00\"")){
	                finalTickets = parse.parseFinalTicketList(soldTicketsResponse.getMesage());
	                // Only the first ticket's logo is checked and downloaded. An empty ticket list
	                // throws here, and the generic catch turns that into a status message.
	                if (!finalTickets.get(0).getLogo_posv().equals("")){
	                	Bitmap printLogo = connectionURL.getBitmapFromURL(gestor.connection.URL.eventPrintImageURL(finalTickets.get(0).getLogo_posv()));
	                	finalTickets.get(0).setPrintLogo(printLogo);
	                }
	                return "ok";
	            }else{
	            	// A failed step leaves its raw body in error, which is returned and later
	            	// decoded with Parse.parseMessage.
	            	error = soldTicketsResponse.getMesage();
	            }
        	}else{
        		error = httpresponse.getMesage();
        	}
        	
        	return error;
        	
    	}catch (ConnectionException e)
        {
            e.printStackTrace();
            // For a connection failure, the exception's own message is returned and then decoded
            // as if it were a server body.
            error = e.getMessage();
            return error;
        }catch (Exception e) {
            e.printStackTrace();
            // wrap the failure as a status message so onPostExecute can show it
            error = "{\"statusMsg\":"+JSONObject.quote(e.getMessage())+"}";
            return error;
    	}
	}

	@Override
	public void onPostExecute(String result) {
		
        if (result.equals("ok")){
        	
    		// The logo travels on the first ticket, and that ticket's stored bitmap is passed to
    		// the printer alongside the whole list.
    		PrinterHandler.print(activity, finalTickets,paymentId,finalTickets.get(0).getPrintLogo(),true);	        		        	
    		
            
        	
        }else{
            Toast.makeText(activity, Parse.parseMessage(result), Toast.LENGTH_LONG).show();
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
    

}
