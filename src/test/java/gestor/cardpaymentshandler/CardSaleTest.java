/*
 * Runs card sales from sign-in to the end of payment. Each test signs in with a password and uses
 * confirmScreen to pick the event, the sector and one ticket. It then turns on a payment toggle,
 * confirms, and follows the dialogs until a SaleOkDialog or a status dialog appears. The checks
 * read the single sale recorded by the server, the point payments, the invoices and the printer
 * log. Before each test, devices sets the manufacturer and registers the printer and payment
 * services on the application, ahead of any activity.
 */
package gestor.cardpaymentshandler;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import entretickets.pos.R;
import gestor.AppTestBase;
import gestor.activity.MainActivity;
import gestor.dialogs.CardPaymentStatusDialog;
import gestor.dialogs.InstallmentDialog;
import gestor.dialogs.ProcessingCardPaymentDialog;
import gestor.dialogs.SaleOkDialog;
import gestor.model.Event;
import gestor.model.Sector;
import gestor.model.TicketType;
import standin.backoffice.BackOffice;
import standin.plugpag.PlugPagServiceStandIn;
import standin.sunmi.SunmiPrinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Card sales on the PagSeguro terminal and by Mercado Pago: from the sign-in through
 * the confirm screen and its dialogs to the card handler, against the back office, the PlugPag
 * service and the SUNMI printer stand-ins.
 */
public class CardSaleTest extends AppTestBase {

