/*
 * Shows a seat map for the chosen ticket types in a WebView and turns the map page's reply into
 * held seats. The constructor sums the ticket quantities and picks a map id and map style, then
 * builds the view, which loads a server page with those values as query parameters. Pressing
 * confirm runs the page's send_map() script. The answer does not come back as the script's return
 * value but as a console message, which is parsed as a Seat. On success the seats are stored in
 * Constants and on the mapped tickets, the activity checks whether a CPF is needed, and the dialog
 * closes; on failure a snackbar shows the error, and a separate loading dialog covers the wait in
 * between.
 */
package gestor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.handler.WebViewHandler;
import gestor.model.Seat;
import gestor.model.TicketType;
import gestor.utils.Constants;

import java.util.ArrayList;

public class MapDialog extends Dialog{

    /**
     * Loading dialog created by loadScreen and closed by endLoadScreen; it stays null until the
     * first confirm on a loaded map.
     */
    private Dialog dialog;

    //CONTEXTS
    private MainActivity mainActivity;


    //DATA
    private ArrayList<TicketType> tickets;

    //IDs
    private int eventID;
    /**
     * Overwritten for each ticket, so the map id of the last ticket in the list is the one
     * requested.
     */
    private int mapID;

    /**
     * Sum of the quantities of all tickets, sent as tot_ing; for example, tickets with quantities
     * 2 and 3 give 5.
     */
    private int seatTotal;

    //VIEWS
    private WebView mapWebView;
    private ProgressBar spinner;
    private View mapView;
    private Button confirmBt;

    //CONTROL
    private Boolean mapLoaded = false;

    /**
     * Becomes true when any ticket returns "S" from getImgRealAtivo, which switches the request to
     * the image map page.
     */
    private boolean realMap = false;

    public MapDialog(@NonNull MainActivity context, @StyleRes int themeResId, ArrayList<TicketType> tickets, int eventID) {
        super(context, themeResId);
        mainActivity = context;
        this.tickets = tickets;
        this.eventID = eventID;
        for (TicketType ticket: tickets) {
            this.seatTotal += ticket.getQuantidade();
            this.mapID = ticket.getMapa_id();
            if(ticket.getImgRealAtivo().equals("S"))
                this.realMap = true;
        }

        // Must run after the loop, because prepareWebView builds the map URL from mapID, eventID
        // and seatTotal.
        createView();
    }

    private void createView(){
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mapView = getLayoutInflater().inflate(R.layout.dialog_map, null);
        // Taps outside do not close the map, so leaving goes through the back button or a
        // successful selection.
        setCanceledOnTouchOutside(false);
        confirmBt = (Button) mapView.findViewById(R.id.confirmBt);
        Button backBt = (Button) mapView.findViewById(R.id.backBt);
        spinner = (ProgressBar) mapView.findViewById(R.id.progressBar1);
        mapWebView = (WebView) mapView.findViewById(R.id.mapWebView);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectMap();
            }
        });
        backBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
        prepareWebView();
        setContentView(mapView);
    }

    /**
     * Configura o webView e carrega o mapa
     */
    private void prepareWebView() {

        // Needed both by the map page itself and by the later evaluateJavascript call in
        // selectMap.
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The WebView is hidden only during the first load, so pages loaded after
                // mapLoaded is set stay visible while loading.
                if (!mapLoaded) {
                    view.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Any finished page reveals the view and sets mapLoaded, which is what lets
                // selectMap send the request.
                spinner.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                mapLoaded = true;
                super.onPageFinished(view, url);
            }
        });
        mapWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("Alert!")
                        .setMessage(message)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                // The JS alert is confirmed at once, so the page's script goes on without waiting
                // for the user to close the native dialog.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console line from the page is treated as a possible reply; if building the
                // handler throws, the exception is only printed and the finally block still runs.
                System.out.println("Console: " + consoleMessage.message());
                try {
                    WebViewHandler<Seat> webViewHandler = new WebViewHandler<>(consoleMessage.message(), Seat.class);
                    if (webViewHandler.isSucceded()) {
                        Seat seat = webViewHandler.getTrueObject();
                        // Publishes the selected seat ids in the static Constants field.
                        Constants.SELECTED_SEATS = seat.getAssentos_selecionados().getId_assento();
                        // The confirm screen names the held seats on each ticket that has a map.
                        for (TicketType ticket : tickets) {
                            // Tickets with map id 0 have no seat map and keep their seats
                            // unchanged.
                            if (ticket.getMapa_id() != 0)
                                ticket.setAssentos(seat);
                        }
                        mainActivity.checkCPFNeed();
                        dismiss();
                    } else {
                        // The snackbar stays until the user taps Dispensar, and the map dialog
                        // stays open so the user can change the selection and confirm again.
                        Snackbar snackBar = Snackbar.make(mapView, webViewHandler.getErrorMessage(), Snackbar.LENGTH_INDEFINITE);
                        snackBar.setAction("Dispensar", new View.OnClickListener() {
                            public void onClick(View v) {
                                snackBar.dismiss();
                            }
                        });
                        snackBar.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                } finally {
                    // Runs after success, failure or exception, so the loading dialog closes and
                    // confirm is enabled again for any console message; before any confirm it does
                    // nothing.
                    endLoadScreen();
                }
                // Returning true marks the console message as handled.
                return true;
            }
        });

        String fileName = (realMap)?"mapa_img_app.php":"form_mapa_app.php";
        // For example, mapID 7, eventID 12 and seatTotal 5 with realMap false give MAP_IP followed
        // by form_mapa_app.php?map_id=7&eve_cod=12&tot_ing=5.
        String requestMap = Constants.MAP_IP+fileName+"?map_id="+mapID+"&eve_cod="+eventID+"&tot_ing="+seatTotal;
        System.out.println(requestMap);
        try {
            mapWebView.loadUrl(requestMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Solicita ao mapa o envio dos assentos selecionados
     */
    synchronized public void selectMap() {
        // Confirm is disabled first so repeat taps do nothing while a reply is pending;
        // endLoadScreen enables it again.
        confirmBt.setClickable(false);
        // Before the page has finished loading, confirm is enabled again and the user is asked to
        // wait.
        if (mapLoaded) {
            loadScreen();
            final String function = "send_map();";
            // The returned value is only logged; the seat data arrives through onConsoleMessage.
            mapWebView.evaluateJavascript(function, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    System.out.println("Retorno da chamada: " + s);
                }
            });

        }
        else {
            confirmBt.setClickable(true);
            Snackbar.make(mapView, "Aguarde enquanto o mapa carrega...", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the map without changing the tickets or Constants.SELECTED_SEATS.
     */
    public void back() {
        dismiss();
    }

    public void endLoadScreen(){
        // dialog is null until loadScreen has run, for example when the page logs to the console
        // before any confirm.
        if(dialog!=null) {
            confirmBt.setClickable(true);
            dialog.dismiss();
        }
    }

    private void loadScreen(){
        // A new loading dialog is built on each confirm; it cannot be cancelled, so it stays until
        // endLoadScreen closes it.
        dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_default_action_task);
        TextView dialogTitle = ((TextView)dialog.findViewById(R.id.dialog_default_action_task_text));
        dialogTitle.setText("Carregando o mapa...");
        dialog.setCancelable(false);
        dialog.show();
    }
}
