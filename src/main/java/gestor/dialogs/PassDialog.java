/*
 * Bottom sheet that asks for a password and hands the typed text to a callback once it is
 * accepted. With a non-null expected password, a mismatch clears the field and shows an error;
 * with a null one, any input is accepted, even an empty one. On acceptance the callback receives
 * the typed text before the sheet closes.
 */
package gestor.dialogs;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.AssyncCallBack;

public class PassDialog extends BottomSheetDialog {

    private String password;

    private Activity context;

    private Button confirmBt;

    private TextView txtDescription;

    private AssyncCallBack assyncCallBack;

    public PassDialog(Activity context, String password, AssyncCallBack<String> callBack){
        super(context);
        this.context = context;
        this.password = password;
        this.assyncCallBack = callBack;
        init();
    }

    /**
     * Works only after init has run, which the constructor does, since txtDescription is assigned
     * there.
     */
    public void setDescription(String description){
        txtDescription.setText(description);
    }


    public void init(){
        View view = context.getLayoutInflater().inflate(R.layout.dialog_adm_pass, null);
        // The content must be set before the findViewById calls below, since the dialog looks
        // views up in the content set here.
        setContentView(view);
        final EditText txtADMPass = (EditText) findViewById(R.id.txtValueSupply);
        confirmBt = (Button) findViewById(R.id.confirmBt);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The comparison is exact, including case and spaces; on a mismatch the field is
                // cleared so the user retypes the whole password.
                if(password!=null && !txtADMPass.getText().toString().equals(password)) {
                    txtADMPass.setText("");
                    txtADMPass.setError("Senha inválida");
                }
                else{
                    assyncCallBack.onSuccess(txtADMPass.getText().toString());
                    dismiss();
                }
            }
        });
    }
}
