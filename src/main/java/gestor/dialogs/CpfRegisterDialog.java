/*
 * Collects one CPF for each ticket being sold and, once all are valid, hands them with the event
 * to AssyncValidateCPF. The constructor sums the ticket quantities into cpfAmount, then creates
 * that many masked numeric fields inside a scroll area whose height grows with the count. Each
 * keystroke re-runs getValidCpfs over every field, which rebuilds validCpfsList and the validCpf
 * count shown by updateAdvanceBt, so the list matches the current text. setCancelable(false)
 * blocks ordinary cancelling, and onBackPressed instead asks for confirmation before dismissing.
 */
package gestor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.assynctask.AssyncValidateCPF;
import gestor.background.ActionProgressDialogTask;
import gestor.model.Event;
import gestor.model.TicketType;
import gestor.utils.CheckCPF;
import gestor.utils.CpfCnpjMaks;

import java.util.ArrayList;

public class CpfRegisterDialog extends Dialog {
    private MainActivity activity;
    private Event event;
    private Button advanceBt;
    private LinearLayout llCpf;
    /**
     * Total number of tickets, which is also the number of fields created and the number of valid
     * CPFs required.
     */
    private int cpfAmount;
    /**
     * Valid count from the latest getValidCpfs pass, used only for the button label.
     */
    private int validCpf;
    private ArrayList<EditText> cpfs = new ArrayList<EditText>();
    /**
     * Rebuilt on every validity check, it holds the masked text of each valid field in field
     * order.
     */
    private ArrayList<String> validCpfsList = new ArrayList<>();


    public CpfRegisterDialog(@NonNull MainActivity activity, @StyleRes int themeResId, Event event, ArrayList<TicketType> ticketTypes) {
        super(activity, themeResId);

        this.activity = activity;
        this.event = event;

        // One CPF per ticket
        for (TicketType ticketType : ticketTypes) {
            // Example: types with quantities 2 and 3 give a cpfAmount of 5.
            cpfAmount += ticketType.getQuantidade();
        }

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = this.getLayoutInflater().inflate(R.layout.dialog_cpf_new, null);

        advanceBt = (Button) root.findViewById(R.id.advanceBt);
        advanceBt.setEnabled(false);
        // This runs before any field exists, so the count is 0 and the button reads 0/N. With no
        // tickets at all, 0 equals cpfAmount and the button is enabled.
        updateAdvanceBt();

        advanceBt.setOnClickListener(view -> goToConfirmLasyout());

        llCpf = (LinearLayout) root.findViewById(R.id.llCpf);

        LinearLayout llScroll = (LinearLayout) root.findViewById(R.id.llScroll);

        for (int i = 0; i < cpfAmount; i++) {
            EditText txtCpf = new EditText(activity);
            txtCpf.addTextChangedListener(CpfCnpjMaks.insert(txtCpf));
            txtCpf.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtCpf.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtCpf.setMaxEms(10);
            txtCpf.setTextSize(20);
            txtCpf.setHint("CPF #" + (i + 1));

            LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lLayout.setMargins(20, 0, 20, 0);
            txtCpf.setLayoutParams(lLayout);

            txtCpf.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // 14 characters is a fully masked CPF
                    if (charSequence.length() == 14) {
                        if (!CheckCPF.isCPF(charSequence.toString())) {
                            txtCpf.setError("CPF inválido");
                        }
                    }
                    // Recounts all fields, not just this one, so the button reflects the whole
                    // set.
                    updateAdvanceBt();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            llCpf.addView(txtCpf);
            cpfs.add(txtCpf);
        }

        // The height is 100 per field, capped at 400. For example, 3 fields give 300, while 6
        // fields give 600, which drops to 400, so more than four fields have to scroll.
        int scrollHeight = 100 * this.cpfAmount;
        System.out.println(scrollHeight);
        if (scrollHeight > 400) {
            scrollHeight = 400;
        }

        llScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                scrollHeight));

        this.setContentView(root);
    }

    private void updateAdvanceBt(){
        if (isAllCpfValid()) {
            advanceBt.setEnabled(true);
            advanceBt.setText("Continuar");
        } else {
            advanceBt.setEnabled(false);
            advanceBt.setText(validCpf + "/" + cpfAmount + " cpfs digitados");
        }
    }

    private int getValidCpfs() {

        this.validCpfsList.clear();

        int validCount = 0;
        for (EditText cpf : cpfs) {
            String s = cpf.getText().toString();
            if (CheckCPF.isCPF(s)) {
                validCount++;
                this.validCpfsList.add(s);
            }
        }
        validCpf = validCount;

        return validCount;
    }

    private boolean isAllCpfValid() {
        return getValidCpfs() == cpfAmount;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Tem certeza que deseja cancelar os cpfs digitados?");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        builder.setNegativeButton("Não", null);
        builder.show();

    }

    public void goToConfirmLasyout() {
        // Rechecked here rather than relying on the button state. This also refreshes
        // validCpfsList just before it goes to the task.
        if (isAllCpfValid()) {
            AssyncValidateCPF task = new AssyncValidateCPF(activity, event, validCpfsList);
            new ActionProgressDialogTask(null, task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(activity, "Por favor, insira um cpf válido para cada ingresso", Toast.LENGTH_LONG).show();
        }
    }
}
