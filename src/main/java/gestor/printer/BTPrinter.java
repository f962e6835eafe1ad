/*
 * Drives a Bluetooth printer over an RFCOMM serial socket through one shared instance. init finds
 * a paired device via findBt, opens the socket, takes its streams and starts a background reader.
 * Every print call after that writes bytes from PrinterBytesUtil or PrintPic to the output stream,
 * so init must succeed before printing. Text is not sent as characters: printText renders each
 * wrapped line to a bitmap and passes it to printImage.
 */
package gestor.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import gestor.printer.utils.PrintPic;
import gestor.printer.utils.PrinterBytesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BTPrinter implements MobilePrinter {

    /**
     * Created when the class loads, and the constructor is private, so every caller of getInstance
     * shares the connection state held in the fields below.
     */
    private static BTPrinter mBTPrinter = new BTPrinter();

    public static BTPrinter getInstance() {
        return mBTPrinter;
    }

    // android built in classes for bluetooth operations
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    /**
     * Set by findBt and kept after close, so a later init reuses this device without searching
     * again; isConnected reports only whether this is set.
     */
    private BluetoothDevice mmDevice;

    // needed for communication to bluetooth device / network
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;

    /**
     * Stored by init before findBt runs, because findBt uses it for toasts and for the
     * enable-Bluetooth request.
     */
    private Activity activity;

    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile so that a change made by close on the caller's thread is seen by the worker loop.
     */
    volatile boolean stopWorker;


    PrintPic printPic = PrintPic.getInstance();
    private int alignment = 2;

    private BTPrinter() {
    }

    /**
     * Picks the first bonded device whose lower-cased name contains "printer". If none matches,
     * mmDevice stays unchanged and no message is shown; the toast appears only when there are no
     * bonded devices. Exceptions become toasts rather than being thrown, so callers see failure
     * only as a null mmDevice.
     */
    public void findBt() {

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(activity.getApplicationContext(), "Bluetooth not supported!!", Toast.LENGTH_LONG).show();
                return;
            }

            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }

            // This only starts the system dialog and does not wait for its result.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {

                    if(device.getName().toLowerCase().contains("printer")) {
                        mmDevice = device;
                        return;
                    }
                }
            }
            else {
                Toast.makeText(activity, "Nenhuma impressora bt encontrada", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            String errorMessage = e.toString() + "\n" + " InitPrinter " + "\n";
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a thread that reads mmInputStream until stopWorker is set or the thread is
     * interrupted. It must run after init has set mmInputStream.
     */
    void beginListenForData() {
        try {
            // this is the ASCII code for a newline character
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {

                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // Checking available() first keeps the loop out of a blocking read, so
                            // a stopWorker change is seen on the next pass.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == delimiter) {

                                        // Example: the bytes 'O','K',10,'X' leave 'X','K' at the
                                        // start of readBuffer with readBufferPosition at 1.
                                        readBufferPosition = 0;
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When no device is found, this returns without throwing, so callers should check isConnected
     * afterwards. Connection and stream errors are rethrown as PrinterException with their
     * message.
     */
    @Override
    public void init(Activity activity) throws PrinterException {

        this.activity = activity;

        try {

            if( mmDevice == null ) {
                findBt();
            }

            if( mmDevice == null ) {
                return;
            }

            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            try {
                mmSocket.connect();
            } catch (IOException e) {
                // A printer that is off or out of reach leaves no socket open.
                mmSocket.close();
                throw e;
            }

            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            // The reader starts only after mmInputStream is set, because the worker reads it from
            // its first pass.
            beginListenForData();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new PrinterException(ex.getMessage());
        }
    }

    /**
     * stopWorker is set first so the reader loop ends. If a close fails, it is rethrown and the
     * closes after it are skipped.
     */
    @Override
    public void close() throws PrinterException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new PrinterException(ex.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return mmDevice != null;
    }

    /**
     * skipLine(2) writes a single newline, so this sends a newline, then "--", a newline, "..",
     * and a final newline.
     */
    @Override
    public void printEnd() throws PrinterException
    {
        this.skipLine(2);
        this.printText("--", 25, true, false);
        this.skipLine(2);
        this.printText("..", 25, true, false);
        this.skipLine(2);
    }

    /**
     * Each wrapped line is drawn at text size font_len minus 2 (25 gives 23). The bitmap is as
     * wide as the line plus a space and as tall as ascent plus descent. Null or empty text prints
     * nothing.
     */
    @Override
    public void printText(final String msg, final int font_len, final boolean bold, final boolean line_wrap) throws PrinterException {

        if (msg == null || msg.isEmpty()) {
            return;
        }

        Paint  mpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mpaint.setTextSize(font_len - 2);
        mpaint.setTextAlign(Paint.Align.LEFT);

        ArrayList<String> brokenText = breakTextInLine(mpaint, msg);

        for (String text_line : brokenText) {

            text_line += " ";

            float baseline = -mpaint.ascent(); // ascent() is negative
            int width = (int) (mpaint.measureText(text_line) + 0.5f); // round
            int height = (int) (baseline + mpaint.descent() + 0.5f);
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(image);
            canvas.drawText(text_line, 0, baseline, mpaint);

            printImage(image);
        }
    }

    /**
     * Wraps greedily one character at a time at 382 pixels. A character starts a new line when the
     * current width plus that character and a space would go past the limit, so words can split.
     * Every line ends with a space.
     */
    private ArrayList<String> breakTextInLine(Paint paint, String text) {

        float max_width = 382;
        String line = "";
        ArrayList<String> lines = new ArrayList<>();

        char[] chars = text.toCharArray();

        for (char c : chars) {
            if ( paint.measureText(line) + paint.measureText(Character.toString(c) + " ") > max_width ) {
                lines.add(line + " ");
                line = Character.toString(c);
            }
            else {
                line += c;
            }
        }

        lines.add(line + " ");
        return lines;
    }

    /**
     * Calls init on the shared PrintPic before printDraw for each bitmap, then writes the
     * alignment command ahead of the raster bytes.
     */
    @Override
    public void printImage(Bitmap image) throws PrinterException    {

        try {
            printPic.init(image);

            mmOutputStream.write(PrinterBytesUtil.getAlignment(alignment));
            mmOutputStream.write(printPic.printDraw());
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new PrinterException(ex.getMessage());
        }
    }

    /**
     * The size is multiplied by 30, so size 2 passes 60.
     */
    @Override
    public void printQrCode(String content, int size) throws PrinterException {

        try {
            mmOutputStream.write( PrinterBytesUtil.getAlignment(alignment) );
            mmOutputStream.write( PrinterBytesUtil.getQRCodeByte(content, 30*size) );
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new PrinterException(ex.getMessage());
        }
    }

    /**
     * The size is multiplied by 150, so size 2 passes 300; height is passed unchanged.
     */
    @Override
    public void printEAN13Code(String content, int size, int height) throws PrinterException {

        try {

            mmOutputStream.write( PrinterBytesUtil.getAlignment(alignment) );
            mmOutputStream.write( PrinterBytesUtil.getEAN13CodeByte(content, 150*size, height) );
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new PrinterException(ex.getMessage());
        }
    }

    /**
     * Writes lines minus 1 newline bytes: skipLine(3) sends two, and a count of 1, 0 or less sends
     * none.
     */
    @Override
    public void skipLine(int lines) throws PrinterException {

        for (int i=0; i < lines - 1; i++) {
            try {
                mmOutputStream.write(10);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw new PrinterException(ex.getMessage());
            }
        }
    }
}
