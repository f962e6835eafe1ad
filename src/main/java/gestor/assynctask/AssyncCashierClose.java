/*
 * Closes the cash register and prints its closing report. execute calls the close endpoint and
 * uses the log id parsed from a successful reply to request the print data. It parses that data
 * into a CashierClosePrintHandler and prepares the print. On "ok", onPostExecute prints through
 * PrinterHandler and dismisses the dialog given at construction; otherwise it shows the parsed
 * message of whichever reply failed.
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
import gestor.handler.CashierClosePrintHandler;
import gestor.printer.PrinterHandler;
import gestor.utils.Parse;

public class AssyncCashierClose implements IBackgroudActionTask {

	
	

	private Activity context;
	private final String ACTION_TASK_NAME = "Fechando caixa...";
	private Dialog dialog;
	/**
	 * Filled in execute only when both requests succeed; onPostExecute uses it only for the "ok"
	 * status.
	 */
	private CashierClosePrintHandler printHandler;
    
	
	public AssyncCashierClose(Activity context,Dialog dialog) {
		super();
		this.context = context;
		this.dialog = dialog;
	}
    
	
	
	 
	public String execute(String params) {
		try {
			Parse p = new Parse();
			HttpResponse close;
			
			ConnectionURL connection = new ConnectionURL();
			close = connection.getMethod(URL.cashierClose());
			if(close.getMesage().contains("\"statusId\": \"00\"")){
				
				HttpResponse print = connection.getMethod(URL.cashierClosePrint(p.parseCashierCloseLogID(close.getMesage())));
				if(print.getMesage().contains("\"statusId\": \"00\"")){
					printHandler = (CashierClosePrintHandler) p.parseCashierHandler(print.getMesage());
					
					printHandler.generateCCPrint();
					return "ok";
				}
				return print.getMesage();
			}else{
				return close.getMesage();
			}
			
		} catch (ConnectionException e) {
			e.printStackTrace();
			// On a connection failure the exception message itself becomes the status, so
			// onPostExecute passes it through parseMessage the same way as a refused server reply.
			return e.getMessage();
		}
	}

		public void onPostExecute(String status) {
			if (status.equals("ok")) {
				PrinterHandler.printCashierCloser(context,printHandler);
				dialog.dismiss();
			} else {
				Toast.makeText(context, Parse.parseMessage(status), Toast.LENGTH_LONG).show();
				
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
