/*
 * Collects customer data for a new account, checks it field by field and starts the registration
 * in the background. The phone and birth date fields get input masks and the CPF a CPF/CNPJ mask,
 * and a CPF given by the caller is filled in. On register, the first failing check sets an error
 * on its field and focuses it. When all checks pass, the phone is split into area code and number,
 * the date is reordered, and an AssyncRegister runs through ActionProgressDialogTask on the thread
 * pool. The dialog does not close itself after starting the task.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.assynctask.AssyncRegister;
import gestor.background.ActionProgressDialogTask;
import gestor.utils.CheckCPF;
import gestor.utils.CpfCnpjMaks;
import gestor.utils.Mask;

import java.util.Arrays;
import java.util.List;

public class RegisterDialog extends Dialog {

    private Spinner spinnerRegisterState;

    //TEXTS
    private EditText txtCpf;
    private EditText txtRegisterBirthDate;
    private EditText txtName;
    private EditText txtEmail;
    private EditText txtRegisterCel;
    private EditText txtRegisterCity;
    private EditText txtPassword;

    private Button registerBt;

    /**
     * Two-letter codes shown in the state spinner; the selected code is sent as it is.
     */
    private List<String> states = Arrays.asList("AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MT",
            "MS", "MG", "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RO", "RS", "RR", "SC", "SE", "SP", "TO");

    private TextWatcher cpfMask;
    private MainActivity mainActivity;

    public RegisterDialog(@NonNull MainActivity context, @StyleRes int themeResId, String cpf) {
        super(context, themeResId);
        mainActivity = context;
        createView(cpf);
    }

    private void createView(String cpf){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_register_account, null);
        registerBt = (Button) view.findViewById(R.id.registerBt);
        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        txtCpf = (EditText) view.findViewById(R.id.txtRegisterCPF);
        txtName = (EditText) view.findViewById(R.id.txtRegisterName);
        txtEmail = (EditText) view.findViewById(R.id.txtRegisterEmail);
        txtRegisterCel = (EditText) view.findViewById(R.id.txtRegisterCel);
        txtRegisterCity = (EditText) view.findViewById(R.id.txtRegisterCity);
        txtPassword = (EditText) view.findViewById(R.id.txtRegisterPassword);
        txtRegisterBirthDate = (EditText) view.findViewById(R.id.txtRegisterBirthDate);
        spinnerRegisterState = (Spinner) view.findViewById(R.id.spinnerRegisterState);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<>(getContext(), R.layout.spinner_item, R.id.spinnerText, states);
        spinnerRegisterState.setAdapter(adapter_state);

        TextWatcher register_cel_phone_mask = Mask.insert("(##)#####-####", txtRegisterCel);
        txtRegisterCel.addTextChangedListener(register_cel_phone_mask);


        TextWatcher birth_date_mask = Mask.insert("##/##/####", txtRegisterBirthDate);
        txtRegisterBirthDate.addTextChangedListener(birth_date_mask);

        // The CPF is set before the CPF mask is attached, so that watcher does not reformat the
        // prefilled value.
        if(cpf!=null)
            txtCpf.setText(cpf);

        cpfMask = CpfCnpjMaks.insert(txtCpf);
        txtCpf.addTextChangedListener(cpfMask);
        setContentView(view);
    }

    /**
     * Ação do clique no botão de registro
     */
    private void register() {
        // Checks run in order, and only the first failing field gets an error and focus, so the
        // user fixes one field at a time.
        if (txtName.getText().toString().length() == 0) {
            txtName.setError("Nome não pode ser vazio");
            txtName.requestFocus();
        } else if (!CheckCPF.isCPF(txtCpf.getText().toString())) {
            txtCpf.setError("CPF inválido");
            txtCpf.requestFocus();
        } else if (txtRegisterCel.getText().toString().length() != 14) {
            txtRegisterCel.setError("Telefone incorreto");
            txtRegisterCel.requestFocus();
        } else if (txtRegisterBirthDate.getText().toString().length() != 10) {
            txtRegisterBirthDate.setError("Data incorreta");
            txtRegisterBirthDate.requestFocus();
        } else if (!txtEmail.getText().toString().contains("@")) {
            txtEmail.setError("E-mail inválido");
            txtEmail.requestFocus();
        } else if (txtRegisterCity.getText().toString().length() == 0) {
            txtRegisterCity.setError("Cidade não pode ser vazio");
            txtRegisterCity.requestFocus();
        } else if (txtPassword.getText().toString().length() == 0) {
            txtPassword.setError("Senha não pode ser vazio");
            txtPassword.requestFocus();
        } else {
            String cpf, name, email, dddCellPhoneNumber, cellPhoneNumber, city,
                    password, birthDate, state;
            cpf = txtCpf.getText().toString();
            name = txtName.getText().toString();
            email = txtEmail.getText().toString();
            password = txtPassword.getText().toString();
            String cel = txtRegisterCel.getText().toString();
            // From "(11)91234-5678", substring(1, 3) gives "11", and substring(4) gives
            // "91234-5678", which becomes "912345678" without the dash; the length check above
            // makes these indexes fit.
            dddCellPhoneNumber = cel.substring(1, 3);
            cellPhoneNumber = cel.substring(4).replace("-", "");
            city = txtRegisterCity.getText().toString();
            state = spinnerRegisterState.getSelectedItem().toString();
            String birth = txtRegisterBirthDate.getText().toString();
            // The date is typed as day/month/year; "25/12/1990" splits into "25", "12" and "1990"
            // and is rebuilt as "1990-12-25".
            String[] date = birth.split("/");
            birthDate = date[2] + "-" + date[1] + "-" + date[0];
            AssyncRegister assyncRegister = new AssyncRegister(mainActivity, cpf, name, email,
                    password, dddCellPhoneNumber, cellPhoneNumber, city, state, birthDate);

            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // waiting on the default serial executor.
            new ActionProgressDialogTask(null, assyncRegister).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
