/*
 * Fetches the ticket types on sale for one event sector at this point of sale and fills the
 * tickets list view with them. execute first requests the ticket list. It then requests the table
 * layout for each ticket flagged as a table ticket, keeping both replies in fields. onPostExecute
 * reads the returned code (ok, error or error2) with those fields to either set a
 * TicketListAdapter or toast the matching server message.
 */
package gestor.assynctask;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.listadapter.TicketListAdapter;
import gestor.model.Sector;
import gestor.model.TableConfig;
import gestor.model.TicketType;
import gestor.utils.Constants;
import gestor.utils.Parse;

import java.util.ArrayList;

public class AssyncTicketList implements IBackgroudActionTask {

    /**
     * Text shown in the default progress dialog while the lookup runs.
     */
    private final String ACTION_TASK_NAME = "Recuperando tipos de ingressos....\n Por favor, aguarde!";
    private Activity activity;
    private int listViewId;
    private int eventId;
    private Sector sector;
    /**
     * Last replies, kept so onPostExecute can show the server message of whichever call failed.
     */
    private HttpResponse ticketListReponse, tableListResponse;
    /**
     * Filled only by a successful execute; the adapter reads it in onPostExecute.
     */
    private ArrayList<TicketType> tickets = null;
    private Parse parser = new Parse();

    public AssyncTicketList(Activity activity, int listViewId,
                            int eventId, Sector sector) {
        super();
        this.activity = activity;
        this.listViewId = listViewId;
        this.eventId = eventId;
        this.sector = sector;
    }

    @Override
    public String onPreExecute() {
        return "";
    }

    @Override
    public String execute(String result) {
        try {
            ConnectionURL urlConnection = new ConnectionURL();
            ticketListReponse = urlConnection.getMethod(URL.ticketListURL(eventId,
                    sector.getGru_id(), Constants.loggedPos.getPdv_id()));
            // Success is found by a plain text match on the body, so only a reply with exactly
            // this spacing counts.
            if (ticketListReponse.getMesage().contains("\"statusId\": \"00\"")) {
                tickets = parser.parseTicketList(ticketListReponse.getMesage());
                for (TicketType ticket : tickets) {
                    //searching for tables
                    if (ticket.getMesa().equals("S")) {
                        // Tables are fetched one ticket at a time on the same connection object;
                        // the first failing reply stops the loop with error2 and leaves later
                        // tickets without tables.
                        tableListResponse = urlConnection.getMethod(URL.tableListURL(eventId, ticket.getLot_cod(),
                                ticket.getAssento_parcial()));
                        if (tableListResponse.getMesage().contains("\"statusId\": \"00\"")) {
                            ArrayList<TableConfig> tables = parser.parseTableList(tableListResponse.getMesage());
                            // With partial seating, each table recomputes its free amount before
                            // it is attached to the ticket.
                            if (ticket.getAssento_parcial().equals("S")) {
                                for(TableConfig config : tables) {
                                    config.updateFreeAmount();
                                }
                            }
                            ticket.setTables(tables);
                        }else {
                            return "error2";
                        }
                    }
                }
                return "ok";
            }else {
                return "error";
            }
        }catch(Exception e) {
            // Any exception, parsing ones included, ends in the generic error code. Its toast
            // shows the connection message only when no ticket list reply was stored.
            e.printStackTrace();
        }
        return "error";
    }

    @Override
    public void onPostExecute(String result) {
        if (result.equals("ok")) {
            TicketListAdapter adapter = new TicketListAdapter(sector, tickets, activity);
            ((ListView)activity.findViewById(R.id.tickets)).setAdapter(adapter);
        }else if (result.equals("error")) {
            Toast.makeText(activity, ticketListReponse == null ? Constants.CONNECTION_ERROR
                    : Parse.parseMessage(ticketListReponse.getMesage()), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(activity, Parse.parseMessage(tableListResponse.getMesage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public String getTextNameAction() {
        return ACTION_TASK_NAME;
    }
}
