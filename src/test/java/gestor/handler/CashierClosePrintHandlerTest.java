/*
 * Parses a closing-report answer with three lots and four payments, builds the per-event prints
 * with generateCCPrint and checks each event's groups and the handler's grand totals. Amounts
 * arrive as strings in Brazilian form ("1.320,00" is 1320), and each payment's value has its fee
 * inside, so the expected nets are value minus fee. An event that has payments but no lots gets no
 * print and adds nothing to the totals.
 */
package gestor.handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gestor.model.CashierClosePrint;
import gestor.utils.Parse;

import static org.junit.Assert.assertEquals;

/** The closing report's rules: lots and payment forms grouped by event, net amounts with the fees apart, totals. */
@RunWith(RobolectricTestRunner.class)
public class CashierClosePrintHandlerTest {

    @Test
    public void closingReportGroupsByEventAndKeepsFeesApart() {
        CashierClosePrintHandler handler = new Parse<>().parseCashierHandler("{\"statusId\": \"00\", "
                + "\"LOTES\": [" + lot("Inteira", "Show", 2, "110,00") + "," + lot("Meia", "Teatro", 1, "27,50") + ","
                + lot("VIP", "Show", 1, "1.320,00") + "], "
                + "\"PAGAMENTOS\": [" + payment("Show", "DIN", 2, "110,00", "10,00") + ","
                + payment("Show", "CAR", 1, "1.320,00", "120,00") + "," + payment("Teatro", "DEB", 1, "27,50", "2,50") + ","
                + payment("Sem lotes", "DIN", 3, "60,00", "6,00") + "], \"PERMANENTE\": []}");
        // Called before any getter is read; the assertions below read only what it builds.
        handler.generateCCPrint();

        assertEquals(2, handler.getCcPrint().size());
        // Show's nets: DIN 110 - 10 = 100, CAR (read through getPaymentCRE) 1320 - 120 = 1200;
        // fees 10 + 120 = 130; total 100 + 1200 + 130 = 1430, equal to the gross 110 + 1320;
        // quantities 2 + 1 = 3.
        CashierClosePrint show = print(handler, "Show");
        assertEquals("Inteira", show.getLots().get(0).getLot_nome());
        assertEquals("VIP", show.getLots().get(1).getLot_nome());
        assertEquals(100, show.getPaymentDIN().getValor(), 0);
        assertEquals(1200, show.getPaymentCRE().getValor(), 0);
        // a form the event did not sell counts as nothing
        assertEquals(0, show.getPaymentDEB().getValor(), 0);
        assertEquals(0, show.getPaymentDEB().getQuantidade());
        assertEquals(130, show.getTaxa(), 0);
        assertEquals(1430, show.getTotal(), 0);
        assertEquals(3, show.getTotalAmount());
        CashierClosePrint teatro = print(handler, "Teatro");
        assertEquals(25, teatro.getPaymentDEB().getValor(), 0);
        assertEquals(27.5, teatro.getTotal(), 0);

        // the payments of an event without lots stay out of the totals
        assertEquals(100, handler.getTotalDin(), 0);
        assertEquals(2, handler.getTotalDinAmount());
        assertEquals(1200, handler.getTotalCre(), 0);
        assertEquals(1, handler.getTotalCreAmount());
        assertEquals(25, handler.getTotalDeb(), 0);
        assertEquals(1, handler.getTotalDebAmount());
        // The fees 10 + 120 + 2.5 = 132.5 leave out the 6 of "Sem lotes"; the total is 100 + 1200
        // + 25 + 132.5 = 1457.5 and the quantity 2 + 1 + 1 = 4.
        assertEquals(132.5, handler.getTotalTarifa(), 0);
        assertEquals(1457.5, handler.getTotal(), 0);
        assertEquals(4, handler.getTotalAmount());
    }

    /**
     * Looks a print up by event name; a missing event fails with that name instead of a
     * NullPointerException further on.
     */
    private static CashierClosePrint print(CashierClosePrintHandler handler, String event) {
        for (CashierClosePrint print : handler.getCcPrint()) {
            if (print.getEvent_name().equals(event)) {
                return print;
            }
        }
        throw new AssertionError(event);
    }

    /**
     * Lot and payment JSON take quantity as a number but value and fee as comma-decimal strings,
     * as the answer sends them.
     */
    private static String lot(String name, String event, int quantity, String value) {
        return "{\"lot_nome\": \"" + name + "\", \"nome_evento\": \"" + event + "\", \"quantidade\": " + quantity
                + ", \"valor\": \"" + value + "\"}";
    }

    private static String payment(String event, String forma, int quantity, String value, String fee) {
        return "{\"nome_evento\": \"" + event + "\", \"pag_forma\": \"" + forma + "\", \"quantidade\": " + quantity
                + ", \"valor\": \"" + value + "\", \"taxa\": \"" + fee + "\"}";
    }
}
