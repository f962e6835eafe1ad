/*
 * Prints through a printer service in another package, bound by explicit package and action. init
 * returns at once, and the binder arrives later in connService, which sets woyouService. Every
 * print call first checks that field; while it is null, the call shows a toast and returns without
 * printing. close unbinds and clears the state, and remote failures are rethrown as
 * PrinterException.
 */
package gestor.printer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.printer.utils.PrinterBytesUtil;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SUNMIPrinter implements MobilePrinter {

    private static SUNMIPrinter mSUNMIPrinter = new SUNMIPrinter();

    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private Context context;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or close; isConnected
     * reports exactly this.
     */
    private IWoyouService woyouService;
    /**
     * True once bindService has accepted the request, even before the service connects.
     */
    private boolean bound;

    public static SUNMIPrinter getInstance() {
        return mSUNMIPrinter;
    }

    private SUNMIPrinter() {
    }

    @Override
    public boolean isConnected() {
        return woyouService != null;
    }

    /**
     * Starts the service and then binds with BIND_AUTO_CREATE, without waiting. Called on the main
     * thread, isConnected is still false when this returns, so print calls made right away only
     * toast.
     */
    @Override
    public void init(Activity activity) throws PrinterException {
        context = activity.getApplicationContext();
        Intent intent =new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        activity.getApplicationContext().startService(intent);
        bound = activity.getApplicationContext().bindService(intent,connService, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void close() throws PrinterException {
        // Without a binding there is nothing to unbind, and unbinding anyway would throw. A binding
        // that is not connected yet, or whose service went away, is unbound all the same.
        if (!bound) {
            return;
        }

        context.getApplicationContext().unbindService(connService);
        bound = false;
        // Cleared here because unbinding does not trigger onServiceDisconnected.
        woyouService = null;
    }

    @Override

    public void printEnd() throws PrinterException
    {
        this.skipLine(2);
        this.printText("--", 25, true, false);
        this.skipLine(1);
        this.printText(".", 25, true, false);
        this.skipLine(1);
    }

    @Override
    public void printText(String  text, int font_len, boolean bold, boolean line_wrap) throws PrinterException {

        System.out.println("Tentando imprimir: " + text );

        // Before the connection arrives or after it drops, output is discarded with a toast rather
        // than an exception.
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            woyouService.setAlignment(1,null);
            if(bold)
              woyouService.sendRAWData(PrinterBytesUtil.ESC_ACTIVATE_BOLD, null);
            else
              woyouService.sendRAWData(PrinterBytesUtil.ESC_CANCEL_BOLD, null);
            woyouService.printTextWithFont(text, null, font_len, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void printImage(Bitmap bitmap) throws PrinterException   {
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            woyouService.setAlignment(1,null);
            woyouService.printBitmap(bitmap, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void printQrCode(String content, int size) throws PrinterException {
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            woyouService.setAlignment(1,null);
            // The size goes through unscaled, unlike the Bluetooth printer, with a fixed 30 as the
            // third argument.
            woyouService.printQRCode(content,size,30, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PrinterException(e.getMessage());
        }
    }

    @Override
    public void printEAN13Code(String content, int size, int height) throws PrinterException {
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Unlike the other print calls, this one sets no alignment first.
            woyouService.printBarCode(content, 2, height, size, 0, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PrinterException(e.getMessage());
        }
    }

    /**
     * The count goes straight to lineWrap, so skipLine(2) asks for two feeds, while the Bluetooth
     * skipLine(2) writes one newline.
     */
    @Override
    public void skipLine(int lines) throws PrinterException
    {
        if (woyouService == null) {
            Toast.makeText(context, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            woyouService.lineWrap(lines,null);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PrinterException(e.getMessage());
        }
    }

    /**
     * These callbacks only replace woyouService, so print calls begin working whenever a
     * connection is delivered.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };
}
