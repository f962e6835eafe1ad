/*
 * Registers the printer service on the application, installs SUNMIPrinter as the global printer,
 * prints the sale from TicketPrint and checks the service's call log for the ticket title, the
 * ticket QR and EAN-13, the sale line and the invoice part. Each check matches consecutive log
 * lines, so their order and the feeds between them count too.
 */
package gestor.printer;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gestor.utils.Constants;
import standin.sunmi.SunmiPrinterService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sale's ticket and invoice printed on the SUNMI terminal's printer service. */
@RunWith(RobolectricTestRunner.class)
public class SunmiPrintTest {

    @Test
    public void saleTicketReachesThePrinterService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SunmiPrinterService.register(activity.getApplication());
        Constants.PRINTER = SUNMIPrinter.getInstance();
        Constants.PRINTER.init(activity);
        // Runs what init posted to the main looper before printing starts.
        shadowOf(Looper.getMainLooper()).idle();

        TicketPrint.printSale(activity);

        String log = SunmiPrinterService.log();
        assertTrue(log, log.contains("TEXT center bold 33: Festival de Verão\nFEED 2\n"));
        // The EAN13 digits are CODE plus its check digit 1.
        assertTrue(log, log.contains("QR center module 9 level 30: " + TicketPrint.CODE + "\nFEED 1\n"
                + "EAN13 center height 80 width 2: 4006381333931\nFEED 1\n"));
        // TRN-42 is the id that TicketPrint passes to PrinterHandler.print.
        assertTrue(log, log.contains("TEXT center bold 22: 10/12/2025 14:30  TRN:TRN-42\n"));
        assertTrue(log, log.contains("TEXT center bold 33: VIA DO PDV\n"));
        assertTrue(log, log.contains("TEXT center 22: Consulta via QR code\nFEED 1\n"
                + "QR center module 9 level 30: " + TicketPrint.INVOICE_QR + "\n"));
        Constants.PRINTER.close();
    }
}
