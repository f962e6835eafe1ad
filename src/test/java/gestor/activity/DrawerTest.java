/*
 * Tests for the navigation drawer's actions on MainActivity with a printer service registered:
 * cashier close, producer and fee withdrawals, reprint, ticket and payment reports, logout, and
 * resending a client's latest purchase by e-mail. Each test signs in through start and records
 * sales straight on the back office with sell and confirmCard. It then fires a drawer item,
 * answers the password dialog and checks the open dialog's fields, the printer log and the
 * server's records. Expected print lines are built with row plus bold, line or total, so they
 * match the log's TEXT and FEED entries character for character.
 */
package gestor.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import entretickets.pos.R;
import gestor.AppTestBase;
import gestor.assynctask.AssyncPaymentList;
import gestor.background.ActionProgressDialogTask;
import gestor.connection.ConnectionURL;
import gestor.connection.URL;
import gestor.dialogs.CloseChasierDialog;
import gestor.dialogs.PassDialog;
import gestor.dialogs.ReportDialog;
import gestor.dialogs.WithdrawValueDialog;
import gestor.listadapter.ReportListAdaptersTest;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.Producer;
import gestor.model.Sector;
import gestor.model.TicketType;
import gestor.printer.SUNMIPrinter;
import gestor.utils.Parse;
import gestor.utils.currency.CurrencyUtil;
import standin.backoffice.BackOffice;
import standin.sunmi.SunmiPrinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's jobs (cashier close, withdrawal, reprint, reports, logout) and the e-mail resend. */
public class DrawerTest extends AppTestBase {

    /** What printEnd adds after a piece on the SUNMI printer. */
    private static final String END = "FEED 2\nTEXT center bold 25: --\nFEED 1\nTEXT center bold 25: .\nFEED 1\n";

    /**
     * Set by start or by the logout test; every helper that reads views goes through it.
     */
    private MainActivity main;

    @Before
    public void sunmiTerminal() {
        // JUnit runs this after AppTestBase's @Before, so the printer service is registered and
        // the manufacturer set before any screen opens.
        SunmiPrinterService.register(RuntimeEnvironment.getApplication());
        ShadowBuild.setManufacturer("SUNMI");
    }

