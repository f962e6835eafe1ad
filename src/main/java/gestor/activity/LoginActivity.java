package gestor.activity;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.assynctask.AssyncLogin;
import gestor.background.ActionProgressDialogTask;
import gestor.printer.BTPrinter;
import gestor.printer.PrinterException;
import gestor.printer.SUNMIPrinter;
import gestor.utils.Constants;

/**
 * The start: the back office's address, the seat-map address and the key come from the settings
 * resource, the terminal is known by its device id, and the printer is the built-in one on a
 * SUNMI device, else the paired Bluetooth one. The typed password signs in through AssyncLogin.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTheme().applyStyle(Constants.client.getStyle(), true);
        setContentView(R.layout.activity_login);
        Constants.IP = getString(R.string.backoffice_url);
        Constants.MAP_IP = getString(R.string.map_url);
        Constants.AUTHORIZATION = getString(R.string.authorization);
        Constants.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Constants.PRINTER = "SUNMI".equalsIgnoreCase(Build.MANUFACTURER) ? SUNMIPrinter.getInstance() : BTPrinter.getInstance();
        try {
            Constants.PRINTER.init(this);
        } catch (PrinterException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        passwordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.PASSWORD = passwordView.getText().toString();
                new ActionProgressDialogTask(null, new AssyncLogin(LoginActivity.this, passwordView)).execute();
            }
        });
    }
}
