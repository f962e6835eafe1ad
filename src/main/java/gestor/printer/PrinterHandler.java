/*
 * Lays out sale tickets and reports for the printer held in Constants.PRINTER. A sale prints a
 * ticket body per ticket with optional voucher, invoice and control slips, then a point-of-sale
 * copy; the other jobs print ticket, payment, withdrawal and cashier-close reports. Public entry
 * points check that the printer exists and is connected, then run the job on a new thread and post
 * any error back to the activity's UI thread as a toast. Each job is a sequence of printText and
 * skipLine calls, usually closed by printEnd, with report columns built by padding helpers that
 * cut or fill strings to fixed widths. Besides the printer, jobs read the logged point of sale and
 * client settings from Constants, and they format timestamps with a per-thread date formatter.
 */
package gestor.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import gestor.handler.CashierClosePrintHandler;
import gestor.model.CashierCloseLot;
import gestor.model.CashierClosePrint;
import gestor.model.Event;
import gestor.model.FinalTicket;
import gestor.model.Invoice;
import gestor.model.LoteReport;
import gestor.model.PaymentReport;
import gestor.model.Producer;
import gestor.model.TicketReport;
import gestor.utils.Calculator;
import gestor.utils.Constants;
import gestor.utils.Parse;
import gestor.utils.currency.CurrencyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Has only static members, and every job writes to the single printer in Constants.PRINTER.
 */
public class PrinterHandler {

