/*
 * Covers signing in and the event list that follows, using the inherited signIn and typePassword
 * helpers against the test server. A good password must fill the global Constants.loggedPos, and a
 * refused or failed login must leave it null. The event list and login errors arrive
 * asynchronously, so each test polls with waitUntil before asserting. The refresh test calls the
 * swipe listener directly and checks that both the logged POS and the list adapter are replaced by
 * new objects.
 */
package gestor.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import android.support.v4.widget.SwipeRefreshLayout;

import entretickets.pos.R;
import gestor.AppTestBase;
import gestor.model.Event;
import gestor.model.POS;
import gestor.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** Sign in and the event list. */
public class SignInTest extends AppTestBase {

    @Test
    public void goodPasswordOpensTheEventList() {
        // The drawer header's user label must show the name of the POS that sign-in stored in
        // Constants.loggedPos.
        MainActivity main = signIn("1234");
        TextView user = (TextView) ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.txtLoggedUser);
        assertEquals(Constants.loggedPos.getNome(), user.getText().toString());
        final ListView events = (ListView) main.findViewById(R.id.events);
        // The adapter is only set once the events have loaded in the background, so reading it
        // earlier would give null.
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return events.getAdapter() != null;
            }
        });
        // Both the count and the order must match server.eventNames for the logged POS's pdv id;
        // the loop compares row i with name i.
        assertEquals(server.eventNames(Constants.loggedPos.getPdv_id()).size(), events.getAdapter().getCount());
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            assertEquals(server.eventNames(Constants.loggedPos.getPdv_id()).get(i), ((Event) events.getItemAtPosition(i)).getNome());
        }
    }

    @Test
    public void refreshReloadsTerminalAndEvents() throws Exception {
        MainActivity main = signIn("1234");
        final ListView events = (ListView) main.findViewById(R.id.events);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return events.getAdapter() != null;
            }
        });
        // The first adapter and POS are kept so later checks can tell by identity that the refresh
        // replaced them.
        final Object firstList = events.getAdapter();
        POS firstPos = Constants.loggedPos;
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.listLayout);
        // Reads the private mListener field by reflection and calls onRefresh as a swipe would;
        // getDeclaredField throws NoSuchFieldException if the field is not there.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Waits for a different adapter instance rather than a different count, because the same
        // data is reloaded and the counts must stay equal.
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return events.getAdapter() != firstList;
            }
        });
        // assertNotSame requires a new POS object after the refresh, not the same one kept.
        assertNotSame(firstPos, Constants.loggedPos);
        assertEquals(((android.widget.Adapter) firstList).getCount(), events.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        final EditText password = (EditText) typePassword("0000").findViewById(R.id.password);
        // The refusal shows up as the password field's error, which is set only after the server
        // answers.
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return password.getError() != null;
            }
        });
        // The error text must match the server's refusal word for word.
        assertEquals(server.loginRefusal(), password.getError().toString());
        assertNull(Constants.loggedPos);
    }

    @Test
    public void serverDownShowsTheConnectionToast() {
        // Stopping the server first makes the login request fail, which must show the exact
        // connection toast and log nobody in.
        server.stop();
        typePassword("1234");
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowToast.showedToast("Erro de conexão, verifique a conexão com a internet");
            }
        });
        assertNull(Constants.loggedPos);
    }
}
