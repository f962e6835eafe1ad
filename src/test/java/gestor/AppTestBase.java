/*
 * Base for Robolectric tests that run the app against a local BackOfficeServer. Before each test
 * it clears the static state in Constants, fixes the device id and starts the server on the port
 * of the app's back-office URL, and it stops the server afterwards. signIn types a password on
 * LoginActivity, polls for the intent that sign-in starts and builds MainActivity from it.
 * waitUntil and idle let replies from background threads reach the main looper.
 */
package gestor;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import entretickets.pos.R;
import gestor.activity.LoginActivity;
import gestor.activity.MainActivity;
import gestor.clients.EntreTicket;
import gestor.utils.Constants;
import standin.backoffice.BackOfficeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it starts: the back-office stand-in on the settings' port, this device's id,
 * the sign-in screen, and MainActivity once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String DEVICE_ID = "standin-device-0001";

    protected BackOfficeServer server;

    @Before
    public void startBackOffice() throws Exception {
        // Constants fields are static and outlive a test, so each test restarts with a new client
        // and with no signed-in POS, seats or printer.
        Constants.client = new EntreTicket();
        Constants.loggedPos = null;
        Constants.SELECTED_SEATS = null;
        Constants.PRINTER = null;
        android.content.Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        server = BackOfficeServer.start(port());
    }

    @After
    public void stopBackOffice() {
        if (server != null) {
            server.stop();
        }
    }

    protected static int port() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.backoffice_url);
        // URI.getPort gives -1 when the URL names no port, so the resource must carry an explicit
        // one.
        return java.net.URI.create(url).getPort();
    }

    /** The sign-in screen with the password typed and sent. */
    protected LoginActivity typePassword(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /** Signs in with the password and opens the MainActivity that the sign-in started. */
    protected MainActivity signIn(String password) {
        final LoginActivity login = typePassword(password);
        final Intent[] started = new Intent[1];
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each call takes the next started intent off the queue, so the loop keeps the
                // first one the sign-in starts.
                started[0] = shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // Built from that intent so MainActivity sees whatever extras the sign-in put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background tasks answer, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Polls for up to 15 seconds: idle first so posted results run, then check, then sleep 20
        // ms so background threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }
}
