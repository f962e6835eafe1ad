/*
 * Success screen after a sale, whose single button asks MainActivity to start a new order. Taps
 * outside do not close it, and the button does not dismiss the dialog itself.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;

import entretickets.pos.R;

import gestor.activity.MainActivity;

public class SaleOkDialog extends Dialog {

    private MainActivity mainActivity;

    public SaleOkDialog(@NonNull MainActivity context, @StyleRes int themeResId) {
        super(context, themeResId);
        mainActivity = context;
        createView();
    }

    private void createView(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_sale_ok, null);
        setCanceledOnTouchOutside(false);
        Button confirmSaleBt = (Button) view.findViewById(R.id.confirmBt);
        confirmSaleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newSaleAction();
            }
        });
        setContentView(view);
    }

    public void newSaleAction(){
        // Closing this dialog is left to newOrder or to whoever shows it.
        mainActivity.newOrder();
    }
}
