/*
 * Shows each sector's name in a sector_row_item row, reusing rows through a view holder stored in
 * the view's tag. The list is handed to ArrayAdapter, whose getItem supplies the sector for each
 * position.
 */
package gestor.listadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.Sector;

import java.util.ArrayList;

public class SectorListAdapter extends ArrayAdapter<Sector>
{
    private ArrayList<Sector> sectors;
    private int lastPosition = -1;
    Activity activity;

    public SectorListAdapter(ArrayList<Sector> sectors, Activity context, int resource)
    {
        super(context,resource,sectors);
        this.sectors = sectors;
        this.activity = context;
    }

    private static class ViewHolder {
        TextView sectorName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        //get the item for this position
        Sector item = getItem(position);

        // Binding sets only the name, so a recycled row carries nothing else over from the sector
        // it showed before.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.sector_row_item, parent, false);

            viewHolder.sectorName = (TextView) convertView.findViewById(R.id.sectorName);

            convertView.setTag(viewHolder);
        }else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every bind, whether the row is new or recycled.
        viewHolder.sectorName.setText(item.getNome());

        //return the completed view to render on screen
        return convertView;
    }
}
