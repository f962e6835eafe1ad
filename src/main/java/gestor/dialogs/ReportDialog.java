/*
 * Shows a list of reports with the POS name and the current time, and lets the user print them.
 * The type of the first element decides the mode: a PaymentReport gives the payment title, adapter
 * and print call, and anything else is treated as ticket reports. An empty list leaves the title,
 * list and print button without setup, so the print button does nothing. After a print call
 * returns, the dialog is dismissed.
 */
package gestor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.activity.MainActivity;
import gestor.listadapter.ReportPaymentListAdapter;
import gestor.listadapter.ReportTicketListAdapter;
import gestor.model.PaymentReport;
import gestor.model.Report;
import gestor.printer.PrinterHandler;
import gestor.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReportDialog extends Dialog{

    //CONTEXT
    private MainActivity mainActivity;

    //DATA
    private ArrayList<Report> reports;

    public ReportDialog(@NonNull MainActivity mainActivity, @StyleRes int themeResId, ArrayList<Report> reports) {
        super(mainActivity, themeResId);
        this.mainActivity = mainActivity;
        this.reports = reports;
        createView();
    }

    private void createView(){
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = View.inflate(mainActivity, R.layout.dialog_report, null);
        setCanceledOnTouchOutside(false);
        final Button printBt = (Button) view.findViewById(R.id.btPrint);
        Button backBt = (Button) view.findViewById(R.id.btBack);
        TextView title = (TextView) view.findViewById(R.id.txtTitle);
        final TextView pos = (TextView) view.findViewById(R.id.txtPos);
        // The POS name comes from the logged POS in Constants.
        pos.setText("POS: "+Constants.loggedPos.getNome());
        // Formats the moment the dialog is built as day/month/year, a literal dash, then 24-hour
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy '-' HH:mm");
        TextView date = (TextView) view.findViewById(R.id.txtDate);
        date.setText(sdf.format(new Date()));
        ListView rpListView = (ListView) view.findViewById(R.id.lvPaymentReport);
        if(!reports.isEmpty()){
            // Only element 0 is checked, so the whole list is read as the same report type.
            if(reports.get(0) instanceof PaymentReport) {
                title.setText("Relatório de pagamento");
                // cast yields the same list under the PaymentReport element type, so the adapter
                // and printer receive it directly.
                final ArrayList<PaymentReport> paymentReports = cast(reports);
                rpListView.setAdapter(new ReportPaymentListAdapter(paymentReports, mainActivity, R.id.lvPaymentReport));
                printBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrinterHandler.printPaymentReport(mainActivity, paymentReports);
                        dismiss();
                    }
                });
            }
            else{
                title.setText("Relatório de ingressos");
                // The ticket list stays a raw ArrayList, and it is handed to the ticket adapter
                // and printer as it is.
                final ArrayList ticketReports = cast(reports);
                rpListView.setAdapter(new ReportTicketListAdapter(ticketReports, mainActivity, R.id.lvPaymentReport));
                printBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PrinterHandler.printTicketReport(mainActivity, ticketReports);
                        dismiss();
                    }
                });
            }
        }

        backBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
    }

    /**
     * Returns the same list under a new element type without checking any element, so a wrong
     * element type only fails where an element is read as that type.
     */
    static public <T> ArrayList<T> cast(ArrayList array){
            return array;
    }


}
