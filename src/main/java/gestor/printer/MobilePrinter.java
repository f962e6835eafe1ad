/*
 * Common contract for the Bluetooth and bound-service printers: call init with an activity before
 * printing and close afterwards. Every call except isConnected reports failures as
 * PrinterException.
 */
package gestor.printer;

import android.app.Activity;
import android.graphics.Bitmap;

public interface MobilePrinter {

    void init(Activity activity) throws PrinterException;

    void close() throws PrinterException;

    boolean isConnected();

    void printEnd() throws PrinterException;

    void printText(String msg, int font_len, boolean bold, boolean line_wrap) throws PrinterException;

    void printImage(Bitmap image) throws PrinterException;

    void printQrCode(String content, int size) throws PrinterException;

    void printEAN13Code(String content, int size, int height) throws PrinterException;

    void skipLine(int lines) throws PrinterException;

}
