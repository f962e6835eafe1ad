/*
 * Sends a list of CPF numbers for one event to the server for validation and, on success, moves
 * the main screen on to confirmation. execute makes a single GET request and reduces the reply to
 * ok or erro, keeping the reply in validateResponse for the error toast. onPostExecute hands the
 * list to MainActivity only after the server accepted it.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.connection.URL;
import gestor.model.Event;
import gestor.utils.Constants;
import gestor.utils.Parse;

import java.util.ArrayList;

public class AssyncValidateCPF implements IBackgroudActionTask {

    private final String ACTION_TASK_NAME = "Validando CPFs...";
    private MainActivity mainActivity;
    /**
     * Stays null when the request throws, which tells onPostExecute to show the connection error
     * instead of a server message.
     */
    private HttpResponse validateResponse = null;
    private ArrayList<String> cpfs;
    private Event event;

    public AssyncValidateCPF(MainActivity mainActivity, Event event, ArrayList<String> cpfs) {
        super();
        this.mainActivity = mainActivity;
        this.cpfs = cpfs;
        this.event = event;
    }

    @Override
    public String onPreExecute() {
        // Nothing is prepared before the request; execute ignores the value passed to it.
        return null;
    }

    @Override
    public String execute(String result) {
        try {
            ConnectionURL urlConnection = new ConnectionURL();
            validateResponse = urlConnection
                    .getMethod(URL.validateCpfURL(
                            event.getEveId(), cpfs));
            // A reply counts as accepted only if its body contains this exact statusId text.
            if (validateResponse.getMesage().contains("\"statusId\": \"00\"")) {
                return "ok";
            } else {
                return "erro";
            }
        } catch (ConnectionException e) {
            // A connection failure gives the same erro code as a rejected reply; onPostExecute
            // tells them apart by whether validateResponse is set.
            e.printStackTrace();
            return "erro";
        }
    }

    @Override
    public void onPostExecute(String result) {
        // The current dialog is dismissed before the list is stored and the confirm layout loaded.
        // On failure the toast shows the server message held in validateResponse, or the
        // connection message when none came.
        if (result.equals("ok")) {
            mainActivity.getCurrentDialog().dismiss();
            mainActivity.setCpfs(cpfs);
            mainActivity.loadConfirmLayoutView();
        } else {
            Toast.makeText(
                    mainActivity,
                    validateResponse == null ? Constants.CONNECTION_ERROR
                            : Parse.parseMessage(validateResponse.getMesage()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public String getTextNameAction() {
        return ACTION_TASK_NAME;
    }

}
