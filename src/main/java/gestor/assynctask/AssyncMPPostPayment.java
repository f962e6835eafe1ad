/*
 * Requests a new Mercado Pago sale for the handler's sale id and reports the outcome back through
 * that handler's dialogs. execute makes the HTTP GET and reduces the reply to a result string:
 * "ok", "erro WS", "erro" or the raw body. Along the way it stores the created payment id or the
 * parsed service message, and onPostExecute picks the dialog from that string. The handler is
 * shared state, since execute writes its payment id and onPostExecute drives its UI.
 */
package gestor.assynctask;

import android.content.Context;

import gestor.background.IBackgroudActionTask;
import gestor.cardpaymentshandler.MercadoPagoHandler;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.utils.Parse;

public class AssyncMPPostPayment implements IBackgroudActionTask{

    
	private Context context;
    
	private String wsErro;
    
    private MercadoPagoHandler mphandler;

    private final String ACTION_TASK_NAME = "Gerando pagamento...";
    

    
    public AssyncMPPostPayment(Context context,MercadoPagoHandler mphandler) {

        this.context = context;
        this.mphandler = mphandler;
    }


    @Override
    public String onPreExecute() {
        return null;
    }

    @Override
    public String execute(String params) {
    	try{ 
    		HttpResponse httpresponse = new ConnectionURL().getMethod(gestor.connection.URL.newMPSaleRequestURL(mphandler.getSaleId()));
        	// Detection is a plain substring match on the raw body, so the created status must
        	// appear exactly as "\"status\":\"created\"", with no space after the colon.
        	if (httpresponse.getMesage().contains("\"status\":\"created\"")){
        		mphandler.getMpPayment().setId(Parse.parseMPSaleId(httpresponse.getMesage()));
        		return "ok";
        	}else if(httpresponse.getMesage().contains("\"statusId\"")){
        		// The parsed message is kept in wsErro because onPostExecute only receives the
        		// "erro WS" marker and reads the text from this field.
        		wsErro = Parse.parseMessage(httpresponse.getMesage());
        		return "erro WS";
        	}else{
                // Any other body is passed on whole, and onPostExecute decodes it with
                // parseMPMessage.
                return httpresponse.getMesage();
            }
    	}catch (Exception e) {
            e.printStackTrace();
            return "erro";
        }
     }

    @Override
    public void onPostExecute(String result) {
    	if (result.equals("ok")){
    		mphandler.setUpWaitDialog();
    	}else if (result.equals("erro")){
            mphandler.setUpStatusDialog("Erro de conexão/app");
    	}else if (result.equals("erro WS")){
            mphandler.setUpStatusDialog(wsErro);
        }else{
            mphandler.setUpStatusDialog(Parse.parseMPMessage(result));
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
