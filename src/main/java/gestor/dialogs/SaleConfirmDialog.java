/*
 * Final confirmation step of a sale: it shows the client's logo and, on confirm, closes itself and
 * finishes the sale through MainActivity with the payment method and installments it was built
 * with. When invoice is set, an AskCpfInvoiceDialog is shown first and the sale is finished with
 * the string it returns; otherwise the sale is finished with an empty string. Back dismisses
 * whatever dialog the activity reports as current, not this dialog by reference.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.model.AssyncCallBack;
import gestor.utils.Constants;

public class SaleConfirmDialog extends Dialog {

    private MainActivity mainActivity;

    //VIEWS
    private Button backBt;
    private Button confirmSaleBt;

    //DATA
    private String paymentMethod;
    private int installments;

    /**
     * Kept in a field so the callback below can dismiss the CPF dialog that created it.
     */
    private AskCpfInvoiceDialog dialog = null;
    private boolean invoice = false;

    public SaleConfirmDialog(@NonNull MainActivity context, @StyleRes int themeResId, String paymentMethod, int installments, boolean invoice) {
        super(context, themeResId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainActivity = context;
        this.paymentMethod = paymentMethod;
        this.installments = installments;
        this.invoice = invoice;
        createView();
    }

    private void createView(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_sale_confirm, null);
        setCanceledOnTouchOutside(false);
        ImageView logo = (ImageView) view.findViewById(R.id.logoImage);
        // The logo resource comes from the client stored in Constants.
        logo.setImageResource(Constants.client.getIcone());
        backBt = (Button) view.findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgain();
            }
        });
        confirmSaleBt = (Button) view.findViewById(R.id.confirmSaleBt);
        confirmSaleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalizeSale();
            }
        });
        confirmSaleBt = (Button) view.findViewById(R.id.confirmBt);
        setContentView(view);
    }

    public void tryAgain(){
        // Dismisses the activity's current dialog, which is this one only if the activity
        // registered it as current.
        mainActivity.getCurrentDialog().dismiss();
    }

    public void finalizeSale(){
        // This dialog closes before either branch, so the CPF dialog or the sale result is shown
        // without it behind.
        dismiss();
        if(invoice) {
            dialog = new AskCpfInvoiceDialog(mainActivity, R.style.CustomDialog, new AssyncCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // The CPF dialog closes before the sale is finished with the text it returned.
                    dialog.dismiss();
                    mainActivity.finalizeSale(paymentMethod, installments, data);
                }

                // A failure from the CPF dialog does nothing, so the sale is not finished on that
                // path.
                @Override
                public void onFailure(Exception exception) {

                }
            });
            dialog.show();
        }
        else {
            dismiss();
            mainActivity.finalizeSale(paymentMethod, installments, "");
        }
    }
}
