/*
 * Currency text watcher that also turns formatted text back into numbers.
 */
package gestor.utils.currency;

import android.text.TextWatcher;

public interface CashFormatter extends TextWatcher {
    double parseCash(String formattedCash);
}
