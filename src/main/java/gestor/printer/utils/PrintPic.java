package gestor.printer.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Shared encoder that turns the bitmap given to init into an ESC/POS raster image.
 */
public class PrintPic {

    private static PrintPic mPrintPic = new PrintPic();

    private Bitmap bitmap;

    public static PrintPic getInstance() {
        return mPrintPic;
    }

    private PrintPic() {
    }

    public void init(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * GS v 0 in normal mode: width in bytes and height in dots, then each row left to right, eight
     * pixels a byte with the leftmost in the high bit. A pixel prints when it is mostly opaque and
     * dark, so the coverage of an ALPHA_8 text bitmap and the dark parts of a logo print, while
     * transparent or light pixels stay blank.
     */
    public byte[] printDraw() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;

        byte[] data = new byte[8 + widthBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (widthBytes % 256);
        data[5] = (byte) (widthBytes / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && gray < 128) {
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
