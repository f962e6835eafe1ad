package gestor.printer.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * ESC/POS command bytes for the Bluetooth printer and for the raw data sent to the SUNMI printer.
 */
public class PrinterBytesUtil {

    /** ESC E 1: emphasized (bold) on. */
    public static final byte[] ESC_ACTIVATE_BOLD = {0x1B, 0x45, 0x01};

    /** ESC E 0: emphasized (bold) off. */
    public static final byte[] ESC_CANCEL_BOLD = {0x1B, 0x45, 0x00};

    /**
     * Byte capacity of each QR version 1 to 40 at error correction level M, the level set below.
     */
    private static final int[] QR_BYTE_CAPACITY_M = {
            14, 26, 42, 62, 84, 106, 122, 152, 180, 213, 251, 287, 331, 362, 412, 450, 504, 560, 624, 666,
            711, 779, 857, 911, 997, 1059, 1125, 1190, 1264, 1370, 1452, 1538, 1628, 1722, 1809, 1911, 1989,
            2099, 2213, 2331};

    /**
     * ESC a n. The alignment is 1 for left, 2 for centre and 3 for right, so BTPrinter's default of
     * 2 centres every piece, as SUNMIPrinter does with setAlignment(1).
     */
    public static byte[] getAlignment(int alignment) {
        return new byte[]{0x1B, 0x61, (byte) (alignment - 1)};
    }

    /**
     * GS ( k commands that select model 2, set the module size, set error correction M, store the
     * content and print it. size is the width in dots the code may take: the module size is the
     * largest (1 to 16) that fits the smallest version holding the content.
     */
    public static byte[] getQRCodeByte(String content, int size) {
        byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);

        int version = 1;
        while (version < QR_BYTE_CAPACITY_M.length && QR_BYTE_CAPACITY_M[version - 1] < data.length) {
            version++;
        }
        int modules = 17 + 4 * version;
        int moduleSize = Math.max(1, Math.min(16, size / modules));

        int storeLength = data.length + 3;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) moduleSize}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31}, 0, 8);
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (storeLength % 256), (byte) (storeLength / 256), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        return out.toByteArray();
    }

    /**
     * GS h (bar height in dots), GS w (module width) and GS k 67 with the digits, check digit
     * included when given. width is the width in dots the 95 modules of an EAN-13 may take, so the
     * module width is width / 95 within the printer's range of 2 to 6.
     */
    public static byte[] getEAN13CodeByte(String content, int width, int height) {
        byte[] data = content.getBytes(StandardCharsets.US_ASCII);
        int moduleWidth = Math.max(2, Math.min(6, width / 95));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x68, (byte) height}, 0, 3);
        out.write(new byte[]{0x1D, 0x77, (byte) moduleWidth}, 0, 3);
        out.write(new byte[]{0x1D, 0x6B, 0x43, (byte) data.length}, 0, 4);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
