/*
 * Drives a card payment through the Mercado Pago service and reports the outcome to the sale being
 * finalized. doPayment posts the payment in the background. setUpWaitDialog shows a processing
 * dialog that can cancel the payment and starts a thread that polls the status every 3 seconds. On
 * a final status the thread moves to the UI thread, where setUpStatusDialog calls successSale,
 * which forwards to AssyncFinalizeSale, or failSale, which shows the message. statusDialog holds
 * whichever dialog is current, so each step closes the previous one first.
 */
package gestor.cardpaymentshandler;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import entretickets.pos.R;

import gestor.assynctask.AssyncCancelMPPayment;
import gestor.assynctask.AssyncFinalizeSale;
import gestor.assynctask.AssyncMPPostPayment;
import gestor.background.ActionProgressDialogTask;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpCode;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.dialogs.CardPaymentStatusDialog;
import gestor.dialogs.ProcessingCardPaymentDialog;
import gestor.handler.Action;
import gestor.model.MPPayment;
import gestor.utils.Parse;

public class MercadoPagoHandler implements CardPayment {

    /**
     * Shared by the polling thread for all its status requests.
     */
    private final ConnectionURL connectionURL = new ConnectionURL();
    private Activity context;
    private AssyncFinalizeSale assyncFinalizeSale;
    private String paymentId;
    private MPPayment mpPayment;
    /**
     * Either the processing dialog or the result dialog, depending on the step reached.
     */
    private Dialog statusDialog;

    public MercadoPagoHandler(Activity context, AssyncFinalizeSale assyncFinalizeSale, String paymentId, String type, double amount) {
        this.context = context;
        this.assyncFinalizeSale = assyncFinalizeSale;
        this.paymentId = paymentId;
        // The payment description is built once here from amount, type and the sale id; its id and
        // poi are used later for polling and cancelling.
        this.mpPayment = MPPayment.build(amount, type, paymentId);
    }

    public MPPayment getMpPayment() {
        return this.mpPayment;
    }

    public String getSaleId() {
        return this.paymentId;
    }

    @Override
    public void doPayment() {
        AssyncMPPostPayment postPayment = new AssyncMPPostPayment(context, this);
        ActionProgressDialogTask dialogTask = new ActionProgressDialogTask(null, postPayment);
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        dialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }




    @Override
    public void successSale() {
        assyncFinalizeSale.successSale();
    }

    @Override
    public void failSale(String msg) {

        statusDialog = new CardPaymentStatusDialog(context, R.style.CustomDialog, msg);
        statusDialog.show();
    }

    public void setUpWaitDialog() {

        if (statusDialog != null && statusDialog.isShowing())
            statusDialog.dismiss();

        statusDialog = new ProcessingCardPaymentDialog(context, R.style.CustomDialog, new Action() {
            @Override
            public void doAction() {
                // Cancelling only sends the request; the polling thread learns the outcome from a
                // later cancelled status.
                AssyncCancelMPPayment cancelPayment = new AssyncCancelMPPayment(context, mpPayment.getPoi());
                ActionProgressDialogTask dialogTask = new ActionProgressDialogTask(null, cancelPayment);
                dialogTask.execute();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {

                // keepPolling stays true until "rejected", "cancelled" or "approved" clear
                // it. Other statuses, non-OK responses and exceptions repeat the check every
                // 3 seconds with no limit.
                boolean keepPolling = true;
                do {

                    try {
                        HttpResponse response = connectionURL.getMethod(URL.checkStatusMPSaleURL(mpPayment.getId(), paymentId));
                        // Replies with any code other than OK are ignored and the check repeats.
                        if (response.getCode().equals(HttpCode.OK)) {
                            String status = Parse.parseMPStatus(response.getMesage());
                            String viewMsg = "";
                            // Any status not listed leaves keepPolling true, so the payment is
                            // treated as still pending.
                            switch (status) {
                                case "rejected":
                                    viewMsg = "Pagamento rejeitado pelo cartão.";
                                    keepPolling = false;
                                    break;
                                case "cancelled":
                                    viewMsg = "Venda Cancelada pelo operador.";
                                    keepPolling = false;
                                    break;
                                case "approved":
                                    // A marker string, not shown text: setUpStatusDialog turns it
                                    // into successSale.
                                    viewMsg = "aprovado";
                                    keepPolling = false;
                                    break;
                            }

                            if (!keepPolling) {
                                final String msg = viewMsg;
                                // Dialogs must be changed on the UI thread, so the result is
                                // posted there from the polling thread.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setUpStatusDialog(msg);
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }

                    try {
                        // The pause also runs after a final status, so the thread ends about 3
                        // seconds after the result is posted.
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                } while (keepPolling);
            }
        }).start();

        statusDialog.show();
    }

    /**
     * Example: approved arrives as aprovado, so the sale is finalized; rejected arrives as the
     * card-rejected text, shown in a CardPaymentStatusDialog.
     */
    public void setUpStatusDialog(String msg) {
        if (statusDialog != null && statusDialog.isShowing())
            statusDialog.dismiss();

        if (msg.equals("aprovado")) {
            this.successSale();
        } else {
            this.failSale(msg);
        }
    }

}
