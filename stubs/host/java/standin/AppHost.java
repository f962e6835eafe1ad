/*
 * The host part of the start (not a test; run it alone with the README's start command): Robolectric
 * stands in for the Android device. It starts the back-office stand-in on the settings' port,
 * registers the device stand-ins (SUNMI printer service, PlugPag service, a paired Bluetooth
 * printer), launches the sign-in activity and, given -Dpassword=..., types it, signs in, opens the
 * MainActivity that the sign-in started and prints the rows the event list shows.
 */
package standin;


import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import entretickets.pos.R;
import gestor.activity.LoginActivity;
import gestor.activity.MainActivity;
import standin.backoffice.BackOfficeServer;
import standin.bluetooth.BluetoothPrinter;
import standin.plugpag.PlugPagServiceStandIn;
import standin.sunmi.SunmiPrinterService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BackOfficeServer server = BackOfficeServer.start(URI.create(app.getString(R.string.backoffice_url)).getPort());
        try {
            SunmiPrinterService.register(app);
            PlugPagServiceStandIn.register(app);
            BluetoothPrinter.setUp();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    System.getProperty("device", "standin-device-0001"));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("Sign-in screen shown (device " + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + ").");
            String password = System.getProperty("password");
            if (password == null || password.isEmpty()) {
                System.out.println("Give -Dpassword=... to sign in.");
                return;
            }
            EditText field = (EditText) login.findViewById(R.id.password);
            field.setText(password);
            login.findViewById(R.id.sign_in_button).performClick();
            Intent started = null;
            long end = System.currentTimeMillis() + 15000;
            while (started == null && field.getError() == null && ShadowToast.getLatestToast() == null
                    && System.currentTimeMillis() < end) {
                settle();
                started = shadowOf(login).getNextStartedActivity();
            }
            if (started == null) {
                System.out.println("Not signed in: " + (field.getError() != null ? field.getError() : ShadowToast.getTextOfLatestToast()));
                return;
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            ListView events = (ListView) main.findViewById(R.id.events);
            while (events.getAdapter() == null && System.currentTimeMillis() < end) {
                settle();
            }
            System.out.println("Signed in as " + ((TextView) main.findViewById(R.id.nav_view).getRootView()
                    .findViewById(R.id.txtLoggedUser)).getText() + ". Events:");
            for (int i = 0; events.getAdapter() != null && i < events.getAdapter().getCount(); i++) {
                View row = events.getAdapter().getView(i, null, events);
                System.out.println("  " + text(row, R.id.eventName) + " | " + text(row, R.id.eventDate) + " | "
                        + text(row, R.id.eventLocation) + " | " + text(row, R.id.qtdIng) + " | " + text(row, R.id.saleValue));
            }
        } finally {
            server.stop();
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
