/*
 * Sets the static login, parses one ticket from a JSON answer, prints it and waits for the
 * printing threads, then checks that no error toast appeared. Both print tests call printSale and
 * match their own printer's output against CODE and INVOICE_QR.
 */
package gestor.printer;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import gestor.model.FinalTicket;
import gestor.utils.Constants;
import gestor.utils.Parse;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cash sale of one ticket with a per-sale invoice, as the back office answers the sale, printed
 * with PrinterHandler.print on whatever Constants.PRINTER is.
 */
class TicketPrint {

    /**
     * Twelve digits; the printed EAN-13 adds the check digit, giving 4006381333931.
     */
    static final String CODE = "400638133393";
    /**
     * Sent as the invoice's dados_l5 and expected verbatim in the invoice QR code.
     */
    static final String INVOICE_QR = "https://nfce.example/qrcode?p=29251212345678000190650010000001231000001230|2|1";

    static void printSale(Activity activity) throws Exception {
        // Overwrites the static Constants.loggedPos for the whole JVM, so tests that run later see
        // this point of sale.
        Constants.loggedPos = new Parse<>().parseLogin("{\"nome\": \"Bilheteria 1\", \"pdv_id\": 7, \"comprovante_venda\": \"S\"}");
        // Amounts use comma decimals as the answer sends them; the ticket sets emite_nota and
        // carries an invoice object, and both print tests expect the invoice QR in the output.
        ArrayList<FinalTicket> tickets = new Parse<>().parseFinalTicketList("{\"statusId\": \"00\", \"INGRESSOS\": [{"
                + "\"nome\": \"Festival de Verão\", \"data\": \"20/12/2025\", \"horario\": \"22:00\", \"local\": \"Arena Central\","
                + "\"cidade\": \"Salvador\", \"estado\": \"BA\", \"per_id\": \"0\", \"nome_setor\": \"Pista\", \"lote_nome\": \"1º Lote\","
                + "\"numero_lote\": \"Lote 1\", \"rotulo_assento\": \"\", \"mes_id\": \"0\", \"ing_valor\": \"50,00\","
                + "\"ing_taxa_adm\": \"5,00\", \"pag_valor_total\": \"55,00\", \"pag_taxa_adm\": \"5,00\", \"pag_valor\": \"50,00\","
                + "\"ing_cod\": \"" + CODE + "\", \"identificacao_usuario\": \"\", \"rodape\": \"\","
                + "\"ing_data_compra\": \"10/12/2025 14:30\", \"pag_forma\": \"DIN\", \"header_ingresso\": \"Ingresso\","
                + "\"footer_ingresso\": \"Boa festa!\", \"abada\": \"N\", \"emite_nota\": \"S\", \"tipo_nota\": \"V\", \"qrcode_nota\": \"S\","
                + "\"invoice\": {\"numero\": \"123\", \"serie\": \"1\", \"chave\": \"29251212345678000190650010000001231000001230\","
                + "\"cpf\": \"\", \"dados_l1\": \"Emitente\", \"dados_l2\": \"Endereço\", \"dados_l3\": \"Total R$ 55,00\","
                + "\"dados_l5\": \"" + INVOICE_QR + "\", \"protocolo\": \"129250000000001\"}}]}");

        // Threads alive before printing are recorded so that only new ones are awaited.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        PrinterHandler.print(activity, tickets, "TRN-42", null, false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins only new threads with Java's default "Thread-" names, up to 20 seconds each; a
            // thread given another name is not waited for.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
        // Lets the main looper run what the print threads posted, such as a toast, before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no print error toast", ShadowToast.getTextOfLatestToast());
    }
}
