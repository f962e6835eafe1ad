/*
 * Tests that drive a sale through MainActivity's screens against the local back office: finding or
 * registering the buyer by CPF, choosing lots, tables and map seats, typing one CPF per ticket,
 * and paying in cash or by card in installments with an invoice. Each test signs in, picks an
 * event and sector with pick, sets quantities with click, advances, and pays with sell, which
 * waits for the SaleOkDialog. Results are checked on the screen, in the server's recorded sales,
 * seats, clients, invoices and e-mails, and in the printer log when a printer service is
 * registered. The tall screen qualifier lets more list rows be laid out, so getChildAt can reach
 * them.
 */
package gestor.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import entretickets.pos.R;
import gestor.AppTestBase;
import gestor.clients.TicketBrasil;
import gestor.connection.ConnectionURL;
import gestor.dialogs.AskCpfInvoiceDialog;
import gestor.dialogs.CpfDialog;
import gestor.dialogs.CpfRegisterDialog;
import gestor.dialogs.InstallmentDialog;
import gestor.dialogs.MapDialog;
import gestor.dialogs.RegisterDialog;
import gestor.dialogs.SaleConfirmDialog;
import gestor.dialogs.SaleErroDialog;
import gestor.dialogs.SaleOkDialog;
import gestor.listadapter.SaleResumeListAdapter;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.Sector;
import gestor.model.TableConfig;
import gestor.model.TicketType;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.currency.CurrencyUtil;
import standin.backoffice.BackOffice;
import standin.sunmi.SunmiPrinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sale through the screens: buyer, sectors and tickets, seat map, CPF per ticket, confirm and sale. */
@Config(qualifiers = "w400dp-h1400dp")
public class SaleFlowTest extends AppTestBase {

    /**
     * CPFs in masked form: MARIA is the CPF the back office finds as Maria da Silva, and NEW_CPF
     * belongs to no client until buyerIsFoundOrRegistered registers it.
     */
    private static final String MARIA = "111.444.777-35";
    private static final String NEW_CPF = "529.982.247-25";

    @Test
    public void buyerIsFoundOrRegistered() {
        // This sign-in asks for the buyer, so picking an event opens the CpfDialog first.
        MainActivity main = signIn("3456");
        pick(main, R.id.events, "Show de Verão");
        Dialog cpf = main.getCurrentDialog();
        assertTrue(cpf instanceof CpfDialog);
        // Typed key by key, the CPF mask adds dots and a dash; this number fails the CPF check.
        EditText cpfField = type(cpf, R.id.txtCpf, "12345678900");
        assertEquals("123.456.789-00", cpfField.getText().toString());
        cpf.findViewById(R.id.searchClientByCpfBt).performClick();
        assertEquals("CPF inválido!", String.valueOf(cpfField.getError()));

        // A valid CPF that the back office doesn't know leads to the RegisterDialog with the CPF
        // filled in.
        type(cpf, R.id.txtCpf, NEW_CPF);
        cpf.findViewById(R.id.searchClientByCpfBt).performClick();
        waitUntil(() -> main.getCurrentDialog() instanceof RegisterDialog);
        Dialog register = main.getCurrentDialog();
        assertEquals(NEW_CPF, ((EditText) register.findViewById(R.id.txtRegisterCPF)).getText().toString());
        // Each invalid field is reported on that field and stops the registration: first the empty
        // name, then the e-mail with no @.
        register.findViewById(R.id.registerBt).performClick();
        assertEquals("Nome não pode ser vazio", String.valueOf(((EditText) register.findViewById(R.id.txtRegisterName)).getError()));
        type(register, R.id.txtRegisterName, "João Souza");
        assertEquals("(11)98765-4321", type(register, R.id.txtRegisterCel, "11987654321").getText().toString());
        assertEquals("01/02/1990", type(register, R.id.txtRegisterBirthDate, "01021990").getText().toString());
        type(register, R.id.txtRegisterEmail, "joao.example.com");
        register.findViewById(R.id.registerBt).performClick();
        assertEquals("E-mail inválido", String.valueOf(((EditText) register.findViewById(R.id.txtRegisterEmail)).getError()));
        type(register, R.id.txtRegisterEmail, "joao@example.com");
        type(register, R.id.txtRegisterCity, "Santos");
        type(register, R.id.txtRegisterPassword, "segredo");
        register.findViewById(R.id.registerBt).performClick();
        list(main, R.id.sectors);
        assertEquals("João Souza", text(main, R.id.clientText));
        standin.backoffice.Seed.ClientSeed joao = server.clients().get(server.clients().size() - 1);
        // The server stores the date as year-month-day, so 01/02/1990 becomes 1990-02-01, and it
        // splits the phone into area code 11 and number 987654321.
        assertEquals(NEW_CPF + " joao@example.com 1990-02-01 11 987654321 Santos",
                joao.cpf + " " + joao.email + " " + joao.nascimento + " " + joao.ddd + " " + joao.celular + " " + joao.cidade);

        // Back returns to the events; Maria's CPF is found, so the sectors open with her name and
        // no register dialog appears.
        main.onBackPressed();
        pick(main, R.id.events, "Show de Verão");
        type(main.getCurrentDialog(), R.id.txtCpf, "11144477735");
        main.getCurrentDialog().findViewById(R.id.searchClientByCpfBt).performClick();
        waitUntil(() -> main.findViewById(R.id.sectors) != null);
        list(main, R.id.sectors);
        assertEquals("Maria da Silva", text(main, R.id.clientText));
    }

