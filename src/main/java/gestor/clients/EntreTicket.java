/*
 * The Entre Tickets brand of the POS: its theme, logo and bar colour come from resources, and it
 * sells in reais. Unlike TicketBrasil it takes debit cards.
 */
package gestor.clients;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import entretickets.pos.R;

import gestor.utils.currency.CurrencyUtil;

public class EntreTicket implements POSClient {

    @Override
    public int getStyle() {
        return R.style.EntreTicketTheme;
    }

    @Override
    public int getIcone() {
        return R.drawable.logo_entreticket;
    }

    @Override
    public Drawable getActionBarColor(Context context) {
        // Builds a new drawable on each call from the brand's primary colour resource.
        return new ColorDrawable(context.getResources().getColor(R.color.entreticket_primary));
    }

    @Override
    public String getName() {
        return "Entre Tickets";
    }

    @Override
    public boolean allowDebit() {
        return true;
    }

    @Override
    public CurrencyUtil.Currency getCurrency() {
        return CurrencyUtil.Currency.REAL;
    }
}
