/*
 * Binds one ValueSelector row per ticket type, labelled with the sector name, ticket name and
 * price, with no table spinner and no extra lots. getNotEmptyItems returns the types with a
 * positive quantity, leaving the items unchanged. The caller's list is held by reference, so
 * quantities stored on its items are read back by getNotEmptyItems.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.Sector;
import gestor.model.TicketType;
import gestor.utils.currency.CurrencyUtil;
import gestor.view.ValueSelector;

import java.util.ArrayList;

public class TicketListAdapterOld extends BaseAdapter
{
    private ArrayList<TicketType> tickets;
    private Activity activity;
    private Sector sector;

    public TicketListAdapterOld(Sector sector, ArrayList<TicketType> tickets, Activity context)
    {
        this.tickets = tickets;
        this.activity = context;
        this.sector = sector;
    }

    /**
     * Holds the row's label, quantity text and buttons so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView ticketInformation;
        TextView valueTextView;
        ImageView minusButton,plusButton;
    }

    @Override
    public int getCount()
    {
        return tickets.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One type per row means a recycled view comes back only for its own position, so the
        // ValueSelector built for that ticket type is the one reused.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A list takes no adapter with fewer than one view type, as for a sector without tickets.
        return Math.max(1, getCount());
    }

    /**
     * Keeps list order; when no type has a positive quantity the result is an empty list.
     */
    public ArrayList<TicketType>   getNotEmptyItems(){

        ArrayList<TicketType>   notEmpties = new ArrayList<TicketType>();

        for(TicketType item : tickets)
        {
            if(item.getQuantidade() > 0){
                notEmpties.add(item);
            }
        }

        return notEmpties;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        TicketType ticketType = tickets.get(position);

        if (convertView == null)
        {

            viewHolder = new ViewHolder();

            // The ValueSelector is itself the row view and is built around this ticket type; the
            // views below are looked up inside it.
            final ValueSelector selector = new ValueSelector(activity, ticketType);
            convertView = selector;

            viewHolder.ticketInformation = (TextView) convertView.findViewById(R.id.ticketInformation);
            viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
            viewHolder.minusButton = (ImageView) convertView.findViewById(R.id.minusButton);
            viewHolder.plusButton = (ImageView) convertView.findViewById(R.id.plusButton);

            convertView.setTag(viewHolder);

        }else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.ticketInformation.setText(sector.getNome() + " "  + ticketType.getNome() + " - " +
                CurrencyUtil.toCurrency(ticketType.getValor(), false));
        // The shown quantity is read back from the model on every bind, so it matches the stored
        // count.
        viewHolder.valueTextView.setText(ticketType.getQuantidade()+"");

        return convertView;
    }
}
