/*
 * Adapts a list of Event objects for a spinner. The closed view and every dropdown row are one
 * TextView holding the event's name. Both go through a shared row builder that differs only in the
 * platform layout it inflates. The list is kept by reference, so the adapter reads whatever it
 * holds at the time.
 */
package gestor.spinneradapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gestor.model.Event;

import java.util.ArrayList;

/**
 * Shows each Event by its name, in the closed spinner and in its dropdown.
 */
public class EventAdapter extends BaseAdapter {

    private ArrayList<Event> events;
    private Activity activity;

    public EventAdapter(ArrayList<Event> events, Activity activity) {
        this.events = events;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id matches the same event only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getRow(int layout, int position, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; a recycled one keeps its layout and gets new text
        // below. The cast relies on both platform layouts having a TextView as their root.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(events.get(position).getNome());
        return convertView;
    }
}
