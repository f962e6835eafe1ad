/*
 * Dialog shown while a card payment is processed, whose only control is a cancel button that runs
 * the Action given by the caller. Cancelling does not close the dialog itself; closing is left to
 * that action or the caller.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;

import entretickets.pos.R;

import gestor.handler.Action;

public class ProcessingCardPaymentDialog extends Dialog{

    private Action cancelAction;

    public ProcessingCardPaymentDialog(@NonNull Context context, @StyleRes int themeResId, Action cancelAction) {
        super(context, themeResId);
        this.cancelAction = cancelAction;
        createView();
    }

    private void createView(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_processing_payment, null);
        // Taps outside do not close it, so the cancel button is the way to stop the payment from
        // this dialog.
        setCanceledOnTouchOutside(false);
        Button cancelarBt = (Button) view.findViewById(R.id.cancelarBt);
        cancelarBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAction.doAction();
            }
        });
        setContentView(view);
    }

}
