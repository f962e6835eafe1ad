/*
 * Checked exception that carries only a message; both printers wrap their failures in it.
 */
package gestor.printer;

public class PrinterException extends Exception {
    public PrinterException(String errorMessage) {
        super(errorMessage);
    }
}
