/*
 * Checks that each background task shows the connection error once the server stops answering. The
 * test signs in while the server is up to get a real Event, then stops it. It runs each task in
 * turn through ActionProgressDialogTask and waits for a new toast whose text must be
 * Constants.CONNECTION_ERROR. AssyncPaymentList is checked apart from the others: its message must
 * appear as text somewhere in the activity's view tree.
 */
package gestor.assynctask;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import entretickets.pos.R;
import gestor.AppTestBase;
import gestor.activity.MainActivity;
import gestor.background.ActionProgressDialogTask;
import gestor.background.IBackgroudActionTask;
import gestor.model.Client;
import gestor.model.Event;
import gestor.model.Sector;
import gestor.utils.Constants;

import static org.junit.Assert.assertEquals;

/** The tasks behind the screens when the back office gives no answer: each shows the connection message. */
public class ServerDownTest extends AppTestBase {

    @Test
    public void eachTaskShowsTheConnectionMessage() {
        MainActivity main = signIn("1234");
        ListView events = (ListView) main.findViewById(R.id.events);
        waitUntil(() -> events.getAdapter() != null);
        // The first listed event supplies the ids for the sector, ticket and CPF tasks, so the
        // server must list at least one event.
        Event show = (Event) events.getItemAtPosition(0);
        // Stopped only after the event is read, so every request made by the tasks below fails.
        server.stop();

        List<IBackgroudActionTask> tasks = Arrays.asList(
                new AssyncEventList(main, R.id.events, (SwipeRefreshLayout) main.findViewById(R.id.listLayout), null),
                new AssyncSectorList(main, R.id.sectors, show),
                new AssyncTicketList(main, R.id.tickets, show.getEveId(), new Sector("Pista", 1, 10)),
                new AssyncSearchClient(main, "111.444.777-35"),
                new AssyncRegister(main, "529.982.247-25", "João Souza", "joao@example.com", "segredo", "11", "987654321",
                        "Santos", "SP", "1990-02-01"),
                new AssyncValidateCPF(main, show, new ArrayList<>(List.of("111.444.777-35"))),
                new AssyncReportTicketByEvent(main),
                new AssyncReportPaymentByEvent(main));
        for (IBackgroudActionTask task : tasks) {
            // Waiting for the toast count to grow, rather than only reading the latest text, keeps
            // an earlier task's toast from passing for this one.
            int shown = ShadowToast.shownToastCount();
            new ActionProgressDialogTask(null, task).execute();
            waitUntil(() -> ShadowToast.shownToastCount() > shown);
            // The task's simple class name is the assertion message, so a failure names the task
            // that did not show the message.
            assertEquals(task.getClass().getSimpleName(), Constants.CONNECTION_ERROR, ShadowToast.getTextOfLatestToast());
        }

        new ActionProgressDialogTask(null, new AssyncPaymentList(main, new Client(501, "Maria da Silva", "111.444.777-35",
                "maria.silva@example.com"))).execute();
        // findViewsWithText matches views whose text contains the message, ignoring case, anywhere
        // under the decor view.
        waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            main.getWindow().getDecorView().findViewsWithText(found, Constants.CONNECTION_ERROR, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }
}