    @Test
    public void ticketsAndTables() {
        MainActivity main = signIn("1234");
        pick(main, R.id.events, "Jantar Dançante");
        pick(main, R.id.sectors, "Salão");
        ListView tickets = list(main, R.id.tickets);
        main.findViewById(R.id.advanceBt).performClick();
        assertEquals("Selecione pelo menos um ingresso.", ShadowToast.getTextOfLatestToast());

        View seat = tickets.getChildAt(1);
        // One plus click on the seat line before any table is chosen leaves the count at 0.
        click(seat, R.id.plusButton, 1);
        assertEquals("0", text(seat, R.id.valueTextView));
        Spinner seatTables = (Spinner) seat.findViewById(R.id.spTable);
        // The seat line's spinner offers 3 entries; the third is chosen before counting.
        assertEquals(3, seatTables.getCount());
        seatTables.setSelection(2);
        idle();
        // Seven plus clicks stop at 6 and seven minus clicks stop at 0, so the count stays between
        // 0 and 6 here.
        click(seat, R.id.plusButton, 7);
        assertEquals("6", text(seat, R.id.valueTextView));
        click(seat, R.id.minusButton, 7);
        assertEquals("0", text(seat, R.id.valueTextView));
        click(seat, R.id.plusButton, 2);
        View table = tickets.getChildAt(0);
        // The table line has no plus button; choosing a table in its spinner is what adds it,
        // shown as 1 x Mesa para 4.
        assertEquals(View.GONE, table.findViewById(R.id.plusButton).getVisibility());
        ((Spinner) table.findViewById(R.id.spTable)).setSelection(1);
        idle();
        main.findViewById(R.id.advanceBt).performClick();
        idle();
        ListView resume = list(main, R.id.saleResume);
        assertEquals("1 x Mesa para 4", text(resume.getChildAt(0), R.id.txtTicketInfo));
        assertEquals("Selecionado: Mesa 01", text(resume.getChildAt(0), R.id.txtSeat));
        assertEquals("2 x Lugar", text(resume.getChildAt(1), R.id.txtTicketInfo));
        assertEquals("Selecionado: Mesa 04", text(resume.getChildAt(1), R.id.txtSeat));
        assertEquals("TOTAL: " + CurrencyUtil.toCurrency(660, false), text(main, R.id.txtTotal));

        // a row taken over for a line with no fee and no table shows neither
        ArrayList<TicketType> lines = new ArrayList<>(List.of((TicketType) resume.getItemAtPosition(0), new TicketType(1, "Cortesia", 0, 1)));
        SaleResumeListAdapter adapter = new SaleResumeListAdapter(lines, main, 0);
        // The view built for row 0, which shows a fee and a table, is passed back as the
        // convertView for row 1.
        View reused = adapter.getView(1, adapter.getView(0, null, resume), resume);
        assertEquals(View.GONE, reused.findViewById(R.id.txtTicketFee).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.txtSeat).getVisibility());
    }

    @Test
    public void seatMapHoldsAndFreesSeats() throws Exception {
        MainActivity main = signIn("1234");
        pick(main, R.id.events, "Teatro: Noite de Comédia");
        pick(main, R.id.sectors, "Plateia");
        // Two tickets, so the map must ask for two seats.
        click(list(main, R.id.tickets).getChildAt(0), R.id.plusButton, 2);
        main.findViewById(R.id.advanceBt).performClick();
        Dialog map = main.getCurrentDialog();
        assertTrue(map instanceof MapDialog);
        WebView page = (WebView) map.findViewById(R.id.mapWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the event code 102 and tot_ing=2, the ticket count.
        assertEquals(Constants.MAP_IP + "form_mapa_app.php?map_id=7&eve_cod=102&tot_ing=2", url);
        // freeSeats reads the seat ids the page offers; the first two here are 701 and 702.
        List<String> free = freeSeats(url);
        assertEquals(8, free.size());

        // One seat for two tickets: the dialog stays open and asks for 2.
        sendMap(page, url, free.get(0));
        assertTrue(map.isShowing());
        assertTrue(shown(map.getWindow().getDecorView(), "Selecione 2 assento(s)"));
        // With two seats the server holds them as RESERVADO, they drop out of the page's free
        // list, and the dialog closes.
        sendMap(page, url, free.get(0) + "," + free.get(1));
        assertFalse(map.isShowing());
        assertEquals("RESERVADO", server.seatState(102, 701));
        assertFalse(freeSeats(url).contains("701"));
        assertEquals("Assentos: A1,A2", text(list(main, R.id.saleResume).getChildAt(0), R.id.txtSeat));

        // Leaving the sale resume releases the held seats: SELECTED_SEATS is cleared and 701 is
        // LIVRE again.
        main.onBackPressed();
        waitUntil(() -> Constants.SELECTED_SEATS == null);
        assertEquals("LIVRE", server.seatState(102, 701));

        main.findViewById(R.id.advanceBt).performClick();
        // After the sale 702 is VENDIDO and only 703 to 708 of the eight stay free.
        sendMap((WebView) main.getCurrentDialog().findViewById(R.id.mapWebView), url, free.get(0) + "," + free.get(1));
        sell(main, R.id.DinTBt);
        assertEquals("VENDIDO", server.seatState(102, 702));
        assertEquals(List.of("703", "704", "705", "706", "707", "708"), freeSeats(url));
    }

    @Test
    public void cpfPerTicketIsValidated() throws Exception {
        MainActivity main = signIn("1234");
        pick(main, R.id.events, "Festival Limitado por CPF");
        pick(main, R.id.sectors, "Pista");
        // Three tickets on this event open the CpfRegisterDialog with one CPF field each.
        click(list(main, R.id.tickets).getChildAt(0), R.id.plusButton, 3);
        main.findViewById(R.id.advanceBt).performClick();
        Dialog dialog = main.getCurrentDialog();
        assertTrue(dialog instanceof CpfRegisterDialog);
        TextView advance = (TextView) dialog.findViewById(R.id.advanceBt);
        assertEquals("0/3 cpfs digitados", advance.getText().toString());
        LinearLayout fields = (LinearLayout) dialog.findViewById(R.id.llCpf);
        assertEquals(3, fields.getChildCount());
        for (int i = 0; i < 3; i++) {
            type((EditText) fields.getChildAt(i), "11144477735");
        }
        // The button counts typed CPFs until every field is filled, then reads Continuar.
        assertEquals("Continuar", advance.getText().toString());
        advance.performClick();
        // The same CPF on all three tickets passes the field checks, but it goes over the limit of
        // 2 tickets per CPF, so a toast shows and the dialog stays open.
        waitUntil(() -> ShadowToast.showedToast("O CPF 111.444.777-35 excede o limite de 2 ingresso(s) por CPF"));
        assertTrue(dialog.isShowing());

        // An invalid CPF marks the field and disables the button until it is corrected.
        EditText third = type((EditText) fields.getChildAt(2), "11111111111");
        assertEquals("CPF inválido", String.valueOf(third.getError()));
        assertFalse(advance.isEnabled());
        type(third, "52998224725");
        advance.performClick();
        list(main, R.id.saleResume);
        sell(main, R.id.DinTBt);
        List<String> cpfs = new ArrayList<>();
        lastSale().tickets.forEach(t -> cpfs.add(t.cpf));
        // Each ticket of the sale carries the CPF typed for it, in field order.
        assertEquals(List.of(MARIA, MARIA, NEW_CPF), cpfs);

        // a CPF that another sale takes after its check is refused at the sale, which goes on
        main.getCurrentDialog().findViewById(R.id.confirmBt).performClick();
        pick(main, R.id.events, "Festival Limitado por CPF");
        pick(main, R.id.sectors, "Pista");
        click(list(main, R.id.tickets).getChildAt(0), R.id.plusButton, 1);
        main.findViewById(R.id.advanceBt).performClick();
        type((EditText) ((LinearLayout) main.getCurrentDialog().findViewById(R.id.llCpf)).getChildAt(0), "52998224725");
        main.getCurrentDialog().findViewById(R.id.advanceBt).performClick();
        list(main, R.id.saleResume);
        Event festival = new Event();
        festival.setEveId(104);
        ConnectionURL other = new ConnectionURL();
        // A second ConnectionURL sells event 104 and registers NEW_CPF on that sale while the
        // app's order waits at the resume.
        String pagId = new Parse<>().parseConfirmSaleID(other.getMethod(gestor.connection.URL.registerSaleURL(festival,
                new ArrayList<>(List.of(new TicketType(10611, "", 0, 1))), "DIN", 1, new Client())).getMesage());
        other.getMethod(gestor.connection.URL.registerCpfURL(pagId, new ArrayList<>(List.of(NEW_CPF))));
        sell(main, R.id.DinTBt);
        // The sale still ends in SaleOkDialog; only the CPF registration fails, so its ticket
        // keeps an empty CPF.
        assertTrue(ShadowToast.showedToast("Erro ao registrar CPFs"));
        assertEquals("", lastSale().tickets.get(0).cpf);

        // the next order, on an event that asks no CPF, carries none
        main.getCurrentDialog().findViewById(R.id.confirmBt).performClick();
        pick(main, R.id.events, "Show de Verão");
        pick(main, R.id.sectors, "Pista");
        click(list(main, R.id.tickets).getChildAt(0), R.id.plusButton, 3);
        main.findViewById(R.id.advanceBt).performClick();
        list(main, R.id.saleResume);
        sell(main, R.id.DinTBt);
        lastSale().tickets.forEach(t -> assertEquals("", t.cpf));
    }

    @Test
    public void cashSalePrintsTheTickets() throws Exception {
        // Registers the printer service before sign-in so this sale's tickets reach the printer
        // log.
        ShadowBuild.setManufacturer("SUNMI");
        SunmiPrinterService.register(RuntimeEnvironment.getApplication());
        MainActivity main = signIn("1234");
        pick(main, R.id.events, "Show de Verão");
        pick(main, R.id.sectors, "Camarote");
        ListView tickets = list(main, R.id.tickets);
        click(tickets.getChildAt(0), R.id.plusButton, 1);
        click(tickets.getChildAt(1), R.id.plusButton, 1);
        main.findViewById(R.id.advanceBt).performClick();
        ListView resume = list(main, R.id.saleResume);
        assertEquals("1 x Camarote Open Bar", text(resume.getChildAt(0), R.id.txtTicketInfo));
        assertEquals("1 x Estacionamento", text(resume.getChildAt(1), R.id.txtTicketInfo));
        // The 352 on screen is 35200 in the cents Sale.total() returns.
        assertEquals("TOTAL: " + CurrencyUtil.toCurrency(352, false), text(main, R.id.txtTotal));

        sell(main, R.id.DinTBt);
        BackOffice.Sale sale = lastSale();
        // The two lines make 3 tickets on the server, and the test waits until the third ticket's
        // code is printed.
        assertEquals("DIN PG 3 35200", sale.forma + " " + sale.saleType + " " + sale.tickets.size() + " " + sale.total());
        waitUntil(() -> SunmiPrinterService.log().contains(sale.tickets.get(2).code));
        String log = SunmiPrinterService.log();
        assertTrue(log, log.contains(": Show de Verão\n") && log.contains(": Camarote Open Bar\n"));
        // At least one IMAGE line must have a dark count that starts with 1 to 9, so it is not
        // zero.
        assertTrue(log, Pattern.compile("IMAGE center \\d+x\\d+ dark [1-9]").matcher(log).find());
        assertTrue(log, log.contains(": Passaporte Temporada 2030\n") && log.contains(": INGRESSO PERMANENTE\n"));
        assertTrue(log, log.contains(": " + sale.tickets.get(0).code + "\n") && log.contains(": Forma de pagamento: Dinheiro\n"));

        // Confirming the SaleOkDialog closes it and returns to the event list.
        main.getCurrentDialog().findViewById(R.id.confirmBt).performClick();
        assertFalse(main.getCurrentDialog().isShowing());
        list(main, R.id.events);
    }

    @Test
    public void refusedOrdersAndSales() {
        MainActivity main = signIn("1234");
        pick(main, R.id.events, "Show de Verão");
        pick(main, R.id.sectors, "Pista");
        ListView tickets = list(main, R.id.tickets);
        // Rows 2 and 3 are the Pista lots that accept only cash and only cards.
        View cashLot = tickets.getChildAt(2), cardLot = tickets.getChildAt(3);
        click(cardLot, R.id.plusButton, 1);
        main.findViewById(R.id.advanceBt).performClick();
        assertFalse(main.findViewById(R.id.DinTBt).isEnabled());
        assertTrue(main.findViewById(R.id.CreTBt).isEnabled() && main.findViewById(R.id.DebTbt).isEnabled());
        main.onBackPressed();

        click(cashLot, R.id.plusButton, 1);
        main.findViewById(R.id.advanceBt).performClick();
        // Lots with different payment forms can't share an order, so the screen stays on the same
        // tickets list.
        assertEquals("Lotes possuem forma de pagamento diferentes", ShadowToast.getTextOfLatestToast());
        assertSame(tickets, main.findViewById(R.id.tickets));

        // Two minus clicks take the card lot from 1 to 0, and five plus clicks bring the cash lot
        // to 6, one more than the 5 the server reports as available.
        click(cardLot, R.id.minusButton, 2);
        click(cashLot, R.id.plusButton, 5);
        main.findViewById(R.id.advanceBt).performClick();
        assertFalse(main.findViewById(R.id.CreTBt).isEnabled() || main.findViewById(R.id.DebTbt).isEnabled());
        // Confirming before any payment toggle is chosen stops at a toast.
        main.findViewById(R.id.confirmBt).performClick();
        assertEquals("Seleciona uma forma de pagamento", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.DinTBt).performClick();
        main.findViewById(R.id.confirmBt).performClick();
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();
        // The server refuses the sale, so no sale is recorded and the error dialog shows its
        // reason.
        waitUntil(() -> main.getCurrentDialog() instanceof SaleErroDialog);
        assertEquals("O lote Lote Dinheiro tem apenas 5 ingresso(s) disponível(is)",
                ((TextView) main.getCurrentDialog().findViewById(R.id.erroTxt)).getText().toString());
        assertTrue(server.sales().isEmpty());
        main.getCurrentDialog().findViewById(R.id.backBt).performClick();
        assertFalse(main.getCurrentDialog().isShowing());
    }

    @Test
    public void cardSaleInInstallmentsWithInvoice() {
        // Constants.client is static; this test swaps in TicketBrasil, and the base's @Before puts
        // a new EntreTicket back for the next test.
        Constants.client = new TicketBrasil();
        ShadowBuild.setManufacturer("SUNMI");
        SunmiPrinterService.register(RuntimeEnvironment.getApplication());
        MainActivity main = signIn("1234");
        pick(main, R.id.events, "Show Parcelado com Nota");
        pick(main, R.id.sectors, "Pista Premium");
        click(list(main, R.id.tickets).getChildAt(0), R.id.plusButton, 1);
        main.findViewById(R.id.advanceBt).performClick();
        // With this client debit is hidden and the credit toggle reads Cartão.
        assertEquals(View.GONE, main.findViewById(R.id.DebTbt).getVisibility());
        assertEquals("Cartão", text(main, R.id.CreTBt));
        main.findViewById(R.id.CreTBt).performClick();
        main.findViewById(R.id.confirmBt).performClick();

        assertTrue(main.getCurrentDialog() instanceof InstallmentDialog);
        Spinner installments = (Spinner) main.getCurrentDialog().findViewById(R.id.spInstallments);
        assertEquals(3, installments.getCount());
        // Three installment options; the third reads 3x with 110, a third of this event's 330.
        assertEquals("3x" + CurrencyUtil.toCurrency(110, false), installments.getItemAtPosition(2));
        installments.setSelection(2);
        main.getCurrentDialog().findViewById(R.id.confirmBt).performClick();
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AskCpfInvoiceDialog);
        ask.findViewById(R.id.btYes).performClick();
        // 11144477736 differs from Maria's CPF only in the last digit and is refused.
        EditText cpf = type(ask, R.id.txtCpf, "11144477736");
        ask.findViewById(R.id.confirmCpfButton).performClick();
        assertEquals("CPF inválido!", String.valueOf(cpf.getError()));
        type(cpf, "11144477735");
        ask.findViewById(R.id.confirmCpfButton).performClick();
        waitUntil(() -> main.getCurrentDialog() instanceof SaleOkDialog);

        BackOffice.Sale sale = lastSale();
        assertEquals("CAR PG 3", sale.forma + " " + sale.saleType + " " + sale.installments);
        BackOffice.Invoice invoice = server.invoices().get(0);
        // One invoice for the whole sale, so it names no ticket code, unlike the per-ticket
        // invoices of the next test.
        assertNull(invoice.ticketCode);
        waitUntil(() -> SunmiPrinterService.log().contains("NFC-e:" + invoice.numero));
        // The printed invoice shows its number and the CPF as plain digits.
        assertTrue(SunmiPrinterService.log().contains("CPF: 11144477735\n"));
    }

    @Test
    public void eTicketSaleIsMailedWithInvoicePerTicket() {
        ShadowBuild.setManufacturer("SUNMI");
        SunmiPrinterService.register(RuntimeEnvironment.getApplication());
        // This sign-in asks for the buyer, and the sale's e-mail goes to that buyer.
        MainActivity main = signIn("2345");
        pick(main, R.id.events, "Congresso com Nota por Ingresso");
        type(main.getCurrentDialog(), R.id.txtCpf, "11144477735");
        main.getCurrentDialog().findViewById(R.id.searchClientByCpfBt).performClick();
        waitUntil(() -> main.findViewById(R.id.sectors) != null);
        pick(main, R.id.sectors, "Auditório");
        click(list(main, R.id.tickets).getChildAt(0), R.id.plusButton, 2);
        main.findViewById(R.id.advanceBt).performClick();
        main.findViewById(R.id.DinTBt).performClick();
        main.findViewById(R.id.confirmBt).performClick();
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();
        // Answers no to the invoice CPF question.
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        waitUntil(() -> main.getCurrentDialog() instanceof SaleOkDialog);
        waitUntil(() -> !server.emails().isEmpty());

        BackOffice.Sale sale = lastSale();
        List<String> codes = new ArrayList<>();
        sale.tickets.forEach(t -> codes.add(t.code));
        BackOffice.Email mail = server.emails().get(0);
        // The e-mail goes to the buyer with the sale's ticket codes, in order.
        assertEquals("maria.silva@example.com " + codes, mail.to + " " + mail.ticketCodes);
        List<String> invoiced = new ArrayList<>();
        server.invoices().forEach(i -> invoiced.add(i.ticketCode));
        // One invoice per ticket, in ticket order.
        assertEquals(codes, invoiced);
        // Nothing is printed for this sale.
        assertEquals("", SunmiPrinterService.log());
    }

    /** Pays with the toggle, confirms and waits for the sale's end. */
    private static void sell(MainActivity main, int toggle) {
        main.findViewById(toggle).performClick();
        main.findViewById(R.id.confirmBt).performClick();
        // Confirm must open the SaleConfirmDialog before the sale can be sent.
        assertTrue(main.getCurrentDialog() instanceof SaleConfirmDialog);
        main.getCurrentDialog().findViewById(R.id.confirmSaleBt).performClick();
        // The sale runs in the background, and SaleOkDialog shows only once the server has
        // accepted it.
        waitUntil(() -> main.getCurrentDialog() instanceof SaleOkDialog);
    }

    private BackOffice.Sale lastSale() {
        List<BackOffice.Sale> sales = server.sales();
        // The server's last recorded sale; fails with an index error when none is recorded.
        return sales.get(sales.size() - 1);
    }

    /** Does the map page's send_map(): holds the seats and hands the answer to the page's console. */
    private static void sendMap(WebView page, String pageUrl, String seats) throws Exception {
        // Same query, other script: form_mapa_app.php?map_id=7&eve_cod=102&tot_ing=2 becomes
        // reserva_app.php?map_id=7&eve_cod=102&tot_ing=2&assentos=701,702.
        String hold = pageUrl.replace("form_mapa_app.php", "reserva_app.php") + "&assentos=" + seats;
        // The hold's reply reaches the WebView's chrome client as a console message from the page,
        // which is where the app reads it.
        shadowOf(page).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(get(hold), pageUrl, 1, ConsoleMessage.MessageLevel.LOG));
        idle();
    }

    private static List<String> freeSeats(String pageUrl) throws Exception {
        // Each input named assento on the page is a free seat; the list keeps page order.
        Matcher m = Pattern.compile("name=\"assento\" value=\"(\\d+)\"").matcher(get(pageUrl));
        List<String> ids = new ArrayList<>();
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    private static String get(String url) throws Exception {
        // A plain GET on the server, with the whole body read as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean shown(View view, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(View row, int button, int times) {
        for (int i = 0; i < times; i++) {
            row.findViewById(button).performClick();
        }
    }

    private static String text(Object parent, int id) {
        // Takes a MainActivity or a View; anything else fails the cast.
        View v = parent instanceof MainActivity ? ((MainActivity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static EditText type(Dialog dialog, int id, String keys) {
        return type((EditText) dialog.findViewById(id), keys);
    }

    /** Clears the field and types the keys one by one, as the masks see a user type. */
    private static EditText type(EditText field, String keys) {
        // Cleared first so the mask starts from an empty field, and each append reaches the mask
        // as one keystroke, so 11987654321 becomes (11)98765-4321.
        field.setText("");
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field;
    }

    private static ListView list(MainActivity main, int id) {
        // Waits for the list view and its adapter, then idles so the rows are laid out for
        // getChildAt.
        waitUntil(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter() != null);
        idle();
        return (ListView) main.findViewById(id);
    }

    private static void pick(MainActivity main, int id, String name) {
        ListView list = list(main, id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Items are Events or Sectors; any other item type fails the cast.
            String n = item instanceof Event ? ((Event) item).getNome() : ((Sector) item).getNome();
            if (n.equals(name)) {
                // Clicks with the laid-out row at i, which exists only while that row is on
                // screen.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }
}