    @Before
    public void devices() {
        ShadowBuild.setManufacturer("SUNMI");
        SunmiPrinterService.register(RuntimeEnvironment.getApplication());
        PlugPagServiceStandIn.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pagseguroCreditInInstallmentsIsPaidAndPrinted() {
        // Sales from the 4567 sign-in are expected to be confirmed as PAGSEGURO, and sales from
        // 5678 as MERCADOPAGO.
        MainActivity main = signIn("4567");
        confirmScreen(main, "Show Parcelado com Nota", "Pista Premium", 10711);
        main.findViewById(R.id.CreTBt).performClick();
        main.findViewById(R.id.confirmBt).performClick();
        InstallmentDialog installments = (InstallmentDialog) main.getCurrentDialog();
        ((Spinner) installments.findViewById(R.id.spInstallments)).setSelection(2);
        installments.findViewById(R.id.confirmBt).performClick();
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();
        // The invoice goes without a CPF.
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();

        // SaleOkDialog only appears after payment ends, so the waits come before any check on the
        // recorded sale.
        waitUntil(() -> main.getCurrentDialog() instanceof SaleOkDialog);
        BackOffice.Sale sale = onlySale();
        assertEquals("PAGO", sale.status);
        assertEquals("PAGSEGURO", sale.confirmedBy);
        assertEquals("CAR", sale.forma);
        assertEquals(3, sale.installments);
        // Answering no to the CPF question must still produce exactly one invoice.
        assertEquals(1, server.invoices().size());
        assertPrinted(sale);
    }

    @Test
    public void pagseguroAbortFromTheStatusDialogLeavesTheSaleUnpaid() {
        MainActivity main = signIn("4567");
        CardPaymentStatusDialog status = pay(main, R.id.DebTbt, CardPaymentStatusDialog.class);
        TextView text = status.findViewById(R.id.txtStatus);
        // The test waits for the card prompt so that the abort reaches a payment that has already
        // started.
        waitUntil(() -> text.getText().toString().equals("APROXIME, INSIRA OU PASSE O CARTÃO"));
        Button button = status.findViewById(R.id.confirmarBt);
        // While the payment is waiting the button reads Cancelar; after the abort it reads OK, and
        // a second click closes the dialog.
        assertEquals("Cancelar", button.getText().toString());
        button.performClick();

        waitUntil(() -> text.getText().toString().equals("OPERAÇÃO CANCELADA") && button.isShown());
        assertEquals("OK", button.getText().toString());
        // An aborted sale stays PENDENTE and nothing is printed.
        assertEquals("PENDENTE", onlySale().status);
        assertEquals("", SunmiPrinterService.log());
        button.performClick();
        assertTrue(!status.isShowing());
    }

    @Test
    public void mercadoPagoApprovedIsPaidAndPrinted() {
        MainActivity main = signIn("5678");
        // No card step is driven here; the point payment must reach approved on its own.
        pay(main, R.id.CreTBt, ProcessingCardPaymentDialog.class);

        waitUntil(() -> main.getCurrentDialog() instanceof SaleOkDialog);
        BackOffice.Sale sale = onlySale();
        assertEquals("PAGO", sale.status);
        assertEquals("MERCADOPAGO", sale.confirmedBy);
        assertEquals("approved", server.pointPayments().get(0).status);
        assertPrinted(sale);
    }

    @Test
    public void mercadoPagoCancelledFromTheProcessingDialogLeavesTheSaleUnpaid() {
        MainActivity main = signIn("5678");
        ProcessingCardPaymentDialog processing = pay(main, R.id.DebTbt, ProcessingCardPaymentDialog.class);
        // Cancelling must close the processing dialog, open a status dialog with the
        // operator-cancel text, and mark the point payment cancelled.
        processing.findViewById(R.id.cancelarBt).performClick();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CardPaymentStatusDialog);
        assertTrue(!processing.isShowing());
        assertEquals("Venda Cancelada pelo operador.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtStatus)).getText().toString());
        assertEquals("cancelled", server.pointPayments().get(0).status);
        assertTrue(!"PAGO".equals(onlySale().status));
        assertEquals("", SunmiPrinterService.log());

        // paying the cancelled sale again is refused in the back office's words
        new MercadoPagoHandler(main, null, onlySale().pagId, "DEB", 55).doPayment();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CardPaymentStatusDialog && ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.txtStatus)).getText().toString().equals("Venda não aguarda pagamento Mercado Pago"));
    }

    /** One Inteira of Show de Verão paid with the given toggle, up to the card dialog it opens. */
    private static <D extends Dialog> D pay(MainActivity main, int toggle, Class<D> dialog) {
        // Always one ticket of item 10111 in sector Pista of Show de Verão.
        confirmScreen(main, "Show de Verão", "Pista", 10111);
        main.findViewById(toggle).performClick();
        main.findViewById(R.id.confirmBt).performClick();
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();
        // Waits until the latest dialog is both of the requested class and showing, so the cast
        // below cannot fail.
        waitUntil(() -> dialog.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return dialog.cast(ShadowDialog.getLatestDialog());
    }

    /** Chooses the event and the sector, takes one ticket of the item and goes on to the confirm screen. */
    private static void confirmScreen(MainActivity main, String event, String sector, int item) {
        choose(main.findViewById(R.id.events), o -> ((Event) o).getNome().equals(event));
        choose(main.findViewById(R.id.sectors), o -> ((Sector) o).getNome().equals(sector));
        ListView tickets = main.findViewById(R.id.tickets);
        waitUntil(() -> tickets.getAdapter() != null);
        // Every row whose item code matches gets one plus click on a row view freshly built by
        // getView; if no row matches, no ticket is added and no error is raised.
        for (int i = 0; i < tickets.getCount(); i++) {
            if (((TicketType) tickets.getItemAtPosition(i)).getIte_cod() == item) {
                tickets.getAdapter().getView(i, null, tickets).findViewById(R.id.plusButton).performClick();
            }
        }
        main.findViewById(R.id.advanceBt).performClick();
    }

    private static void choose(ListView list, Predicate<Object> which) {
        waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++) {
            if (which.test(list.getItemAtPosition(i))) {
                // Clicks with no view, passing the row index as both position and id, then stops
                // at the first match.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only after the adapter has loaded and no row matched.
        throw new AssertionError("not listed");
    }

    private BackOffice.Sale onlySale() {
        // Fails unless the server holds exactly one sale, so each test must create only one.
        assertEquals(1, server.sales().size());
        return server.sales().get(0);
    }

    private static void assertPrinted(BackOffice.Sale sale) {
        String log = SunmiPrinterService.log();
        // Only the first ticket's code is looked for, and the whole log is the failure message.
        assertTrue(log, log.contains(sale.tickets.get(0).code));
    }
}
