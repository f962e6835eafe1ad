/*
 * Binds a list of events to rows of the event_row_item layout, reusing recycled rows through a
 * view holder kept in each row's tag. The list passed to the constructor is held by reference, so
 * count and rows follow later changes to it once the list is redrawn. Each bind fills the name,
 * date and time, ticket quantity, a sale value reparsed and formatted as currency, and the
 * location, then starts an asynchronous Picasso load of the event logo into the background image.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import entretickets.pos.R;

import gestor.model.Event;
import gestor.utils.Constants;
import gestor.utils.currency.CurrencyUtil;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter
{
    private ArrayList<Event> events;
    private LayoutInflater layoutInflater;
    Activity mContext;


    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    private static class ViewHolder
    {
        TextView txtEventName,txtEventDate,txtQtdIng,txtSaleValue,txtEventLocation;
        RelativeLayout eventLayout;
        ImageView backgroundImage;
        LinearLayout footLayout;
        ImageView testIv;
    }

    public EventListAdapter(ArrayList<Event> events, Activity mContext)
    {
        this.events = events;
        this.mContext = mContext;
    }

    @Override
    public int getCount()
    {
        return events.size();
    }

    @Override
    public Object getItem(int position)
    {
        return events.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not follow an event if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving attachment to the list view.
            convertView = mContext.getLayoutInflater().inflate(R.layout.event_row_item, parent, false);
            holder = new ViewHolder();
            holder.txtEventName   = (TextView) convertView.findViewById(R.id.eventName);
            holder.txtEventDate  = (TextView) convertView.findViewById(R.id.eventDate);
            holder.txtQtdIng  = (TextView) convertView.findViewById(R.id.qtdIng);
            holder.txtSaleValue  = (TextView) convertView.findViewById(R.id.saleValue);
            holder.txtEventLocation = (TextView) convertView.findViewById(R.id.eventLocation);
            holder.eventLayout =  (RelativeLayout ) convertView.findViewById(R.id.eventLayout);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.backgroundImage);
            holder.footLayout =  (LinearLayout) convertView.findViewById(R.id.footLayout);
            holder.testIv= (ImageView) convertView.findViewById(R.id.testIv);

            // The else branch below relies on every recycled row having been tagged here with its
            // holder.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Event event = events.get(position);
        holder.txtEventName.setText(event.getNome());
        holder.txtEventDate.setText(event.getData() + " - " + event.getHorário());

        // The footer colour is read from the shared client setting on every bind, so a recycled
        // row always picks up the current colour.
        holder.footLayout.setBackground(Constants.client.getActionBarColor(mContext));
        holder.txtQtdIng.setText(event.getQtd_ing());

        // The value arrives as text with dots as thousands separators and a comma as decimal mark;
        // dots are removed first, then the comma becomes a dot, so "1.234,50" becomes 1234.5.
        // Swapping the two replaces would delete the decimal point too. Text in any other shape,
        // such as an empty string, makes parseDouble throw NumberFormatException.
        double valor = Double.parseDouble(event.getVal_venda().replace(".","").replace(",","."));
        holder.txtSaleValue.setText(CurrencyUtil.toCurrency(valor, false));
        holder.txtEventLocation.setText(event.getLocal() +  ", " +event.getCidade() + " - " + event.getEstado());

        // The null check lets a row layout without backgroundImage still bind; rm_bg shows while
        // the logo loads and stays if the load fails.
        if(holder.backgroundImage != null) {
            Picasso.with(mContext)
                    .load(event.getLogo())
                    .placeholder(R.drawable.rm_bg)
                    .error(R.drawable.rm_bg)
                    .into(holder.backgroundImage);
        }

        return convertView;
    }
}
