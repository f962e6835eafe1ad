package gestor.cardpaymentshandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagActivationData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagInitializationResult;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagPaymentData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagTransactionResult;
import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.assynctask.AssyncFinalizeSale;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.dialogs.CardPaymentStatusDialog;
import gestor.utils.Calculator;
import gestor.utils.Constants;
import gestor.utils.Parse;

/**
 * Drives a card payment on the PagSeguro terminal through PlugPag. The terminal is activated with
 * the POS's ps_code when it is not authenticated, then the payment runs; an approved transaction
 * is posted to the back office before the sale is finished. PlugPag calls wait for the terminal's
 * reply, so they run on a worker thread.
 *
 * The POST to URL.newPSSaleRequestURL() is form-urlencoded (UTF-8); a field the terminal left
 * out is sent empty:
 * pag_id (the sale id), transaction_code, transaction_id, date, time, host_nsu, card_brand, bin,
 * holder, user_reference, terminal_serial_number, amount (in cents), available_balance,
 * card_application, card_cryptogram, label, holder_name, extended_holder_name.
 */
public class PagseguroHandler implements CardPayment {

    private final ConnectionURL connectionURL = new ConnectionURL();
    private MainActivity context;
    private String paymentId;
    private AssyncFinalizeSale assyncFinalizeSale;
    private String paymentMethod;
    private int installments;
    private double amount;
    private PlugPag plugPag;
    private CardPaymentStatusDialog statusDialog;

    public PagseguroHandler(MainActivity context, String paymentId, AssyncFinalizeSale assyncFinalizeSale, String paymentMethod, int installments, double amount) {
        this.context = context;
        this.paymentId = paymentId;
        this.assyncFinalizeSale = assyncFinalizeSale;
        this.paymentMethod = paymentMethod;
        this.installments = installments;
        this.amount = amount;
        this.plugPag = new PlugPag(context);
    }

    @Override
    public void doPayment() {
        statusDialog = new CardPaymentStatusDialog(context, R.style.CustomDialog, "Conectando ao terminal...");
        context.setCurrentDialog(statusDialog);
        // While the terminal works, the button aborts its operation; the abort also waits for the
        // terminal, so it runs off the UI thread.
        statusDialog.updateButton("Cancelar", () -> {
            statusDialog.disableOkButton();
            new Thread(() -> {
                // Nothing to abort (the operation already ended or cannot be stopped): the button
                // comes back.
                if (plugPag.abort().getResult() != PlugPag.RET_OK) {
                    statusDialog.enableOkButton();
                }
            }).start();
        });
        // Events that bring only a code have no text to show.
        plugPag.setEventListener(data -> {
            if (data.getCustomMessage() != null) {
                statusDialog.updateStatus(data.getCustomMessage());
            }
        });

        new Thread(this::pay).start();
    }

    private void pay() {
        try {
            if (!plugPag.isAuthenticated()) {
                PlugPagInitializationResult activation = plugPag.initializeAndActivatePinpad(
                        new PlugPagActivationData(Constants.loggedPos.getPs_code()));
                if (activation.getResult() != PlugPag.RET_OK) {
                    failSale(activation.getErrorMessage());
                    return;
                }
            }

            int type = paymentMethod.equals("CAR") ? PlugPag.TYPE_CREDITO : PlugPag.TYPE_DEBITO;
            int installmentType = installments > 1 ? PlugPag.INSTALLMENT_TYPE_PARC_VENDEDOR : PlugPag.INSTALLMENT_TYPE_A_VISTA;
            int cents = (int) Calculator.doMultiply(0, amount, 100.0);

            PlugPagTransactionResult result = plugPag.doPayment(
                    new PlugPagPaymentData(type, cents, installmentType, installments, paymentId));
            if (result.getResult() != PlugPag.RET_OK) {
                failSale(result.getMessage());
                return;
            }

            String body = "pag_id=" + encode(paymentId)
                    + "&transaction_code=" + encode(result.getTransactionCode())
                    + "&transaction_id=" + encode(result.getTransactionId())
                    + "&date=" + encode(result.getDate())
                    + "&time=" + encode(result.getTime())
                    + "&host_nsu=" + encode(result.getHostNsu())
                    + "&card_brand=" + encode(result.getCardBrand())
                    + "&bin=" + encode(result.getBin())
                    + "&holder=" + encode(result.getHolder())
                    + "&user_reference=" + encode(result.getUserReference())
                    + "&terminal_serial_number=" + encode(result.getTerminalSerialNumber())
                    + "&amount=" + encode(result.getAmount())
                    + "&available_balance=" + encode(result.getAvailableBalance())
                    + "&card_application=" + encode(result.getCardApplication())
                    + "&card_cryptogram=" + encode(result.getCardCryptogram())
                    + "&label=" + encode(result.getLabel())
                    + "&holder_name=" + encode(result.getHolderName())
                    + "&extended_holder_name=" + encode(result.getExtendedHolderName());
            HttpResponse response = connectionURL.postMethod(URL.newPSSaleRequestURL(), body);
            if (response.getMesage().contains("\"statusId\": \"00\"")) {
                successSale();
            } else {
                failSale(Parse.parseMessage(response.getMesage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            failSale(e.getMessage());
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Finishes the sale on the UI thread; its dialog replaces the status dialog.
     */
    @Override
    public void successSale() {
        context.runOnUiThread(() -> assyncFinalizeSale.successSale());
    }

    /**
     * Leaves the message in the status dialog, whose button then only closes it.
     */
    @Override
    public void failSale(String msg) {
        statusDialog.updateStatus(msg);
        statusDialog.updateButton("OK", () -> statusDialog.cancelSaleAction());
        statusDialog.enableOkButton();
    }
}
