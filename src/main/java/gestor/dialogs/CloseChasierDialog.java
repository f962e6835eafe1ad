/*
 * Presents a bottom sheet that summarises the cashier for closing: the last closing date and the
 * cash, credit and debit totals from the given CashierValue. Both buttons first open a yes/no
 * alert. Confirming the close starts AssyncCashierClose under ActionProgressDialogTask and hands
 * it this sheet, while confirming cancel just dismisses. Everything is built in init from the
 * constructor, so the figures shown are those of the CashierValue passed in.
 */
package gestor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.assynctask.AssyncCashierClose;
import gestor.background.ActionProgressDialogTask;
import gestor.model.CashierValue;
import gestor.utils.currency.CurrencyUtil;

public class CloseChasierDialog extends BottomSheetDialog{

    private Activity context;
    private CashierValue cashierValue;

    public CloseChasierDialog(Activity context, CashierValue cashierValue) {
        super(context);
        this.context = context;
        this.cashierValue = cashierValue;
        this.init();
    }

    public void init(){

        // The content must be set before the findViewById calls below, because they search the
        // dialog's own view tree.
        this.setContentView(context.getLayoutInflater().inflate(R.layout.dialog_cashier_closer, null));

        // Outside taps are ignored, so the sheet closes only through the buttons or back.
        this.setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.txtDescription)).setText("Último fechamento: "+cashierValue.getData_ultima());

        ((TextView) findViewById(R.id.txtCashierValue)).setText(CurrencyUtil.toCurrency(cashierValue.getTotaldin(), false));
        ((TextView) findViewById(R.id.txtCreditValue)).setText(CurrencyUtil.toCurrency(cashierValue.getTotalcre(), false));
        ((TextView) findViewById(R.id.txtDebValue)).setText(CurrencyUtil.toCurrency(cashierValue.getTotaldeb(), false));

        Button confirmarBt = (Button) findViewById(R.id.confirmBt);
        Button cancelarBt = (Button) findViewById(R.id.cancelBt);

        confirmarBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Deseja fechar o caixa?");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The sheet itself goes to the task and isn't dismissed here, so it stays
                        // open while the close runs.
                        AssyncCashierClose task = new AssyncCashierClose(context, CloseChasierDialog.this);
                        new ActionProgressDialogTask(null, task).execute();
                    }
                });
                // A null listener lets "Não" just close the alert and leaves the sheet untouched.
                builder.setNegativeButton("Não", null);
                builder.show();
            }
        });

        cancelarBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Deseja cancelar a operação?");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismisses the sheet, not the alert, since the alert closes itself on any
                        // button.
                        dismiss();
                    }
                });
                builder.setNegativeButton("Não", null);
                builder.show();
            }
        });



    }

}
