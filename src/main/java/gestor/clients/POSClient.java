package gestor.clients;

import android.content.Context;
import android.graphics.drawable.Drawable;

import gestor.utils.currency.CurrencyUtil;

/**
 * The brand the app is built for: its theme, logo, bar colour, name, whether it takes debit
 * cards and the currency it sells in. Constants.client holds the one in use.
 */
public interface POSClient {

    int getStyle();

    int getIcone();

    Drawable getActionBarColor(Context context);

    String getName();

    boolean allowDebit();

    CurrencyUtil.Currency getCurrency();
}
