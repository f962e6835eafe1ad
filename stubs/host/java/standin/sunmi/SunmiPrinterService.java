/*
 * Stands in for the SUNMI terminal's built-in printer service (package woyou.aidlservice.jiuiv5,
 * action woyou.aidlservice.jiuiv5.IWoyouService). It serves IWoyouService as a bound service and,
 * instead of printing, writes each piece it would print to a text log: text with its alignment,
 * bold state and size, QR codes and EAN-13 barcodes with their content, bitmaps with their size
 * and count of dark pixels, raw bytes it does not interpret, and line feeds. The log is a file
 * (logFile(): the system property standin.sunmi.log, else sunmi-printer.log in java.io.tmpdir),
 * emptied by register and read back by log().
 */
package standin.sunmi;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

import static org.robolectric.Shadows.shadowOf;

public class SunmiPrinterService extends Service {

    public static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    public static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static final String[] ALIGNMENTS = {"left", "center", "right"};

    private final Printer printer = new Printer();

    /**
     * Makes the intent SUNMIPrinter starts and binds reach a fresh instance of this service: the
     * package manager lists it for the action, and bindService hands over its binder. The log is
     * emptied.
     */
    public static void register(Application app) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        ComponentName component = new ComponentName(SERVICE_PACKAGE, SunmiPrinterService.class.getName());

        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(SERVICE_ACTION));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        SunmiPrinterService service = Robolectric.buildService(SunmiPrinterService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));

        logFile().delete();
    }

    public static File logFile() {
        String path = System.getProperty("standin.sunmi.log");
        return path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "sunmi-printer.log");
    }

    /** What has been printed since register, one piece a line. */
    public static synchronized String log() {
        try {
            File file = logFile();
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void write(String line) {
        try (FileWriter out = new FileWriter(logFile(), StandardCharsets.UTF_8, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return printer;
    }

    /** The print head's state: alignment and bold apply to what follows until changed. */
    private static class Printer extends IWoyouService.Stub {
        private int alignment = 0;
        private boolean bold = false;

        private String place() {
            return ALIGNMENTS[alignment];
        }

        @Override
        public void lineWrap(int n, ICallback callback) {
            write("FEED " + n);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) {
            this.alignment = alignment;
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) {
            write("TEXT " + place() + (bold ? " bold " : " ") + Math.round(fontsize) + ": " + text);
        }

        @Override
        public void printQRCode(String data, int modulesize, int errorlevel, ICallback callback) {
            write("QR " + place() + " module " + modulesize + " level " + errorlevel + ": " + data);
        }

        /** Symbology 2 is EAN-13: 12 digits, or 13 whose last is the check digit, else nothing prints. */
        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textposition, ICallback callback) {
            if (symbology != 2) {
                write("BARCODE " + symbology + " " + place() + ": " + data);
                return;
            }
            boolean valid = data.matches("\\d{12,13}");
            if (valid && data.length() == 13) {
                int sum = 0;
                for (int i = 0; i < 12; i++) {
                    sum += (data.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
                }
                valid = (10 - sum % 10) % 10 == data.charAt(12) - '0';
            }
            write((valid ? "EAN13 " : "EAN13 INVALID ") + place() + " height " + height + " width " + width + ": " + data);
        }

        /** A pixel is dark, as the print head inks it, when its luminance is under half and it is opaque. */
        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) {
            int dark = 0;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    if (Color.alpha(c) >= 128 && 299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c) < 128000) {
                        dark++;
                    }
                }
            }
            write("IMAGE " + place() + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " dark " + dark);
        }

        /** ESC E n switches bold; other bytes are logged as hex. */
        @Override
        public void sendRAWData(byte[] data, ICallback callback) {
            StringBuilder other = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0x1B && i + 2 < data.length && data[i + 1] == 0x45) {
                    bold = (data[i + 2] & 1) == 1;
                    i += 2;
                } else {
                    other.append(String.format(" %02x", data[i]));
                }
            }
            if (other.length() > 0) {
                write("RAW" + other);
            }
        }
    }
}
