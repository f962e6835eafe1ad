/*
 * Groups an event's per-lot report lines with a total that is formatted as currency on read.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import gestor.utils.currency.CurrencyUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TicketReport implements IJsonObject{
    /**
     * Starts as an empty list, so getLotes returns a live, non-null list when the input lacks
     * Lotes.
     */
    private List<LoteReport> Lotes = new ArrayList<>();
    private String Event;
    private String Total;

    @Override
    public Type getType(){
        return new TypeToken<List<TicketReport>>(){}.getType();
    }

    public String getEvent(){
        return Event;
    }

    public String getTotal(){
        return CurrencyUtil.getFormattedValue(Total);
    }

    public List<LoteReport> getLotes(){
        return Lotes;
    }
}
