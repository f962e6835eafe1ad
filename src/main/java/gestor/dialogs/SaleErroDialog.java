/*
 * Shows a sale error message given by the caller with two choices: back dismisses the activity's
 * current dialog, and the other button asks MainActivity to start a new order. The message is set
 * once, when the view is built.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.activity.MainActivity;

public class SaleErroDialog extends Dialog {

    private MainActivity mainActivity;

    //VIEWS
    private Button backBt;
    private Button cancelSaleBt;
    private TextView erroTxt;

    //DATA
    private String erro;

    public SaleErroDialog(@NonNull MainActivity context, @StyleRes int themeResId, String erro) {
        super(context, themeResId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainActivity = context;
        this.erro = erro;
        createView();
    }

    private void createView(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_sale_erro, null);
        setCanceledOnTouchOutside(false);
        erroTxt = (TextView) view.findViewById(R.id.erroTxt);
        // The constructor assigns erro before calling createView, so the message is already there.
        erroTxt.setText(erro);
        backBt = (Button) view.findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgain();
            }
        });
        cancelSaleBt = (Button) view.findViewById(R.id.cancelSaleBt);
        cancelSaleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newSaleAction();
            }
        });
        cancelSaleBt = (Button) view.findViewById(R.id.confirmBt);
        setContentView(view);
    }

    public void tryAgain(){
        // Dismisses the dialog the activity reports as current, which is this one only if the
        // activity registered it as such.
        mainActivity.getCurrentDialog().dismiss();
    }

    public void newSaleAction(){
        // Only starts a new order; this dialog is not dismissed here, so closing it is left to
        // newOrder or the caller.
        mainActivity.newOrder();
    }
}
