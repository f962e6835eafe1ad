/*
 * Shows a card payment's progress message and a single button, and both can be updated from any
 * thread while the payment runs. Each update method wraps its view change in runOnUiThread on the
 * stored activity, so background code can call them. The button just closes the dialog until
 * updateButton installs another action.
 */
package gestor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.handler.Action;

public class CardPaymentStatusDialog extends Dialog {
    private Activity context;
    private Button confirmarBt;
    private TextView statusText;
    private String status;

    public CardPaymentStatusDialog(@NonNull Activity context, @StyleRes int themeResId, String status) {
        super(context, themeResId);
        this.context = context;
        this.status = status;
        this.createView();
    }

    public void updateStatus(String status) {
        // runOnUiThread runs the change at once when called on the UI thread and posts it
        // otherwise. This covers the first call from createView as well as later background
        // updates.
        context.runOnUiThread(() -> {
            statusText.setText(status);
        });
    }

    public void updateButton(String text, Action action) {
        context.runOnUiThread(() -> {
            confirmarBt.setText(text);

            // A null action changes only the label and keeps whichever click listener was set
            // before.
            if (action != null) {
                confirmarBt.setOnClickListener(view -> {
                    action.doAction();
                });
            }

        });
    }

    public void disableOkButton() {
        context.runOnUiThread(() -> {
            confirmarBt.setVisibility(View.GONE);
        });
    }

    public void enableOkButton() {
        context.runOnUiThread(() -> {
            confirmarBt.setVisibility(View.VISIBLE);
        });
    }

    private void createView() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = this.getLayoutInflater().inflate(R.layout.dialog_card_payment_status, null);
        // Outside taps can't close it, which leaves the button or back as the ways out.
        this.setCanceledOnTouchOutside(false);
        confirmarBt = root.findViewById(R.id.confirmarBt);
        statusText = root.findViewById(R.id.txtStatus);

        updateStatus(status);

        confirmarBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSaleAction();
            }
        });

        this.setContentView(root);
    }

    public void cancelSaleAction() {
        this.dismiss();
    }
}
