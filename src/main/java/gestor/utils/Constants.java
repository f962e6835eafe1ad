/*
 * Holds application-wide mutable state in static fields: the version string, the POS client and
 * printer in use, connection addresses, device and session credentials and the logged-in POS.
 */
package gestor.utils;

import gestor.clients.EntreTicket;
import gestor.clients.POSClient;
import gestor.model.POS;
import gestor.printer.MobilePrinter;

public class Constants {

    public static int[] SELECTED_SEATS;
    public static String VERSION = "1.8.6";
    /**
     * Created once, when the class is first loaded.
     */
    public static POSClient client = new EntreTicket();
    public static MobilePrinter PRINTER = null;

    public static String IP = "";

    public static String MAP_IP = "";

    public static String IMEI = "";

    public static String AUTHORIZATION = "";

    public static POS loggedPos = null;

    public static String PASSWORD = "";

    /** Shown when the back office gives no answer at all. */
    public static final String CONNECTION_ERROR = "Erro de conexão, verifique a conexão com a internet";

}