    @Test
    public void closeCashierPrintsTheSalesGroupedByEvent() {
        start("4567");
        threeForms();
        drawer(R.id.closeCashier);
        // A refused password sets an error on the field and leaves the PassDialog as the latest
        // dialog, so pass can be called on it again.
        EditText field = pass("1111");
        assertEquals("Senha inválida", field.getError().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PassDialog);
        pass("4444");
        Dialog close = dialog(CloseChasierDialog.class);
        assertEquals("Último fechamento: Nenhum", text(close, R.id.txtDescription));
        // The dialog shows amounts as paid, fees included: 110 for the two cash tickets, 27.5
        // credit and 330 debit.
        assertEquals(money(110), text(close, R.id.txtCashierValue));
        assertEquals(money(27.5), text(close, R.id.txtCreditValue));
        assertEquals(money(330), text(close, R.id.txtDebValue));
        close.findViewById(R.id.confirmBt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the Total Tarifa row, then reads the whole log. The printout splits each form
        // into face value and fee: the first event's 100 cash plus 25 credit plus 12.5 fee make
        // its 137.5, the second event's 300 debit leaves a 30 fee, and 12.5 + 30 = 42.5 is the
        // Total Tarifa.
        String log = printed(row("    Total Tarifa:", "", money(42.5)));
        assertTrue(log, log.contains("TEXT center bold 31: Show de Verão\nFEED 1\n" + line(row("Inteira", "2", money(110)))
                + line(row("Meia-entrada", "1", money(27.5))) + "TEXT center bold 25:            ----------\nFEED 1\n"
                + bold(row("    Total:", "3", money(137.5))) + bold(row("    Dinheiro:", "2", money(100)))
                + bold(row("    Débito:", "0", money(0))) + bold(row("    Crédito:", "1", money(25)))
                + bold(row("    Tarifa:", "", money(12.5)))));
        assertTrue(log, log.contains(bold(row("    Total:", "1", money(330))) + bold(row("    Dinheiro:", "0", money(0)))
                + bold(row("    Débito:", "1", money(300)))));
        // Grand totals add both events: 137.5 + 330 = 467.5 over 4 tickets.
        assertTrue(log, log.contains(bold(row("    Total Geral:", "4", money(467.5))) + bold(row("    Total Dinheiro:", "2", money(100)))
                + bold(row("    Total Débito:", "1", money(300))) + bold(row("    Total Crédito:", "1", money(25)))));
        assertFalse(close.isShowing());
        assertEquals(1, server.closes().size());
    }

    @Test
    public void producerWithdrawalPrintsBothReceipts() {
        start("1234");
        // Two cash tickets of event 101, paid 110 in all.
        sell(101, "DIN", null, 10111, 10111);
        drawer(R.id.extractMoney);
        pass("0000");
        // A password refused for a producer only shows a toast and closes nothing else, so the
        // drawer item is fired again for the next try.
        waitUntil(() -> ShadowToast.showedToast("Senha de produtor inválida"));
        drawer(R.id.extractMoney);
        pass("7777");
        Dialog withdraw = dialog(WithdrawValueDialog.class);
        Spinner events = (Spinner) withdraw.findViewById(R.id.eventList);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < events.getCount(); i++) {
            names.add(((Event) events.getItemAtPosition(i)).getNome());
        }
        // The spinner must list the back office's events for 11, ordered by name with case
        // ignored.
        ArrayList<String> sorted = new ArrayList<>(server.eventNames(11));
        sorted.sort(String::compareToIgnoreCase);
        assertEquals(sorted, names);
        choose(withdraw, 101);
        // The balances arrive in the background, so the test waits for the value. The 110 paid
        // shows here as 100, while the fee-withdrawal test sees 10 for the same sales.
        waitUntil(() -> text(withdraw, R.id.txtCashierValue).equals(money(100)));
        assertEquals(money(0), text(withdraw, R.id.txtCreditValue));
        ((EditText) withdraw.findViewById(R.id.withdrawValue)).setText("3000");
        // The value typed above is in cents: 3000 prints as the amount 30 and reaches the server
        // as 3000.
        withdraw.findViewById(R.id.confirmBt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the second copy's heading. Both copies carry the operation title and the same
        // receipt block, hence the counts of 2.
        String log = printed("2º Via Produtor");
        String receipt = "TEXT center 28: PDV: (11) PDV Bilheteria\nFEED 1\nTEXT center 28: Produtor: Produtora Boa Noite\n"
                + "FEED 1\nTEXT center 28: Evento: (101)Show de Verão\nFEED 1\nTEXT center 28: Cod. Transação: 7001\n"
                + "FEED 1\nTEXT center 28: Valor: " + money(30) + "\n";
        assertEquals(log, 2, count(log, "RETIRADA DE VALOR"));
        assertEquals(log, 2, count(log, receipt));
        assertTrue(log, log.contains("Responsável"));
        assertFalse(withdraw.isShowing());
        assertEquals(3000, server.withdrawals().get(0).cents);

        // each row of the main list still opens the event it shows
        View row = events().getChildAt(0);
        String shown = ((TextView) row.findViewById(R.id.eventName)).getText().toString();
        events().performItemClick(row, 0, 0);
        list(R.id.sectors);
        assertEquals(shown, ((TextView) main.findViewById(R.id.currentEvent).findViewById(R.id.eventName)).getText().toString());
    }

    @Test
    public void supervisorWithdrawsTheFees() throws Exception {
        start("1234");
        sell(101, "DIN", null, 10111, 10111);
        // A producer parsed with supervisor N and an empty event list: confirming with no event
        // chosen must stop at a toast before anything else happens.
        Producer producer = new Parse<>().parseProducer("{\"nome\": \"Produtora\", \"supervisor\": \"N\"}");
        new WithdrawValueDialog(main, new ArrayList<>(), producer).findViewById(R.id.confirmBt).performClick();
        assertEquals("Selecione um evento primeiro.", ShadowToast.getTextOfLatestToast());
        drawer(R.id.extractMoney);
        // This password opens the dialog in fee-withdrawal mode, as its title shows.
        pass("8888");
        Dialog withdraw = dialog(WithdrawValueDialog.class);
        assertEquals("RETIRADA DE TAXA ADM", text(withdraw, R.id.txtOperationType));
        choose(withdraw, 101);
        // In this mode the same two cash sales show 10 instead of the producer's 100.
        waitUntil(() -> text(withdraw, R.id.txtCashierValue).equals(money(10)));
        // Confirming while the value is still empty is refused with a toast.
        withdraw.findViewById(R.id.confirmBt).performClick();
        assertEquals("Digite o valor a ser retirado.", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.withdrawValue)).setText("400");
        withdraw.findViewById(R.id.confirmBt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String log = printed("2º Via Produtor");
        // The fee title is printed once on each of the two copies.
        assertEquals(log, 2, count(log, "TEXT center bold 33: RETIRADA DE TAXA ADM\n"));
    }

    @Test
    public void reprintPrintsTheLastSaleAgain() {
        start("1234");
        drawer(R.id.reprint);
        // Before any sale the reprint finds nothing and says so in a toast.
        pass("1111");
        waitUntil(() -> ShadowToast.showedToast("Nenhuma venda encontrada para este PDV"));
        // Sells one Pista ticket of Show de Verão in cash through the screens, so the POS has a
        // last sale to reprint.
        pick(R.id.events, "Show de Verão");
        pick(R.id.sectors, "Pista");
        list(R.id.tickets).getChildAt(0).findViewById(R.id.plusButton).performClick();
        main.findViewById(R.id.advanceBt).performClick();
        idle();
        main.findViewById(R.id.DinTBt).performClick();
        main.findViewById(R.id.confirmBt).performClick();
        idle();
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();
        // The POS copy ends with the TOTAL row and the printEnd tail, so this text marks the end
        // of the first printout.
        String pdvCopyEnd = bold(row("TOTAL", "1", money(55))) + END;
        String sale = printed(pdvCopyEnd);
        drawer(R.id.reprint);
        pass("1111");
        // The reprint is appended to the same log, so wait until the log has grown past the first
        // sale and ends with the same tail again.
        waitUntil(() -> SunmiPrinterService.log().length() > sale.length() && SunmiPrinterService.log().endsWith(pdvCopyEnd));
        String again = SunmiPrinterService.log().substring(sale.length());
        // Everything after the first printout must equal it, with the same TRN and ticket code.
        assertEquals(sale, again);
        assertTrue(again, again.contains("TRN:" + server.sales().get(0).pagId + "\n")
                && again.contains(": " + server.sales().get(0).tickets.get(0).code));
        // The server counts the reprint on the ticket it printed.
        assertEquals(1, server.sales().get(0).tickets.get(0).reprints);
    }

    @Test
    public void ticketReportShowsAndPrintsTheLotsPerEvent() {
        start("4567");
        threeForms();
        drawer(R.id.ticketReportMenu);
        // The report items open their dialog without a password step.
        Dialog report = dialog(ReportDialog.class);
        assertEquals("Relatório de ingressos", text(report, R.id.txtTitle));
        // reportRow builds one event per row: the name, then label, count and value for each lot,
        // then the total.
        assertEquals(Arrays.asList("Show de Verão", "Inteira", "2", cash(110), "Meia-entrada", "1", cash(27.5),
                "Total: ", "3", cash(137.5)), reportRow(report, 0));
        assertEquals(Arrays.asList("Show Parcelado com Nota", "Inteira", "1", cash(330), "Total: ", "1", cash(330)),
                reportRow(report, 1));
        report.findViewById(R.id.btPrint).performClick();
        // Waits for the second event's closing row; amounts in reports use cash(), the form
        // without the extra space.
        String log = printed(total(row("Total", "1", cash(330))));
        assertTrue(log, log.contains("TEXT center bold 31: Relatório de ingressos\nFEED 1\nTEXT center bold 28: PDV: PDV PagSeguro\n"));
        assertTrue(log, log.contains("TEXT center bold 33: Show de Verão\nFEED 1\n" + line(row("Inteira", "2", cash(110)))
                + line(row("Meia-entrada", "1", cash(27.5))) + "TEXT center bold 22: " + row("Total", "3", cash(137.5))));
        assertFalse(report.isShowing());
    }

    @Test
    public void paymentReportShowsAndPrintsTheFormsPerEvent() {
        start("4567");
        threeForms();
        drawer(R.id.paymntReportMenu);
        Dialog report = dialog(ReportDialog.class);
        assertEquals("Relatório de pagamento", text(report, R.id.txtTitle));
        // Payment rows list every form, with zero count and value for forms not used, in the order
        // Dinheiro, Crédito, Débito, Total.
        assertEquals(Arrays.asList("Show de Verão", "Dinheiro: ", "2", cash(110), "Crédito: ", "1", cash(27.5),
                "Débito: ", "0", cash(0), "Total: ", "3", cash(137.5)), reportRow(report, 0));
        assertEquals(Arrays.asList("Show Parcelado com Nota", "Dinheiro: ", "0", cash(0), "Crédito: ", "0", cash(0),
                "Débito: ", "1", cash(330), "Total: ", "1", cash(330)), reportRow(report, 1));
        report.findViewById(R.id.btPrint).performClick();
        // On paper, payment labels are indented by two spaces and each event ends with the double
        // feed of total().
        String log = printed(total(row("  Total", "1", cash(330))));
        assertTrue(log, log.contains("TEXT center bold 33: Show de Verão\nFEED 1\n" + bold(row("  Dinheiro", "2", cash(110)))
                + bold(row("  Crédito", "1", cash(27.5))) + bold(row("  Débito", "0", cash(0)))
                + total(row("  Total", "3", cash(137.5)))));
        assertFalse(report.isShowing());
    }

    @Test
    public void logoutReturnsToTheSignIn() {
        // Signs in like signIn but leaves out its final idle before logging out.
        LoginActivity login = typePassword("1234");
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        drawer(R.id.logoutMenu);
        assertTrue(main.isFinishing());
    }

    @Test
    public void paymentListEmailsTheClientsLatestPurchase() {
        start("1234");
        Client maria = new Client(501, "Maria da Silva", "111.444.777-35", "maria.silva@example.com");
        // Runs before any sale, so the back office finds no payment and the screen shows an error
        // snackbar.
        new ActionProgressDialogTask(null, new AssyncPaymentList(main, maria)).execute();
        waitUntil(() -> snackbar("Erro desconhecido ao enviar e-mail - Pagamento não encontrado"));
        // Two sales for Maria and one without a client: the e-mail must go out for sales.get(1),
        // her later one.
        sell(101, "DIN", maria, 10111);
        sell(105, "DIN", maria, 10711);
        sell(101, "DIN", null, 10112);
        new ActionProgressDialogTask(null, new AssyncPaymentList(main, maria)).execute();
        // The task's request is answered in the background; the test waits for the server to
        // record one e-mail.
        waitUntil(() -> server.emails().size() == 1);
        assertEquals(server.sales().get(1).pagId, server.emails().get(0).pagId);
        assertEquals("maria.silva@example.com", server.emails().get(0).to);
    }

    // ---- helpers ----

    private MainActivity start(String password) {
        main = signIn(password);
        // Ready once the printer reports connected and the event list has its adapter.
        waitUntil(() -> SUNMIPrinter.getInstance().isConnected() && events().getAdapter() != null);
        return main;
    }

    private ListView events() {
        return (ListView) main.findViewById(R.id.events);
    }

    /**
     * Looks the event up in the main list's adapter, failing the test when no row has that id.
     */
    private Event event(int id) {
        for (int i = 0; i < events().getAdapter().getCount(); i++) {
            Event e = (Event) events().getItemAtPosition(i);
            if (e.getEveId() == id) {
                return e;
            }
        }
        throw new AssertionError("event " + id);
    }

    /**
     * Paid sales on the PagSeguro terminal: two "Inteira" of "Show de Verão" in cash, one "Meia-entrada"
     * by credit and one "Inteira" of "Show Parcelado com Nota" by debit, the cards confirmed as the
     * terminal's PagSeguro payment posts them.
     */
    private void threeForms() {
        sell(101, "DIN", null, 10111, 10111);
        confirmCard(sell(101, "CAR", null, 10112));
        confirmCard(sell(105, "DEB", null, 10711));
    }

    private void confirmCard(String pagId) {
        // Sums Sale.total() over the server's sales with this pag_id, in the cents total()
        // returns; this is the amount the payment post carries.
        long cents = 0;
        for (BackOffice.Sale s : server.sales()) {
            cents += s.pagId.equals(pagId) ? s.total() : 0;
        }
        try {
            String reply = new ConnectionURL().postMethod(URL.newPSSaleRequestURL(),
                    "pag_id=" + pagId + "&amount=" + cents + "&card_brand=VISA").getMesage();
            // Only a reply with statusId 00 counts as accepted.
            assertTrue(reply, reply.contains("\"statusId\": \"00\""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A sale through the back office's sale URL as the app builds it, one ticket per item code; its pag_id. */
    private String sell(int eventId, String forma, Client client, int... items) {
        ArrayList<TicketType> tickets = new ArrayList<>();
        // Each item code becomes one ticket line, so passing 10111 twice sells two tickets of that
        // code.
        for (int item : items) {
            tickets.add(new TicketType(item, "", 0, 1));
        }
        try {
            String reply = new ConnectionURL().getMethod(URL.registerSaleURL(event(eventId), tickets, forma, 1,
                    client == null ? new Client() : client)).getMesage();
            assertTrue(reply, reply.contains("\"statusId\": \"00\""));
            // The pag_id is parsed from the reply so confirmCard and the tests can find the sale
            // on the server.
            return new Parse<>().parseConfirmSaleID(reply);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ListView list(int id) {
        // The list appears after a background reply, so wait for both the view and its adapter,
        // then idle so the rows are laid out.
        waitUntil(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter() != null);
        idle();
        return (ListView) main.findViewById(id);
    }

    /** Clicks the row of the event or sector list whose name is given. */
    private void pick(int id, String name) {
        ListView list = list(id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Items are Events or Sectors; any other item type fails the cast.
            if (name.equals(item instanceof Event ? ((Event) item).getNome() : ((Sector) item).getNome())) {
                // getChildAt reaches only rows already laid out, so the row must be on screen.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** The texts of a report row as its adapter builds it. */
    private static List<String> reportRow(Dialog report, int position) {
        ListView list = (ListView) report.findViewById(R.id.lvPaymentReport);
        // Passing no convertView makes the adapter inflate a new row, so no text can come from
        // another row.
        return ReportListAdaptersTest.texts(list.getAdapter().getView(position, null, list));
    }

    /** Chooses the event in the withdrawal's event list. */
    private static void choose(Dialog withdraw, int eventId) {
        // the balances of the event first shown come in before the choice, so they can't overwrite it
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        Spinner events = (Spinner) withdraw.findViewById(R.id.eventList);
        // No break: with several matches, the last one stays selected.
        for (int i = 0; i < events.getCount(); i++) {
            if (((Event) events.getItemAtPosition(i)).getEveId() == eventId) {
                events.setSelection(i);
            }
        }
        idle();
    }

    /** Whether a snackbar with the text is on the screen. */
    private boolean snackbar(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches every view under the window's decor view.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private void drawer(int item) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the activity's listener directly with the menu item, without opening the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /** Types the password into the open PassDialog and confirms it. */
    private EditText pass(String password) {
        // The latest dialog must be the PassDialog that the drawer item opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.txtValueSupply);
        field.setText(password);
        dialog.findViewById(R.id.confirmBt).performClick();
        // Idle runs what the confirmation posted, such as the next dialog or the field error.
        idle();
        return field;
    }

    /** The latest dialog of the class shown, once one is. */
    private static Dialog dialog(Class<? extends Dialog> type) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Keeps the last matching dialog in the shown list, so a later dialog of the class
            // wins over an earlier one.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty strings, so a match at the end still counts: "aXbX" split
        // on X gives three parts, so 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String money(double value) {
        // false selects the form the dialogs and receipts use; cash() passes true for the reports.
        return CurrencyUtil.toCurrency(value, false);
    }

    /** A report row: 18-character label column plus one space, 5 for the count, 10 for the value. */
    private static String row(String label, String count, String value) {
        // For example ("Total", "1", v) gives "Total" and 14 spaces, then four spaces and 1, then
        // v right-aligned in 10, 34 characters in all; longer labels are cut at 18.
        return String.format("%-19.18s%5.5s%10.10s", label, count, value);
    }

    private static String bold(String row) {
        // A bold row at size 22 as the printer log records it, followed by one feed.
        return "TEXT center bold 22: " + row + "\nFEED 1\n";
    }

    /** An event's last report row, two feeds after it. */
    private static String total(String row) {
        return "TEXT center bold 22: " + row + "\nFEED 2\n";
    }

    private static String line(String row) {
        // A plain row at size 22 with one feed.
        return "TEXT center 22: " + row + "\nFEED 1\n";
    }

    /** Amounts as the reports show them (no extra space after the symbol). */
    private static String cash(double value) {
        return CurrencyUtil.toCurrency(value, true);
    }

    /** The printer log once it holds the given text. */
    private static String printed(String text) {
        // Returns the whole log, not just the text, so callers can check what was printed before
        // it.
        waitUntil(() -> SunmiPrinterService.log().contains(text));
        return SunmiPrinterService.log();
    }
}
