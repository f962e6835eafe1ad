package gestor.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import entretickets.pos.R;

import gestor.model.TicketType;

/**
 * One row of the ticket list: the ticket's text, its quantity between a minus and a plus button,
 * and a table spinner that the list shows for tickets sold by table. The buttons change the
 * ticket's quantity itself, from 0 up to the limit that setMaxValue gives (none until then).
 */
public class ValueSelector extends LinearLayout {

    private TicketType ticketType;
    private TextView valueTextView;
    private int maxValue = Integer.MAX_VALUE;

    public ValueSelector(Activity activity, TicketType ticketType) {
        super(activity);
        this.ticketType = ticketType;
        activity.getLayoutInflater().inflate(R.layout.value_selector, this, true);
        valueTextView = (TextView) findViewById(R.id.valueTextView);
        findViewById(R.id.minusButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(ValueSelector.this.ticketType.getQuantidade() - 1);
            }
        });
        findViewById(R.id.plusButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setValue(ValueSelector.this.ticketType.getQuantidade() + 1);
            }
        });
    }

    /**
     * A value outside 0..max is ignored.
     */
    public void setValue(int value) {
        if (value < 0 || value > maxValue) {
            return;
        }
        ticketType.setQuantidade(value);
        valueTextView.setText(String.valueOf(value));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
