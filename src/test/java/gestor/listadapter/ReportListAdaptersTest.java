/*
 * Builds each report adapter from a parsed JSON answer, renders rows through getView with a
 * ListView parent on a Robolectric activity and reads their texts back with texts. Each adapter's
 * second row is rendered into the first one's view, so the assertions fail if a recycled row keeps
 * line views from its earlier item. Ticket rows list lots and then a total; payment rows list
 * cash, credit and debit and then a total.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import entretickets.pos.R;
import gestor.utils.Parse;
import gestor.utils.currency.CurrencyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The report rows: a recycled row shows only its own item's lines, the lot quantities summed. */
@RunWith(RobolectricTestRunner.class)
public class ReportListAdaptersTest {

    @Test
    public void recycledReportRowsShowOnlyTheirOwnLines() {
        // The activity gives a themed context to inflate the rows with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);

        ReportTicketListAdapter tickets = new ReportTicketListAdapter(new Parse<>().parseTicketReport("{\"LISTA\": ["
                + "{\"Event\": \"Show\", \"Total\": \"137.50\", \"Lotes\": [{\"Lote\": \"Inteira\", \"Qtd\": \"2\", \"Value\": \"110.00\"},"
                + " {\"Lote\": \"Meia\", \"Qtd\": \"3\", \"Value\": \"27.50\"}]},"
                + "{\"Event\": \"Teatro\", \"Total\": \"0.00\"}]}"), activity, R.id.lvPaymentReport);
        // The total quantity 5 is not in the answer: it is 2 + 3 summed from the lots.
        View row = tickets.getView(0, null, parent);
        assertEquals(Arrays.asList("Show", "Inteira", "2", cash(110), "Meia", "3", cash(27.5), "Total: ", "5", cash(137.5)),
                texts(row));
        // assertSame shows the adapter reuses the view it is given; Teatro has no Lotes, so only
        // its total line may remain in it.
        assertSame(row, tickets.getView(1, row, parent));
        assertEquals(Arrays.asList("Teatro", "Total: ", "0", cash(0)), texts(row));

        ReportPaymentListAdapter payments = new ReportPaymentListAdapter(new Parse<>().parsePaymentReport("{\"FORMAS\": ["
                + "{\"Event\": \"Show\", \"Cash\": \"110.00\", \"Cash_Qtd\": \"2\", \"Credit\": \"27.50\", \"Credit_Qtd\": \"1\","
                + " \"Debit\": \"0.00\", \"Debit_Qtd\": \"0\", \"Total\": \"137.50\", \"Total_Qtd\": \"3\"},"
                + "{\"Event\": \"Teatro\", \"Debit\": \"80.00\", \"Debit_Qtd\": \"1\", \"Total\": \"80.00\", \"Total_Qtd\": \"1\"}]}"),
                activity, R.id.lvPaymentReport);
        // Show sends every form, so even Debit at 0 shows "0" and a formatted zero, unlike a form
        // that is missing.
        row = payments.getView(0, null, parent);
        assertEquals(Arrays.asList("Show", "Dinheiro: ", "2", cash(110), "Crédito: ", "1", cash(27.5), "Débito: ", "0", cash(0),
                "Total: ", "3", cash(137.5)), texts(row));
        // forms missing from the answer show empty
        assertEquals(Arrays.asList("Teatro", "Dinheiro: ", "", "", "Crédito: ", "", "", "Débito: ", "1", cash(80),
                "Total: ", "1", cash(80)), texts(payments.getView(1, row, parent)));
    }

    /**
     * Expected amounts come from the same CurrencyUtil call, so the test does not fix the currency
     * format itself.
     */
    private static String cash(double value) {
        return CurrencyUtil.toCurrency(value, true);
    }

    /** A report row's title, then each line's three columns. */
    public static List<String> texts(View row) {
        // Each child of llReportList must hold all three column ids; a line missing one fails with
        // a NullPointerException.
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        ViewGroup lines = (ViewGroup) row.findViewById(R.id.llReportList);
        for (int i = 0; i < lines.getChildCount(); i++) {
            for (int column : new int[]{R.id.txtColumn1, R.id.txtColumn2, R.id.txtColumn3}) {
                texts.add(((TextView) lines.getChildAt(i).findViewById(column)).getText().toString());
            }
        }
        return texts;
    }
}
