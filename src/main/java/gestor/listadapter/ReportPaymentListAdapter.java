/*
 * Renders one row per payment report: the event title over four inner lines for cash, credit,
 * debit and total, each with a label, a quantity and an amount. The list is handed to
 * ArrayAdapter, whose getItem supplies the report for each position. Rows are recycled through a
 * view holder in the tag, but the inner lines are cleared and rebuilt by setUpLine on every bind.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.PaymentReport;

import java.util.ArrayList;

public class ReportPaymentListAdapter extends ArrayAdapter<PaymentReport>
{
    private ArrayList<PaymentReport> paymentReports;
    private int lastPosition = -1;
    private Activity activity;

    public ReportPaymentListAdapter(ArrayList<PaymentReport> paymentReports, Activity context, int resource)
    {
        // getView below ignores this resource and inflates report_row_item itself.
        super(context,resource,paymentReports);
        this.paymentReports = paymentReports;
        this.activity = context;
    }

    private static class ViewHolder {
        TextView txtTitle;
        LinearLayout llReportList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        if(convertView == null){

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_row_item, parent, false);

            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.llReportList = (LinearLayout) convertView.findViewById(R.id.llReportList);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PaymentReport paymentReport = getItem(position);

        viewHolder.txtTitle.setText(paymentReport.getEvent());

        // A recycled row still holds the four lines of the report it showed before; without this
        // clear, each bind would append four more.
        viewHolder.llReportList.removeAllViews();

        // The order of these calls fixes the display order: cash, credit, debit, then total, each
        // as label, quantity and amount.
        LinearLayout llItem1 = setUpLine(parent, new String[]{"Dinheiro: ", paymentReport.getCash_Qtd(), paymentReport.getCash()});
        LinearLayout llItem2 = setUpLine(parent, new String[]{"Crédito: ", paymentReport.getCredit_Qtd(), paymentReport.getCredit()});
        LinearLayout llItem3 = setUpLine(parent, new String[]{"Débito: ", paymentReport.getDebit_Qtd(), paymentReport.getDebit()});
        LinearLayout llItem4 = setUpLine(parent, new String[]{"Total: ", paymentReport.getTotal_Qtd(), paymentReport.getTotal()});

        // Inner lines are inflated against parent only for layout params, so they can be attached
        // here to the row's own container.
        viewHolder.llReportList.addView(llItem1);
        viewHolder.llReportList.addView(llItem2);
        viewHolder.llReportList.addView(llItem3);
        viewHolder.llReportList.addView(llItem4);

        return convertView;
    }

    /**
     * Inflates one report_inner_row_item without attaching it and fills its three columns from
     * columns[0], [1] and [2]; an array shorter than three throws ArrayIndexOutOfBoundsException.
     */
    private LinearLayout setUpLine(ViewGroup parent, String[] columns) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.report_inner_row_item, parent, false);

        TextView txtColumn1 = (TextView) llItem.findViewById(R.id.txtColumn1);
        TextView txtColumn2 = (TextView) llItem.findViewById(R.id.txtColumn2);
        TextView txtColumn3 = (TextView) llItem.findViewById(R.id.txtColumn3);

        txtColumn1.setText(columns[0]);
        txtColumn2.setText(columns[1]);
        txtColumn3.setText(columns[2]);
        return llItem;
    }
}
