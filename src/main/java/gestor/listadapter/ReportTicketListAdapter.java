/*
 * Lists ticket reports with one row per event: a title, one inner line per lot with its name,
 * quantity and value, and a closing total line. The total quantity is summed here from the lots'
 * quantity strings, while the total value is shown as the report gives it. Rows are recycled
 * through a view holder in the tag, and their inner lines are rebuilt on each bind.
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

import gestor.model.LoteReport;
import gestor.model.TicketReport;

import java.util.ArrayList;

public class ReportTicketListAdapter extends ArrayAdapter<TicketReport>
{
    private ArrayList<TicketReport> reports;
    private int lastPosition = -1;
    private Activity activity;

    public ReportTicketListAdapter(ArrayList<TicketReport> reports, Activity context, int resource)
    {
        super(context,resource,reports);
        this.reports = reports;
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

        TicketReport ticketReport = getItem(position);

        viewHolder.txtTitle.setText(ticketReport.getEvent());

        // Clearing drops the lot lines of the report a recycled row showed before.
        viewHolder.llReportList.removeAllViews();
        // Summed afresh on each bind, so the total matches the lots currently listed.
        int totalQtd = 0;
        for(LoteReport lote : ticketReport.getLotes()){

            // Quantities are text; lots of "2" and "5" give a total line showing 7. Empty or
            // non-integer text makes parseInt throw NumberFormatException and aborts the bind.
            totalQtd += Integer.parseInt(lote.getQtd());

            LinearLayout llLote = setUpLine(parent, new String[]{lote.getLote(), lote.getQtd(), lote.getValue()});
            viewHolder.llReportList.addView(llLote);
        }

        // An event with no lots still gets this line, with a quantity of 0.
        LinearLayout llLote = setUpLine(parent, new String[]{"Total: ", totalQtd+"", ticketReport.getTotal()});
        viewHolder.llReportList.addView(llLote);
        return convertView;
    }

    /**
     * Builds one unattached three-column line from columns[0] to [2]; the array must hold at least
     * three strings.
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
