/*
 * Carries one event's payment totals split into cash, credit and debit, with a count beside each
 * amount. Amount getters pass the stored string through CurrencyUtil.getFormattedValue, while the
 * count getters and getEvent return the raw strings.
 */
package gestor.model;

import com.google.gson.reflect.TypeToken;

import gestor.utils.currency.CurrencyUtil;

import java.lang.reflect.Type;
import java.util.List;

public class PaymentReport implements IJsonObject {
    /**
     * The capitalized names match the JSON keys as written, and the "" defaults are what the
     * getters work from for any key left out.
     */
    private String Cash = "";
    private String Cash_Qtd = "";
    private String Event = "";
    private String Credit = "";
    private String Credit_Qtd = "";
    private String Debit = "";
    private String Debit_Qtd = "";
    private String Total = "";
    private String Total_Qtd = "";

    @Override
    public Type getType() {
        return new TypeToken<List<PaymentReport>>() {
        }.getType();
    }

    public String getEvent() {
        return Event;
    }

    public String getCash() {
        return CurrencyUtil.getFormattedValue(Cash);
    }

    public String getCredit() {
        return CurrencyUtil.getFormattedValue(Credit);
    }

    public String getDebit() {
        return CurrencyUtil.getFormattedValue(Debit);
    }

    public String getTotal() {
        return CurrencyUtil.getFormattedValue(Total);
    }

    public String getTotal_Qtd() {
        return Total_Qtd;
    }

    public String getCash_Qtd() {
        return Cash_Qtd;
    }

    public String getCredit_Qtd() {
        return Credit_Qtd;
    }

    public String getDebit_Qtd() {
        return Debit_Qtd;
    }
}
