/*
 * Prompts for a CPF to look up a client: as the dialog opens, the field gets a CPF mask, takes
 * focus and raises the soft keyboard. The search button runs the check. A passing entry starts
 * AssyncSearchClient inside ActionProgressDialogTask on the shared thread pool, while a failing
 * one marks the field and keeps the dialog open. Only the constructor that takes a MainActivity
 * and a theme builds the view and stores the activity.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.assynctask.AssyncSearchClient;
import gestor.background.ActionProgressDialogTask;
import gestor.utils.CheckCPF;
import gestor.utils.CpfCnpjMaks;

public class CpfDialog extends Dialog {
    private MainActivity activity;
    private Button searchClientByCpfBt;
    private EditText txtCpf;
    private TextWatcher cpfMask;

    public CpfDialog(@NonNull MainActivity activity) {
        super(activity);
    }

    public CpfDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CpfDialog(@NonNull MainActivity activity, @StyleRes int themeResId) {
        super(activity, themeResId);

        this.activity = activity;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = this.getLayoutInflater().inflate(R.layout.dialog_cpf, null);

        searchClientByCpfBt = (Button) root.findViewById(R.id.searchClientByCpfBt);

        searchClientByCpfBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchClientByCpf();
            }
        });

        txtCpf = root.findViewById(R.id.txtCpf);

        cpfMask = CpfCnpjMaks.insert(txtCpf);
        txtCpf.addTextChangedListener(cpfMask);

        // The keyboard is forced visible for the window and also requested for the field, so
        // typing can start without a tap.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Focus comes before showSoftInput, so the keyboard is raised for this field.
        txtCpf.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtCpf, InputMethodManager.SHOW_IMPLICIT);

        this.setContentView(root);
    }

    public void searchClientByCpf() {

        System.out.println(txtCpf.getText().toString());
        if (CheckCPF.isCPF(txtCpf.getText().toString())) {
            // The search task receives the masked text, punctuation included.
            AssyncSearchClient task = new AssyncSearchClient(activity, txtCpf.getText().toString());
            ActionProgressDialogTask progress = new ActionProgressDialogTask(null,task);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            txtCpf.setError("CPF inválido!");
            txtCpf.requestFocus();
        }
    }
}
