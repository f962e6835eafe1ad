/*
 * Feeds a spinner with one row per TableConfig, each row showing that entry's getMes_numero()
 * value; the closed spinner and its drop-down list are both built by the same getCustomView method
 * from the table_row_item layout.
 */
package gestor.spinneradapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.TableConfig;

import java.util.List;

public class TableSpinnerAdapter extends ArrayAdapter {

    private Activity activity;
    private List<TableConfig> objects;

    public TableSpinnerAdapter(Activity act, int textViewResourceId, List<TableConfig> objects) {
        super(act, textViewResourceId, objects);
        this.activity = act;
        this.objects = objects;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so no view is recycled; position
     * must lie within the list given to the constructor.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        View row = inflater.inflate(R.layout.table_row_item, parent, false);

        TextView label = (TextView) row.findViewById(R.id.txtTableName);

        label.setText(objects.get(position).getMes_numero());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