    // One formatter per thread, as print jobs run on threads of their own at the same time.
    private static ThreadLocal<SimpleDateFormat> completeDate = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Pattern gives a two-digit day and month, a four-digit year, a literal dash with a
            // space on each side, then 24-hour hours and minutes.
            return new SimpleDateFormat("dd/MM/yyyy '-' HH:mm");
        }
    };
    /**
     * Base value for the second printText argument; most calls subtract from it, and several
     * results equal the named values below: size - 11 = 22 = letterH4, size - 9 = 24 = letterH3,
     * size - 7 = 26 = letterH2, size - 5 = 28 = letterH1, while size - 8 = 25 and size - 4 = 29
     * have no named twin.
     */
    private static int size = 33;
    /**
     * Holds the same 33 as size and is used for event and withdrawal headings; smallTitle is used
     * for report titles and for event names in the cashier report.
     */
    private static int title = 33;
    private static int smallTitle = 31;
    private static int letterH1 = 28;
    private static int letterH2 = 26;
    private static int letterH3 = 24;
    private static int letterH4 = 22;

    /**
     * Two-column line: left is padded to 23 characters, because leftAlign adds one space past its
     * width, and right is right-aligned in 10, giving 33 in all. Example: ("   Tarifa", "5,00")
     * gives the 9-character label plus 14 spaces, then 6 spaces and "5,00". Text longer than 22 or
     * 10 characters is cut to those widths.
     */
    protected static String composeBoardReport(String left, String right) {
        return leftAlign(left, 22) + rightAlign(right, 10);
    }

    /**
     * Three columns: the label is padded to 19, the count is right-aligned in 5 and the amount in
     * 10, giving 34 characters per line. Example: ("TOTAL", "3", amount) gives "TOTAL" plus 14
     * spaces, then four spaces and "3", then the amount padded on the left to 10. An empty middle
     * string, as in the Tarifa rows, becomes five spaces so the amount still lines up.
     */
    private static String composeReportString(String l, String c, String r) {
        return leftAlign(l, 18) + rightAlign(c, 5) + rightAlign(r, 10);
    }

    /**
     * Cuts to size, then appends spaces while the length is at most size, so a non-null input
     * always comes out size + 1 characters long. This leaves at least one blank before the next
     * column: "abc" at size 3 becomes "abc ", and "abcdef" at size 3 becomes "abc ". A null input
     * throws NullPointerException from length().
     */
    private static String leftAlign(String str, int size) {
        if (str.length() > size) {
            str = str.substring(0, size);
        }
        int len = str.length();
        while (len <= size) {
            str = str.concat(" ");
            len++;
        }
        return str;
    }

    /**
     * Cuts to size, keeping the leftmost characters, then builds size - length spaces and puts
     * them in front, so the result is exactly size characters. Example: "12,50" at size 10 gets 5
     * leading spaces, text already size long gets none, and an empty string becomes size spaces.
     */
    private static String rightAlign(String str, int size) {
        String padding = "";
        if (str.length() > size) {
            str = str.substring(0, size);
        }
        int i = 1;
        while (i <= size - str.length()) {
            padding = padding.concat(" ");
            i++;
        }
        return padding.concat(str);
    }

    /**
     * Prints one sale. For each ticket it prints the ticket body, then optionally the voucher
     * slip, a per-ticket invoice and a control stub; after the loop it prints the point-of-sale
     * copy and at most one invoice for the whole sale. tickets must be non-empty, because the
     * first element is read here and again after the loop. isOnlyPrint true suppresses both
     * invoice paths, so only ticket bodies and slips come out.
     */
    public static void print(Activity activity, ArrayList<FinalTicket> tickets, String transactionCode, Bitmap logo, boolean isOnlyPrint) {

        System.out.println("aaa");
        System.out.println(isOnlyPrint);
        // Reads tickets.get(0) before the printer check, so an empty list throws
        // IndexOutOfBoundsException on the calling thread.
        System.out.println(tickets.get(0));

        // The connection check runs on the calling thread; the printing runs on a new thread, so
        // print returns at once and failures surface only through the catch below.
        if (Constants.PRINTER != null && Constants.PRINTER.isConnected()) {
            new Thread(() -> {
                try {
                    // An exception on any ticket jumps straight to the catch, so the remaining
                    // tickets, the point-of-sale copy and the sale invoice are not printed.
                    for (FinalTicket ticket : tickets) {

                        Constants.PRINTER.printText(ticket.getHeader_ingresso(), size - 11, true, false);
                        Constants.PRINTER.skipLine(2);
                        if (logo != null) {
                            // Bitmap.copy with isMutable false hands printImage a new immutable
                            // bitmap for each ticket instead of the caller's logo object.
                            Bitmap logoBMP = logo.copy(logo.getConfig(), false);
                            Constants.PRINTER.printImage(logoBMP);
                            Constants.PRINTER.skipLine(2);
                        }
                        // per_id "0" takes name, date, time and venue from the plain getters; any
                        // other value takes them from the per_ getters and later adds the INGRESSO
                        // PERMANENTE line. City and state come from the same getters in both
                        // branches.
                        if (ticket.getPer_id().equals("0")) {
                            Constants.PRINTER.printText(ticket.getNome(), title, true, false);
                            Constants.PRINTER.skipLine(2);

                            // With isToPrintDate false, the date line and its line feed are both
                            // skipped, so the venue follows the name directly after the two-line
                            // gap.
                            if (ticket.isToPrintDate()) {
                                Constants.PRINTER.printText(ticket.getData() + " às " + ticket.getHorario(), size - 9, true, false);
                                Constants.PRINTER.skipLine(1);
                            }

                            Constants.PRINTER.printText(ticket.getLocal(), size - 9, true, false);
                            Constants.PRINTER.skipLine(1);
                            Constants.PRINTER.printText(ticket.getCidade() + " - " + ticket.getEstado(), size - 9, true, false);
                            Constants.PRINTER.skipLine(2);
                        } else {
                            Constants.PRINTER.printText(ticket.getPer_nome(), title, true, false);
                            Constants.PRINTER.skipLine(2);

                            if (ticket.isToPrintDate()) {
                                Constants.PRINTER.printText(ticket.getPer_data() + " às " + ticket.getPer_horario(), size - 9, true, false);
                                Constants.PRINTER.skipLine(1);
                            }

                            Constants.PRINTER.printText(ticket.getPer_local(), size - 9, true, false);
                            Constants.PRINTER.skipLine(1);
                            Constants.PRINTER.printText(ticket.getCidade() + " - " + ticket.getEstado(), size - 9, true, false);
                            Constants.PRINTER.skipLine(2);
                        }

                        // The lot number line and its preceding line feed print only when
                        // isToPrintLote is true.
                        Constants.PRINTER.printText(ticket.getNome_setor(), size - 4, true, false);
                        Constants.PRINTER.skipLine(2);
                        Constants.PRINTER.printText(ticket.getLote_nome(), size, true, false);
                        if (ticket.isToPrintLote()) {
                            Constants.PRINTER.skipLine(1);
                            Constants.PRINTER.printText(ticket.getNumero_lote(), size - 4, true, false);
                        }

                        // getRotulo_assento and getMes_id are compared with equals, so they must
                        // not be null. An empty seat label skips the block, and a getMes_id other
                        // than "0" changes the prefix to "Selecionado: ".
                        if (!ticket.getRotulo_assento().equals("")) {
                            Constants.PRINTER.skipLine(1);
                            String label = "Assento: ";
                            if (!ticket.getMes_id().equals("0"))
                                label = "Selecionado: ";
                            Constants.PRINTER.printText(label + ticket.getRotulo_assento(), size - 4, true, false);
                        }

                        // Unlike the seat label, the observation is checked for null before being
                        // printed.
                        if (ticket.getImp_obs() != null && !ticket.getImp_obs().isEmpty()) {
                            Constants.PRINTER.skipLine(1);
                            Constants.PRINTER.printText(ticket.getImp_obs(), size - 8, true, false);
                        }

                        Constants.PRINTER.skipLine(2);
                        if (!ticket.getPer_id().equals("0")) {
                            Constants.PRINTER.printText("INGRESSO PERMANENTE", size, true, false);
                            Constants.PRINTER.skipLine(2);
                        }
                        // With isToPrinTax true, the ticket shows a Valor line and, only when the
                        // fee is above zero, Tarifa and Total lines. Otherwise it shows one Valor
                        // line with the fee folded in. Example: value 50.00 and tax 5.00 give
                        // Valor 50,00, Tarifa 5,00 and the Total from the ticket in the first
                        // case, and a single Valor from Calculator.doPlus over 50.00 and 5.00 in
                        // the second.
                        if (ticket.isToPrintValue()) {
                            double value = ticket.getIng_valor();
                            double tax = ticket.getIng_taxa_adm();

                            if (ticket.isToPrinTax()) {
                                Constants.PRINTER
                                        .printText("Valor: " + CurrencyUtil.toCurrency(value, false), size, true,
                                                false);
                                Constants.PRINTER.skipLine(1);
                                if (tax > 0.00) {
                                    Constants.PRINTER
                                            .printText("Tarifa: " + CurrencyUtil.toCurrency(tax, false), size, true,
                                                    false);
                                    Constants.PRINTER.skipLine(1);

                                    // Total is read from getIngPagValor rather than computed from
                                    // value and tax here, so it shows whatever paid amount the
                                    // ticket carries.
                                    double total = ticket.getIngPagValor();
                                    Constants.PRINTER
                                            .printText("Total: " + CurrencyUtil.toCurrency(total, false), size, true,
                                                    false);
                                    Constants.PRINTER.skipLine(1);
                                }
                                Constants.PRINTER.skipLine(1);
                            } else {
                                Constants.PRINTER
                                        .printText("Valor: " + CurrencyUtil.toCurrency(Calculator.doPlus(2, value, tax),
                                                false), size, true, false);
                                Constants.PRINTER.skipLine(1);
                            }
                        }

                        // The QR code encodes the raw getIng_cod, while the barcode and the text
                        // line below use Parse.parseEANCode of the same code. The text line prints
                        // whether or not either symbol is enabled.
                        if (ticket.printQRCode()) {
                            Constants.PRINTER.printQrCode(ticket.getIng_cod(), 9);
                            Constants.PRINTER.skipLine(1);
                        }
                        if (ticket.printBarCode()) {
                            Constants.PRINTER.printEAN13Code(Parse.parseEANCode(ticket.getIng_cod()), 2, 80);
                            Constants.PRINTER.skipLine(1);
                        }

                        Constants.PRINTER.printText(Parse.parseEANCode(ticket.getIng_cod()), size, true, false);
                        Constants.PRINTER.skipLine(1);

                        // getIdentificacao_usuario is compared with equals and must not be null;
                        // when non-empty it prints below a single dash line.
                        if (!ticket.getIdentificacao_usuario().equals("")) {
                            Constants.PRINTER.printText("-", size, true, false);
                            Constants.PRINTER.skipLine(1);
                            Constants.PRINTER.printText(ticket.getIdentificacao_usuario(), size, true, false);
                            Constants.PRINTER.skipLine(1);
                        }

                        if (!ticket.getRodape().equals("")) {
                            Constants.PRINTER.printText(ticket.getRodape(), size - 11, true, false);
                            Constants.PRINTER.skipLine(1);
                        }

                        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
                        Constants.PRINTER.skipLine(1);
                        // Purchase date, transaction code and point-of-sale name, the same trio
                        // used by printControl and printPdvVia.
                        Constants.PRINTER.printText(ticket.getIng_data_compra() + "  TRN:" + transactionCode,
                                size - 11, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText("PDV:" + Constants.loggedPos.getNome(), size - 11, true, false);
                        Constants.PRINTER.skipLine(1);

                        // Maps the payment code to a label: CAR becomes Crédito, or Cartão when
                        // the client disallows debit, DIN becomes Dinheiro, and any other code
                        // keeps the Débito default. printControl repeats this mapping, so a change
                        // here must be made there too.
                        String payment = "Débito";
                        switch (ticket.getPag_forma()){
                            case "CAR":{
                                payment = "Crédito";
                                if(!Constants.client.allowDebit()){
                                    payment = "Cartão";
                                }
                                break;
                            }
                            case "DIN": {
                                payment = "Dinheiro";
                                break;
                            }
                        }
                        Constants.PRINTER.printText("Forma de pagamento: " + payment, size - 11, true, false);
                        Constants.PRINTER.skipLine(1);


                        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(ticket.getFooter_ingresso(), size - 11, true, false);
                        // Closes the ticket body; the voucher, invoice and control output for this
                        // ticket follow on the printer after it.
                        Constants.PRINTER.printEnd();

                        if (ticket.isToPrintAbada()) {
                            printAbada(ticket);
                        }

                        // Per-ticket invoice: needs getEmite_nota and notaPorIngresso on this
                        // ticket, and no invoice on a print-only run. getQrcode_nota decides
                        // whether the invoice QR code is printed.
                        if (ticket.getEmite_nota() && ticket.notaPorIngresso() && !isOnlyPrint) {
                            printNotaFiscal(ticket.getQrcode_nota(), ticket.getInvoice());
                        }
                        if (ticket.isToPrintControl()) {
                            printControl(ticket, transactionCode);
                        }


                    }
                    // The point-of-sale copy prints once per sale, after all tickets, when the
                    // logged point of sale has a sale receipt enabled.
                    if (Constants.loggedPos.hasComprovante_venda()) {
                        printPdvVia(tickets, transactionCode);
                    }

                    // Whole-sale invoice: decided and filled from the first ticket only, and used
                    // when invoices are issued but not per ticket. This is the case the per-ticket
                    // branch above leaves out.
                    if (tickets.get(0).getEmite_nota() && !tickets.get(0).notaPorIngresso() && !isOnlyPrint) {
                        printNotaFiscal(tickets.get(0).getQrcode_nota(), tickets.get(0).getInvoice());
                        Constants.PRINTER.printEnd();
                    }

                } catch (Exception e) {
                    // Catches any exception, not only PrinterException. Since this runs on a
                    // worker thread, the P_ERROR toast is posted through runOnUiThread.
                    e.printStackTrace();
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            "P_ERROR: " + e.getMessage(),
                            Toast.LENGTH_LONG).show());
                }
            }).start();

        } else {
            // This toast is made on the calling thread, so print is expected to be called from the
            // UI thread.
            Toast.makeText(activity,
                    "Impressora não conectada",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Prints a control stub for one ticket: heading, event name, sector, lot, sale line, seat and
     * payment, framed by dashed lines. It writes straight to the printer without its own
     * connection check, so it relies on the caller's check; print calls it from inside its worker
     * thread.
     */
    protected static void printControl(FinalTicket ticket, String transactionCode) throws PrinterException {
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("TICKET CONTROLE", size, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        // Uses getNome even for tickets with a per_id other than "0", so the stub always shows the
        // plain event name.
        Constants.PRINTER.printText(ticket.getNome(), size, true, false);
        Constants.PRINTER.skipLine(2);
        Constants.PRINTER.printText(ticket.getNome_setor(), size - 4, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticket.getLote_nome(), size, true, false);
        if (ticket.isToPrintLote()) {
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText(ticket.getNumero_lote(), size - 4, true, false);
        }
        Constants.PRINTER.skipLine(1);

        Constants.PRINTER.printText(ticket.getIng_data_compra() + "  TRN:" + transactionCode,
                size - 11, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("PDV:" + Constants.loggedPos.getNome(), size - 11, true, false);
        Constants.PRINTER.skipLine(1);

        // Same seat rule as in print, but here the block comes after the point-of-sale line; an
        // empty label prints nothing.
        if (!ticket.getRotulo_assento().equals("")) {
            Constants.PRINTER.skipLine(1);
            String label = "Assento: ";
            if (!ticket.getMes_id().equals("0"))
                label = "Selecionado: ";
            Constants.PRINTER.printText(label + ticket.getRotulo_assento(), size - 4, true, false);
        }
        // Same payment mapping as in print: CAR gives Crédito or Cartão, DIN gives Dinheiro,
        // anything else gives Débito.
        String payment = "Débito";
        switch (ticket.getPag_forma()){
            case "CAR":{
                payment = "Crédito";
                if(!Constants.client.allowDebit()){
                    payment = "Cartão";
                }
                break;
            }
            case "DIN": {
                payment = "Dinheiro";
                break;
            }
        }
        Constants.PRINTER.printText("Forma de pagamento: " + payment, size - 11, true, false);
        Constants.PRINTER.skipLine(1);

        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
    }

    /**
     * Prints the point-of-sale copy of a sale: a header with transaction data, a price line per
     * ticket, and a TOTAL line with the ticket count. The list must be non-empty because the
     * header is read from its first element.
     */
    protected static void printPdvVia(ArrayList<FinalTicket> tickets, String transactionCode) throws PrinterException {
        // Date, event name and paid total come from the first ticket and stand for the whole sale.
        FinalTicket ticketBase = tickets.get(0);

        Constants.PRINTER.printText("VIA DO PDV",
                size, true, false);
        Constants.PRINTER.skipLine(2);

        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticketBase.getIng_data_compra() + "  TRN:" + transactionCode,
                size - 11, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("PDV:" + Constants.loggedPos.getNome(), size - 11, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticketBase.getNome(),
                size, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);

        // Each ticket adds a lot-and-value line; a fee above zero adds indented Tarifa and Total
        // lines, with Total read from getIngPagValor as on the ticket itself.
        for (FinalTicket ticket : tickets) {
            double tax = ticket.getIng_taxa_adm();
            Constants.PRINTER.printText(composeBoardReport(ticket.getLote_nome(),
                    CurrencyUtil.toCurrency(ticket.getIng_valor(), false)),
                    size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            if (tax > 0.00) {
                Constants.PRINTER.printText(composeBoardReport("   Tarifa",
                        CurrencyUtil.toCurrency(tax, false)),
                        size - 11, true, false);
                Constants.PRINTER.skipLine(1);

                double total = ticket.getIngPagValor();
                Constants.PRINTER.printText(composeBoardReport("   Total",
                        CurrencyUtil.toCurrency(total, false)),
                        size - 11, true, false);
                Constants.PRINTER.skipLine(1);
            }
        }

        Constants.PRINTER.skipLine(2);
        // Count is tickets.size() and the amount is the first ticket's getTotalPagValor, not a sum
        // of the lines above. Example: three tickets print "TOTAL", padded to 19, then "3"
        // right-aligned in 5 and the amount in 10.
        Constants.PRINTER.printText(composeReportString("TOTAL", tickets.size() + "",
                CurrencyUtil.toCurrency(ticketBase.getTotalPagValor(), false)), letterH4, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printEnd();

    }

    /**
     * Prints the voucher slip for a ticket: labels, event, sector, lot, optional seat, and a
     * barcode for getIng_cod_abada instead of the ticket code, ending with its own printEnd.
     * Unlike print, the seat prefix is always "Assento: ", whatever getMes_id is.
     */
    public static void printAbada(FinalTicket ticket) throws PrinterException {
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticket.getLabel_vale() + "  " + ticket.getMes_label(), size - 4, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticket.getNome(), size - 7, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticket.getNome_setor(), size - 7, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(ticket.getLote_nome(), size - 7, true, false);
        Constants.PRINTER.skipLine(1);
        if (!ticket.getRotulo_assento().equals("")) {
            String posicao = "Assento: " + ticket.getRotulo_assento();
            Constants.PRINTER.printText(posicao, size - 5, true, false);
            Constants.PRINTER.skipLine(1);
        }
        // The barcode and the text below both use Parse.parseEANCode of the voucher code, so both
        // show the same digits.
        Constants.PRINTER.printEAN13Code(Parse.parseEANCode(ticket.getIng_cod_abada()), 2, 80);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText(Parse.parseEANCode(ticket.getIng_cod_abada()), size - 5, true, false);
        Constants.PRINTER.skipLine(1);
        // Printed with the third printText argument false, unlike the surrounding lines.
        Constants.PRINTER.printText("Não vale como Ingresso", size - 11, false, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printText("Apresentar esse ticket nos postos autorizados de troca.", size - 11, true, false);
        Constants.PRINTER.skipLine(2);
        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
        Constants.PRINTER.skipLine(1);
        Constants.PRINTER.printEnd();
    }

    /**
     * Prints an invoice block from the Invoice fields and ends with printEnd. It repeats the
     * connection check and does nothing, without a toast, when the printer is missing or
     * disconnected. In print it runs on that job's worker thread, so its exceptions reach that
     * job's catch.
     */
    public static void printNotaFiscal(boolean printQRCode, Invoice invoice) throws PrinterException {
        if (Constants.PRINTER != null && Constants.PRINTER.isConnected()) {
            Constants.PRINTER.printText("NFC-e:" + invoice.getNumero() + " Serie: " + invoice.getSerie(), size - 11, true,
                    false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText("Chave:", size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText(invoice.getChave(), size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText("CPF: " + invoice.getCpf(), size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText("--------------------------", size - 8, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText(invoice.getDados_l1(), size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText(invoice.getDados_l2(), size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText(invoice.getDados_l3(), size - 11, true, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText("--------------------------", size - 8, true, false);
            Constants.PRINTER.skipLine(1);
            // When the flag is true, the QR code encodes getDados_l5 below its caption line;
            // otherwise the block goes straight to the authorization protocol.
            if (printQRCode) {
                Constants.PRINTER.printText("Consulta via QR code", size - 11, false, false);
                Constants.PRINTER.skipLine(1);
                Constants.PRINTER.printQrCode(invoice.getDados_l5(), 9);
                Constants.PRINTER.skipLine(1);
            }
            Constants.PRINTER.printText("Protocolo de autorização: ", size - 11, false, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printText(invoice.getProtocolo(), size - 11, false, false);
            Constants.PRINTER.skipLine(1);
            Constants.PRINTER.printEnd();
        }
    }

    /**
     * Prints ticket counts per event and lot, with a total row per event. Unlike print, nothing is
     * shown when the printer is missing or disconnected.
     */
    public static void printTicketReport(Activity activity, ArrayList<TicketReport> tickets) {
        if (Constants.PRINTER != null && Constants.PRINTER.isConnected()) {
            new Thread(() -> {
                try {
                    Constants.PRINTER.printText("Relatório de ingressos", smallTitle, true, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER
                            .printText("PDV: " + Constants.loggedPos.getNome(), letterH1, true, false);

                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER
                            .printText("Data/Hora: " + completeDate.get().format(new Date()), letterH2, false, false);
                    Constants.PRINTER.skipLine(2);
                    for (TicketReport report : tickets) {
                        Constants.PRINTER.printText(report.getEvent(), title, true, false);
                        Constants.PRINTER.skipLine(1);
                        // Starts at zero for each event, so the count in each Total row covers
                        // only that event's lots.
                        int total = 0;
                        for (LoteReport lote : report.getLotes()) {
                            // Each getQtd is parsed with Integer.parseInt and must be a decimal
                            // integer string. Example: lots with "2" and "3" give a Total count of
                            // 5. The value column and the total amount are printed as given, with
                            // no sum computed.
                            total += Integer.parseInt(lote.getQtd());
                            Constants.PRINTER
                                    .printText(composeReportString(lote.getLote(), lote.getQtd(), lote.getValue()),
                                            letterH4, false, false);
                            Constants.PRINTER.skipLine(1);
                        }
                        Constants.PRINTER.printText(composeReportString("Total", total + "", report.getTotal()),
                                letterH4, true, false);
                        Constants.PRINTER.skipLine(2);
                    }
                    Constants.PRINTER.printEnd();

                } catch (PrinterException e) {
                    // Only PrinterException becomes a toast here; other exceptions, such as a
                    // failed parseInt, are not caught by this block.
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            "ERROR: " + e.getMessage(),
                            Toast.LENGTH_LONG).show());
                }
            }).start();
        }
    }

    /**
     * Prints one block per event with cash, credit, debit and total rows. Counts and amounts are
     * strings printed as the PaymentReport supplies them, so the Total row is not checked against
     * the rows above. Nothing is shown when the printer is missing or disconnected.
     */
    public static void printPaymentReport(Activity activity, ArrayList<PaymentReport> payments) {
        if (Constants.PRINTER != null && Constants.PRINTER.isConnected()) {
            new Thread(() -> {
                try {
                    Constants.PRINTER.printText("Relatório de pagamento", smallTitle, true, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("PDV: " + Constants.loggedPos.getNome(), letterH1, false, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("Data/Hora: " + completeDate.get().format(new Date()), letterH2, false, false);
                    Constants.PRINTER.skipLine(2);
                    for (PaymentReport paymentReport : payments) {
                        Constants.PRINTER.printText(paymentReport.getEvent(), title, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(composeReportString("  Dinheiro", paymentReport.getCash_Qtd(),
                                paymentReport.getCash()), letterH4, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(composeReportString("  Crédito", paymentReport.getCredit_Qtd(),
                                paymentReport.getCredit()), letterH4, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(composeReportString("  Débito", paymentReport.getDebit_Qtd(),
                                paymentReport.getDebit()), letterH4, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(composeReportString("  Total", paymentReport.getTotal_Qtd(),
                                paymentReport.getTotal()), letterH4, true, false);
                        Constants.PRINTER.skipLine(2);
                    }
                    Constants.PRINTER.printEnd();

                } catch (PrinterException e) {
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            "ERROR: " + e.getMessage(),
                            Toast.LENGTH_LONG).show());

                }
            }).start();
        }
    }

    /**
     * Prints a withdrawal receipt for a producer and event. value is printed as given, with no
     * currency formatting. With is2Via false, it prints the signed copy and then starts the
     * producer copy; with true, it prints only the producer copy.
     */
    public static void printWithdrawOperation(Activity activity, Producer producer, String transactionCode,
                                              String value, Event event, boolean is2Via) {
        if (Constants.PRINTER != null && Constants.PRINTER.isConnected()) {
            new Thread(() -> {
                try {
                    String title_print;
                    // A getSupervisor of "S" selects the fee-withdrawal heading; any other value
                    // selects the plain withdrawal heading.
                    if (producer.getSupervisor().equals("S")) {
                        title_print = "RETIRADA DE TAXA ADM";
                    } else {
                        title_print = "RETIRADA DE VALOR";
                    }

                    Constants.PRINTER.printText(title_print, title, true, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("Data/Hora: " + completeDate.get().format(new Date()), letterH2, false, false);
                    Constants.PRINTER.skipLine(2);
                    Constants.PRINTER.printText(
                            "PDV: (" + Constants.loggedPos.getPdv_id() + ") " + Constants.loggedPos.getNome(), letterH1,
                            false, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("Produtor: " + producer.getNome(), letterH1, false, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("Evento: (" + event.getEveId() + ")" + event.getNome(), letterH1, false,
                            false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("Cod. Transação: " + transactionCode, letterH1, false, false);
                    Constants.PRINTER.skipLine(1);
                    Constants.PRINTER.printText("Valor: " + value, letterH1, false, false);
                    Constants.PRINTER.skipLine(3);
                    // The first copy ends with a signature line and printEnd before the second job
                    // starts. The recursive call passes true, which takes the else branch, so it
                    // goes only one level deep. That call checks the connection again and runs on
                    // a thread of its own.
                    if (!is2Via) {
                        Constants.PRINTER.printText("____________________", size - 8, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText("Responsável", letterH1, false, false);

                        Constants.PRINTER.printEnd();
                        // Prints the producer's second copy right after the signed one
                        printWithdrawOperation(activity, producer, transactionCode, value, event, true);
                    } else {
                        // Marks the second copy so it can be told from the signed one.
                        Constants.PRINTER.printText("2º Via Produtor", letterH4, true, false);
                        Constants.PRINTER.printEnd();
                    }
                } catch (Exception e) {
                    // Any exception ends this copy; when it happens in the first copy before
                    // printEnd, the second copy is not started.
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            "ERROR: " + e.getMessage(),
                            Toast.LENGTH_LONG).show());
                }
            }).start();

        } else {
            Toast.makeText(activity,
                    "Impressora não conectada",
                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Prints the cashier-close report from a CashierClosePrintHandler. Each event gets its lot
     * rows and its own totals by payment type, and grand totals follow after all events. Every
     * total is read from the handler or its CashierClosePrint items; nothing is summed here.
     */
    public static void printCashierCloser(final Activity context, final CashierClosePrintHandler ccHandler) {

        if (Constants.PRINTER != null && Constants.PRINTER.isConnected()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Constants.PRINTER.printText("RELATÓRIO DE CAIXA", title, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText("Data/Hora: " + completeDate.get().format(new Date()), letterH2, false, false);
                        Constants.PRINTER.skipLine(2);
                        Constants.PRINTER
                                .printText("PDV: (" + Constants.loggedPos.getPdv_id() + ") " + Constants.loggedPos.getNome(), letterH1,
                                        false, false);
                        Constants.PRINTER.skipLine(1);
                        // One block per CashierClosePrint: the event name, then a row per lot with
                        // its quantity and currency-formatted value.
                        for (CashierClosePrint print : ccHandler.getCcPrint()) {
                            Constants.PRINTER.printText(print.getEvent_name(), smallTitle, true, false);
                            Constants.PRINTER.skipLine(1);
                            for (CashierCloseLot lot : print.getLots()) {
                                Constants.PRINTER.printText(
                                        composeReportString(lot.getLot_nome(), lot.getQuantidade() + "", CurrencyUtil.toCurrency(lot.getValor(), false)),
                                        letterH4, false, false);
                                Constants.PRINTER.skipLine(1);
                            }

                            // The leading spaces push the dash rule to the right, under the count
                            // and amount columns of the rows above.
                            Constants.PRINTER.printText("           ----------", size - 8, true, false);
                            Constants.PRINTER.skipLine(1);

                            // Event totals come from getTotalAmount and getTotal, and the payment
                            // rows from getPaymentDIN, getPaymentDEB and getPaymentCRE. Those
                            // getters must not return null.
                            Constants.PRINTER.printText(
                                    composeReportString("    Total:", print.getTotalAmount() + "", CurrencyUtil.toCurrency(print.getTotal(), false)),
                                    letterH4, true, false);
                            Constants.PRINTER.skipLine(1);

                            Constants.PRINTER.printText(
                                    composeReportString("    Dinheiro:", print.getPaymentDIN().getQuantidade() + "", CurrencyUtil.toCurrency(print.getPaymentDIN().getValor(), false)),
                                    letterH4, true, false);
                            Constants.PRINTER.skipLine(1);


                            Constants.PRINTER.printText(
                                    composeReportString("    Débito:", print.getPaymentDEB().getQuantidade() + "", CurrencyUtil.toCurrency(print.getPaymentDEB().getValor(), false)),
                                    letterH4, true, false);
                            Constants.PRINTER.skipLine(1);

                            Constants.PRINTER.printText(
                                    composeReportString("    Crédito:", print.getPaymentCRE().getQuantidade() + "", CurrencyUtil.toCurrency(print.getPaymentCRE().getValor(), false)),
                                    letterH4, true, false);
                            Constants.PRINTER.skipLine(1);
                            // Tarifa has no count, so its empty middle column becomes five spaces
                            // and the amount stays aligned with the rows above.
                            Constants.PRINTER.printText(
                                    composeReportString("    Tarifa:", "", CurrencyUtil.toCurrency(print.getTaxa(), false)),
                                    letterH4, true, false);
                            Constants.PRINTER.skipLine(1);
                        }
                        Constants.PRINTER.printText("           ----------", size - 8, true, false);
                        Constants.PRINTER.skipLine(1);

                        // Grand totals come from the handler's own getters, in the same order as
                        // the event rows: overall, cash, debit, credit and fee.
                        Constants.PRINTER.printText(
                                composeReportString("    Total Geral:", ccHandler.getTotalAmount() + "", CurrencyUtil.toCurrency(ccHandler.getTotal(), false)),
                                letterH4, true, false);
                        Constants.PRINTER.skipLine(1);

                        Constants.PRINTER.printText(
                                composeReportString("    Total Dinheiro:", ccHandler.getTotalDinAmount() + "", CurrencyUtil.toCurrency(ccHandler.getTotalDin(), false)),
                                letterH4, true, false);
                        Constants.PRINTER.skipLine(1);

                        Constants.PRINTER.printText(
                                composeReportString("    Total Débito:", ccHandler.getTotalDebAmount() + "", CurrencyUtil.toCurrency(ccHandler.getTotalDeb(), false)),
                                letterH4, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(
                                composeReportString("    Total Crédito:", ccHandler.getTotalCreAmount() + "", CurrencyUtil.toCurrency(ccHandler.getTotalCre(), false)),
                                letterH4, true, false);
                        Constants.PRINTER.skipLine(1);
                        Constants.PRINTER.printText(
                                composeReportString("    Total Tarifa:", "", CurrencyUtil.toCurrency(ccHandler.getTotalTarifa(), false)),
                                letterH4, true, false);
                        Constants.PRINTER.skipLine(1);
                        // The closing rule goes straight to printEnd with no line feed after it,
                        // unlike the other separators.
                        Constants.PRINTER.printText("--------------------------", size - 8, true, false);
                        Constants.PRINTER.printEnd();
                    } catch (Exception e) {
                        // Any exception stops the report and is posted to the UI thread as a
                        // toast, so the printer may already have printed part of it.
                        context.runOnUiThread(() -> Toast.makeText(context,
                                "ERROR: " + e.getMessage(),
                                Toast.LENGTH_LONG).show());

                    }
                }
            }).start();
        } else {
            // As in print, this toast is made on the calling thread.
            Toast.makeText(context, "Impressora não conectada", Toast.LENGTH_LONG).show();
        }
    }
}
