/*
 * Checks the building blocks the print jobs use: the EAN-13 check digit from Parse, the QR command
 * sequence and its module size, the raster image bytes from PrintPic and the alignment command,
 * each against exact bytes or strings.
 */
package gestor.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gestor.printer.utils.PrintPic;
import gestor.printer.utils.PrinterBytesUtil;
import gestor.utils.Parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The code and command rules the printing jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EscPosRulesTest {

    @Test
    public void ean13CheckDigit() {
        // Weights 1 and 3 from the left give 5 + 27 + 0 + 3 + 2 + 9 + 4 + 3 + 2 + 9 + 4 + 15 = 83
        // for 590123412345, so the check digit is 10 - 3 = 7.
        assertEquals("5901234123457", Parse.parseEANCode("590123412345"));
        // a sum that is a multiple of 10 gives 0, not 10
        assertEquals("7891000000090", Parse.parseEANCode("789100000009"));
    }

    @Test
    public void qrCodeLayout() {
        // 300 bytes need version 13 (69 modules): 270 / 69 = 3; store length 303 = 0x2F + 1 * 256
        byte[] longCode = PrinterBytesUtil.getQRCodeByte(new String(new char[300]).replace('\0', 'x'), 270);
        // The 25 bytes before the store are the model command (9 bytes), then module size and
        // error level (8 each), so offset 16 is the module size byte.
        assertEquals(3, longCode[16]);
        assertArrayEquals(bytes(0x1D, 0x28, 0x6B, 0x2F, 1, 0x31, 0x50, 0x30), java.util.Arrays.copyOfRange(longCode, 25, 33));
        // The 8 trailing bytes are the QR print command.
        assertEquals(25 + 8 + 300 + 8, longCode.length);
    }

    @Test
    public void rasterImageBits() {
        Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(9, 0, Color.BLACK);
        image.setPixel(1, 1, Color.LTGRAY);       // light: blank
        image.setPixel(2, 1, Color.TRANSPARENT);  // transparent: blank
        image.setPixel(3, 1, Color.DKGRAY);       // dark: printed
        // Row 0 sets pixels 0 and 9: 0x80 in its first byte and 0x40 in its second, pixel 9 being
        // the second bit of pixels 8 to 15. Row 1 prints only pixel 3: 0x10. After GS v 0 come
        // mode 0, 2 bytes per row and 2 rows, low byte first.
        PrintPic.getInstance().init(image);

        // 10 pixels a row take 2 bytes, leftmost pixel in the high bit
        assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0x80, 0x40, 0x10, 0x00), PrintPic.getInstance().printDraw());
    }

    @Test
    public void alignmentIsOneBased() {
        // Positions count from 1 while the ESC a byte counts from 0: 1 gives 0 (left) and 3 gives
        // 2 (right).
        assertArrayEquals(bytes(0x1B, 0x61, 0), PrinterBytesUtil.getAlignment(1));
        assertArrayEquals(bytes(0x1B, 0x61, 2), PrinterBytesUtil.getAlignment(3));
    }

    /**
     * Takes ints so bytes above 0x7F can be written in hex; the cast keeps the low eight bits.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
