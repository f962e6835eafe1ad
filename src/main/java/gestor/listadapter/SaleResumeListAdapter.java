/*
 * Shows the sale summary, one row per ticket type: quantity and name, the line price, and, when
 * they apply, a fee line and a line for chosen seats or table. Amounts are products of quantity
 * and a unit amount from Calculator.doMultiply, formatted by CurrencyUtil. Rows recycle through a
 * view holder in the tag, and each optional line is set hidden before it may be shown again.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.TicketType;
import gestor.utils.Calculator;
import gestor.utils.currency.CurrencyUtil;

import java.util.ArrayList;

public class SaleResumeListAdapter extends ArrayAdapter<TicketType>
{
    private ArrayList<TicketType> ticketTypes;
    private int lastPosition = -1;
    Activity activity;

    public SaleResumeListAdapter(ArrayList<TicketType> lots, Activity context, int resource)
    {
        super(context,resource,lots);
        this.ticketTypes = lots;
        this.activity = context;
    }

    /**
     * Holds the four text views of a row so recycled rows skip the lookups.
     */
    private static class ViewHolder
    {
        TextView txtTicketInfo,txtTicketPrice,txtTicketFee,txtSeat;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        //get the item for this position
        TicketType item = getItem(position);

        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.sale_reume_row_item, parent, false);

            viewHolder.txtTicketInfo = (TextView) convertView.findViewById(R.id.txtTicketInfo);
            viewHolder.txtTicketPrice = (TextView) convertView.findViewById(R.id.txtTicketPrice);
            viewHolder.txtTicketFee = (TextView) convertView.findViewById(R.id.txtTicketFee);
            viewHolder.txtSeat = (TextView) convertView.findViewById(R.id.txtSeat);

            convertView.setTag(viewHolder);
        }else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text is quantity, " x ", then the ticket name, so 3 tickets show as "3 x " followed
        // by the name.
        viewHolder.txtTicketInfo.setText(item.getQuantidade() + " x " + item.getNome());


        // The price is quantity times unit value, so 3 tickets at 20.00 show 60.00 in
        // CurrencyUtil's format.
        viewHolder.txtTicketPrice.setText(CurrencyUtil.toCurrency(
                Calculator.doMultiply(2,Double.valueOf(item.getQuantidade()),
                        Double.valueOf(item.getValor())), false));

        // The fee line is filled only when the fee is nonzero, and hidden otherwise, as a recycled
        // row may have shown one. It shows quantity times the per-ticket fee, so 3 at 1.50 show 4.50.
        viewHolder.txtTicketFee.setVisibility(View.GONE);
        if(item.getTaxa_adm_impressao() != 0)
        {
            viewHolder.txtTicketFee.setVisibility(View.VISIBLE);
            // setTextSize with a bare number is in scaled pixels.
            viewHolder.txtTicketFee.setTextSize(15);

            viewHolder.txtTicketFee.setText("Tarifa: " + CurrencyUtil.toCurrency(
                    Calculator.doMultiply(2,Double.valueOf(item.getQuantidade()),
                            Double.valueOf(item.getTaxa_adm_impressao())), false));
        }

        // Seats and the selected table share txtSeat, hidden when the item has neither.
        viewHolder.txtSeat.setVisibility(View.GONE);
        // Both checks below write to the same view, so an item with both seats and a table ends up
        // showing the table text, which is set second.
        if(item.getAssentos()  != null)
        {
            viewHolder.txtSeat.setVisibility(View.VISIBLE);
            viewHolder.txtSeat.setTextSize(15);

            viewHolder.txtSeat.setText("Assentos: " + item.getAssentos().toString());
        }

        if(item.getSelectedTable()  != null)
        {
            viewHolder.txtSeat.setVisibility(View.VISIBLE);
            viewHolder.txtSeat.setTextSize(15);

            // Shows the table number, not the whole table object.
            viewHolder.txtSeat.setText("Selecionado: " + item.getSelectedTable().getMes_numero());
        }

        return convertView;
    }



}
