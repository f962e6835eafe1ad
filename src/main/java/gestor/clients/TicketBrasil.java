package gestor.clients;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import entretickets.pos.R;

import gestor.utils.currency.CurrencyUtil;

/**
 * Its event list is asked for with gmet=5 (URL.eventListURL). It takes card sales only as
 * "Cartão", with no separate debit.
 */
public class TicketBrasil implements POSClient {

    @Override
    public int getStyle() {
        return R.style.TicketBrasilTheme;
    }

    @Override
    public int getIcone() {
        return R.drawable.logo_ticketbrasil;
    }

    @Override
    public Drawable getActionBarColor(Context context) {
        return new ColorDrawable(context.getResources().getColor(R.color.ticketbrasil_primary));
    }

    @Override
    public String getName() {
        return "Ticket Brasil";
    }

    @Override
    public boolean allowDebit() {
        return false;
    }

    @Override
    public CurrencyUtil.Currency getCurrency() {
        return CurrencyUtil.Currency.REAL;
    }
}
