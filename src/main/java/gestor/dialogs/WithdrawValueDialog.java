/*
 * Shows a bottom sheet for withdrawing an amount against one event. Picking an event in the
 * name-sorted spinner stores it in selectedEvent and starts a background fetch of that event's
 * cashier and credit balances for the two text fields. Confirming checks that an event is chosen
 * and that the typed amount parses above zero, asks the user again, then runs a withdraw operation
 * with the amount and the chosen payment form. selectedEvent is the shared state that links the
 * selection, the balance callback and the confirm action.
 */
package gestor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.assynctask.AssyncWithdrawOperation;
import gestor.assynctask.AssyncWithdrawValue;
import gestor.background.ActionProgressDialogTask;
import gestor.model.AssyncCallBack;
import gestor.model.Event;
import gestor.model.Producer;
import gestor.spinneradapter.EventAdapter;
import gestor.utils.Constants;
import gestor.utils.currency.CashFormatter;
import gestor.utils.currency.CurrencyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WithdrawValueDialog extends BottomSheetDialog {

    /**
     * Activity used to inflate the layout, show toasts and build both background operations.
     */
    private Activity context;

    private TextView txtCashierValue;
    private TextView txtCreditValue;
    private EditText withdrawValue;

    private Producer producer;
    private ArrayList<Event> events;

    private Spinner pmSpiiner;
    /**
     * Set only by updateValues and null until the spinner reports a selection, so confirming stays
     * blocked until then.
     */
    private Event selectedEvent;

    /**
     * One formatter both reformats the amount field while typing and turns its text back into a
     * number for validation and for the withdraw call.
     */
    private CashFormatter formatter;

    public WithdrawValueDialog(Activity context, ArrayList<Event> events, Producer producer) {
        super(context);
        this.context = context;
        this.events = new ArrayList<>(events);
        this.producer = producer;
        // init reads context, events and producer, so it must run after all three are assigned.
        init();
    }

    public void init() {
        setContentView(context.getLayoutInflater().inflate(R.layout.dialog_withdraw_value, null));
        setCanceledOnTouchOutside(false);

        TextView txtOperationType = (TextView) findViewById(R.id.txtOperationType);
        // A supervisor code of "S" selects the admin-fee title; any other code gets the generic
        // value-withdrawal title.
        txtOperationType.setText(producer.getSupervisor().equals("S") ? "RETIRADA DE TAXA ADM" : "RETIRADA DE VALOR");

        TextView txtOperatorPdv = (TextView) findViewById(R.id.txtOperatorPdv);
        // Constants.loggedPos must already hold the logged point of sale before this sheet is
        // built.
        txtOperatorPdv.setText("PDV: " + Constants.loggedPos.getNome() + "\n"
                + "Operador: " + producer.getNome());

        Spinner eventList = (Spinner) findViewById(R.id.eventList);

        // Sorts the sheet's own copy, ignoring case, so the caller's list keeps its order.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event event, Event t1) {
                return event.getNome().compareToIgnoreCase(t1.getNome());

            }
        });

        EventAdapter eventAdapter = new EventAdapter(events, context);
        eventList.setAdapter(eventAdapter);
        // Each selection goes through updateValues; with an empty event list no selection arrives,
        // so confirm keeps showing the select-an-event toast.
        eventList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Event event = (Event) adapterView.getItemAtPosition(i);

                updateValues(event);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        pmSpiiner = (Spinner) findViewById(R.id.spinner);

        // The selected code is passed as text to the withdraw operation; "CAR" is also the form
        // code CashierClosePrintHandler reads as credit.
        String[] arraySpinner = new String[]{"DIN", "CAR"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pmSpiiner.setAdapter(adapter);

        txtCashierValue = (TextView) findViewById(R.id.txtCashierValue);
        txtCreditValue = (TextView) findViewById(R.id.txtCreditValue);
        withdrawValue = (EditText) findViewById(R.id.withdrawValue);

        // The formatter must be attached as a text listener so the field keeps the format that
        // parseCash later reads back.
        formatter = CurrencyUtil.toCurrencyEditTextFormatter(withdrawValue);
        withdrawValue.addTextChangedListener(formatter);

        Button confirmBt = (Button) findViewById(R.id.confirmBt);
        Button cancelBt = (Button) findViewById(R.id.cancelBt);

        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdrawValueAction(view);
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel only dismisses the sheet after "Sim"; "Não" has a null listener and just
                // closes the alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Deseja cancelar a operação?");

                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dismiss();

                    }
                });
                builder.setNegativeButton("Não", null);

                builder.show();

            }
        });

    }

    /**
     * Checks run in order: event first, then amount, so with no event and no amount only the event
     * toast shows; an amount that parses to 0 gets the enter-a-value toast.
     */
    public void withdrawValueAction(View v) {

        if (selectedEvent != null) {
            if (formatter.parseCash(withdrawValue.getText().toString()) > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Deseja retirar " + withdrawValue.getText().toString() + " ?");

                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The amount is parsed again from the field's current text when "Sim" is
                        // pressed, and this sheet itself is handed to the operation.
                        AssyncWithdrawOperation operation = new AssyncWithdrawOperation(context
                                , producer
                                , selectedEvent
                                , formatter.parseCash(withdrawValue.getText().toString())
                                , pmSpiiner.getSelectedItem().toString()
                                , WithdrawValueDialog.this);

                        // Runs through plain execute, unlike the balance fetch, which is sent to
                        // the thread pool.
                        new ActionProgressDialogTask(null, operation).execute();
                    }
                });
                builder.setNegativeButton("Não", null);

                builder.show();
            } else {
                Toast.makeText(context, "Digite o valor a ser retirado.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Selecione um evento primeiro.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores the event before starting the fetch so the callback can compare its own event against
     * the latest selection.
     */
    private void updateValues(Event event) {
        selectedEvent = event;
        // The balances shown belong to the event chosen before; they go until this one's come.
        txtCashierValue.setText("");
        txtCreditValue.setText("");

        // The event id is turned into a string by concatenation, and the producer's supervisor
        // code goes along with it.
        AssyncWithdrawValue assyncWithdrawValue = new AssyncWithdrawValue(context, producer.getSupervisor(), event.getEveId() + "",
                new AssyncCallBack<Double[]>() {
                    @Override
                    public void onSuccess(Double[] result) {
                        // The result must hold at least two values, cashier first and credit
                        // second. A failure leaves the values empty, and the answer for an event
                        // no longer chosen is dropped.
                        if (event != selectedEvent) {
                            return;
                        }
                        String cashierValue = CurrencyUtil.toCurrency(result[0], false);
                        String creditValue = CurrencyUtil.toCurrency(result[1], false);

                        txtCashierValue.setText(cashierValue);
                        txtCreditValue.setText(creditValue);
                    }

                    @Override
                    public void onFailure(Exception erro) {

                    }
                });

        // The thread-pool executor lets several balance fetches run at once when the user changes
        // events quickly.
        new ActionProgressDialogTask(null, assyncWithdrawValue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
