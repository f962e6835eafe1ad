/*
 * Lets the user pick an installment count for a payment, then opens the sale confirmation with it.
 * createView fills a spinner with one entry for each count from 1 to maxInstallments, each showing
 * that count's share of totalValue. confirm reads the chosen count back from the entry text and
 * passes it, with the payment method and invoice flag, to a new SaleConfirmDialog set on the
 * activity.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.utils.Calculator;
import gestor.utils.currency.CurrencyUtil;

import java.util.ArrayList;

public class InstallmentDialog extends Dialog {

    private Spinner spInstallments;
    private ArrayAdapter adapter;
    private Button confirmBt;
    private MainActivity mainActivity;
    private String paymentMethod;
    private int maxInstallments;
    private double totalValue;
    private boolean invoice;


    public InstallmentDialog(@NonNull MainActivity mainActivity, @StyleRes int themeResId, String paymentMethod, int maxInstallments, double totalValue, boolean invoice) {
        super(mainActivity, themeResId);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.mainActivity = mainActivity;
        this.paymentMethod = paymentMethod;
        this.maxInstallments = maxInstallments;
        this.totalValue = totalValue;
        this.invoice = invoice;
        this.createView();

    }

    public void createView() {
        View root = this.getLayoutInflater().inflate(R.layout.dialog_installments, null);

        spInstallments = root.findViewById(R.id.spInstallments);
        confirmBt = root.findViewById(R.id.confirmBt);

        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        // Each entry reads "<n>x<value per installment>"
        ArrayList<String> installments = new ArrayList<>();
        // Example: a totalValue of 120 with maxInstallments 3 lists shares of 120, 60 and 40 as
        // the 1x, 2x and 3x entries.
        for (int i = 1; i <= this.maxInstallments; i++) {
            installments.add(
                    i + "x" + CurrencyUtil.toCurrency(
                            Calculator.doDiv(2, totalValue, Double.valueOf(i))
                            , false
                    ));
        }

        adapter = new ArrayAdapter(mainActivity, R.layout.row_item_installment, installments);

        adapter.setDropDownViewResource(R.layout.row_item_installment);
        spInstallments.setAdapter(adapter);

        this.setContentView(root);
    }

    public void confirm() {
        // Closes this dialog first; the spinner keeps its selection after dismiss, so it can still
        // be read below.
        this.dismiss();
        // The text before the first x is the count, so an entry that begins with "3x" yields 3.
        // This depends on every entry starting with its number.
        int installments = Integer.parseInt(spInstallments.getSelectedItem().toString().split("x")[0]);
        SaleConfirmDialog saleConfirmDialog = new SaleConfirmDialog(mainActivity, R.style.CustomDialog, paymentMethod, installments, invoice);
        mainActivity.setCurrentDialog(saleConfirmDialog);
    }

}
