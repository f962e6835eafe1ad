/*
 * Sets up the paired BluetoothPrinter, makes BTPrinter the global printer, prints the sale from
 * TicketPrint and decodes the written bytes into one readable string per ESC/POS command. The
 * decoder accepts only line feeds, alignment, raster images, QR commands and EAN-13 commands, so a
 * text byte anywhere fails the test and all printed text has to travel inside raster images. The
 * checks then look for the ticket's QR and barcode, the invoice QR and a centering command before
 * each graphic.
 */
package gestor.printer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import gestor.utils.Constants;
import standin.bluetooth.BluetoothPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** A sale's ticket and invoice printed on the paired Bluetooth printer as ESC/POS bytes. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

    @Test
    public void saleTicketIsSentAsEscPos() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Called before init, which is then expected to find the printer connected.
        BluetoothPrinter.setUp();
        // Constants.PRINTER is static, so the printer installed here stays for later tests in the
        // same JVM.
        Constants.PRINTER = BTPrinter.getInstance();
        Constants.PRINTER.init(activity);
        assertTrue(Constants.PRINTER.isConnected());

        TicketPrint.printSale(activity);
        // The written bytes are read only after close.
        Constants.PRINTER.close();

        List<String> commands = commands(BluetoothPrinter.written());
        String all = String.join("\n", commands);
        // The EAN-13 data is CODE plus its check digit: weights 1 and 3 from the left give 89 for
        // 400638133393, and (10 - 9) % 10 = 1. "align 1" is the raw ESC a byte 1, which centers.
        assertTrue(all, all.contains("align 1\nQR model 2\nQR module 12\nQR level M\nQR store " + TicketPrint.CODE
                + "\nQR print\nalign 1\nEAN-13 height 80 module 3: 4006381333931\n"));
        assertTrue(all, all.contains("QR store " + TicketPrint.INVOICE_QR + "\n"));
        assertTrue(all, all.contains("\nLF\n"));
        assertTrue(all, all.startsWith("align 1\nimage "));
        // Each image, QR block (from its model command) and barcode must directly follow a
        // centering command; the startsWith check above makes the first command an alignment, so i
        // - 1 is not negative for a graphic.
        for (int i = 0; i < commands.size(); i++) {
            String c = commands.get(i);
            if (c.startsWith("image") || c.equals("QR model 2") || c.startsWith("EAN-13")) {
                assertEquals("before " + c, "align 1", commands.get(i - 1));
            }
        }
    }

    /** Reads the stream as ESC/POS commands; any byte outside a known command fails. */
    private static List<String> commands(byte[] b) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < b.length) {
            if (b[i] == 0x0A) {
                out.add("LF");
                i += 1;
            } else if (b[i] == 0x1B && b[i + 1] == 0x61) {
                out.add("align " + b[i + 2]);
                i += 3;
            } else if (b[i] == 0x1D && b[i + 1] == 0x76 && b[i + 2] == 0x30) {
                int w = u(b[i + 4]) + 256 * u(b[i + 5]);
                int h = u(b[i + 6]) + 256 * u(b[i + 7]);
                out.add("image " + w + "x" + h);
                i += 8 + w * h;
            } else if (b[i] == 0x1D && b[i + 1] == 0x28 && b[i + 2] == 0x6B && b[i + 5] == 0x31) {
                int len = u(b[i + 3]) + 256 * u(b[i + 4]);
                switch (b[i + 6]) {
                    case 0x41: out.add("QR model " + (b[i + 7] - 0x30)); break;
                    case 0x43: out.add("QR module " + b[i + 7]); break;
                    // Level bytes '0' to '3' index "LMQH".
                    case 0x45: out.add("QR level " + "LMQH".charAt(b[i + 7] - 0x30)); break;
                    // A store command's length includes cn, fn and m, so its data is len - 3 bytes
                    // starting at i + 8.
                    case 0x50: out.add("QR store " + new String(b, i + 8, len - 3, StandardCharsets.ISO_8859_1)); break;
                    case 0x51: out.add("QR print"); break;
                    default: fail("QR function " + b[i + 6]);
                }
                i += 5 + len;
            } else if (b[i] == 0x1D && b[i + 1] == 0x68 && b[i + 3] == 0x1D && b[i + 4] == 0x77
                    && b[i + 6] == 0x1D && b[i + 7] == 0x6B && b[i + 8] == 67) {
                out.add("EAN-13 height " + u(b[i + 2]) + " module " + b[i + 5] + ": "
                        + new String(b, i + 10, b[i + 9], StandardCharsets.US_ASCII));
                i += 10 + b[i + 9];
            } else {
                fail("unknown byte " + b[i] + " at " + i + " after " + out.subList(Math.max(0, out.size() - 3), out.size()));
            }
        }
        return out;
    }

    /**
     * Java bytes are signed, so without the mask a size byte of 0x80 would read as -128.
     */
    private static int u(byte b) {
        return b & 0xFF;
    }
}
