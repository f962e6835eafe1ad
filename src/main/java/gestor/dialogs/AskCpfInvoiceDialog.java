/*
 * Asks whether the customer wants a CPF on the invoice and, if so, collects and checks one before
 * handing it back through the callback. The layout starts on the yes/no question: yes swaps to the
 * CPF entry panel, and no closes at once. Every way out, including back and cancel, goes through
 * dismiss, whose listener delivers the stored CPF, so the caller learns the outcome only there.
 */
package gestor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import entretickets.pos.R;

import gestor.model.AssyncCallBack;
import gestor.utils.CheckCPF;
import gestor.utils.CpfCnpjMaks;

public class AskCpfInvoiceDialog extends Dialog {

    private String cpf = "";
    private Button confirmCpfButton;
    private EditText txtCpf;
    private TextWatcher cpfMask;
    private Activity activity;

    public AskCpfInvoiceDialog(@NonNull Activity context, @StyleRes int themeResId, AssyncCallBack<String> callBack) {
        super(context, themeResId);

        this.activity = context;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = this.getLayoutInflater().inflate(R.layout.dialog_cpf_invoice, null);

        LinearLayout llCpf = (LinearLayout) root.findViewById(R.id.llCpf);
        // Hidden until the user answers yes, so only the question panel shows first.
        llCpf.setVisibility(View.GONE);

        LinearLayout llAsk = root.findViewById(R.id.llAsk);

        Button btNo = (Button) root.findViewById(R.id.btNo);
        Button btYes = (Button) root.findViewById(R.id.btYes);
        confirmCpfButton = root.findViewById(R.id.confirmCpfButton);
        confirmCpfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateCpf();
            }
        });

        // Swaps the two panels in place instead of opening a new dialog, so one dismiss listener
        // serves both stages.
        btYes.setOnClickListener(v -> {
            llCpf.setVisibility(View.VISIBLE);
            llAsk.setVisibility(View.GONE);

        });


        btNo.setOnClickListener(v -> this.dismiss());

        // The callback always fires on dismiss; the CPF stays empty unless one was confirmed
        this.setOnDismissListener(dialogInterface -> {
            System.out.println("dismiss");
            callBack.onSuccess(this.cpf);
        });


        txtCpf = root.findViewById(R.id.txtCpf);

        cpfMask = CpfCnpjMaks.insert(txtCpf);
        txtCpf.addTextChangedListener(cpfMask);

        this.setContentView(root);

    }

    public void validateCpf() {
        if (CheckCPF.isCPF(txtCpf.getText().toString())) {
            // Only a CPF that passes the check is stored, with its dots and hyphens removed, so a
            // masked entry like ddd.ddd.ddd-dd reaches the callback as bare digits. Dismissing
            // then fires the listener with it.
            cpf = txtCpf.getText().toString().replace(".", "").replace("-", "");
            this.dismiss();
        } else {
            // On failure the dialog stays open, with an error on the field and focus back on it.
            txtCpf.setError("CPF inválido!");
            txtCpf.requestFocus();
        }
    }

    @Override
    public void cancel() {
        // Routes cancel to the same confirmation as back, so outside taps and other cancel paths
        // can't close the dialog without it.
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only the positive choice dismisses, which sends the still-empty CPF. The negative button
        // has no listener, so it just closes the alert and leaves this dialog open.
        new AlertDialog.Builder(activity)
                .setMessage("Tem certeza que não deseja por CPF?")
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .setNegativeButton("Por CPF", null)
                .show();
    }
}
