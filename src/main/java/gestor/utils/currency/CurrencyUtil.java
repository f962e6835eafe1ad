/*
 * Formats amounts and picks input formatters from the currency set on Constants.client. toCurrency
 * and toCurrencyEditTextFormatter both check KWANZA first, then EURO, and fall back to the
 * Brazilian real for any other value. Kwanza output reuses the pt-BR format with the R$ symbol
 * swapped for Kz, so kwanza amounts use comma decimals and dot grouping.
 */
package gestor.utils.currency;

import android.widget.EditText;

import gestor.utils.Constants;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyUtil {


    public enum Currency {
        EURO, REAL, KWANZA;
    }


    private static final Locale REAL_CURRENCY = new Locale("pt", "BR");
    private static final Locale EURO_CURRENCY = new Locale("fr", "FR");
    private static final Locale JAPAN_CURRENCY = new Locale("ja", "JP");


    /**
     * When space is false a further space is inserted after R$; when true the locale's own output
     * is returned unchanged.
     */
    private static String toBrasilCurrency(double value, boolean space){
        String br = NumberFormat.getCurrencyInstance(REAL_CURRENCY).format(value);
        if(!space){
            return br.replace("R$", "R$ ");
        }else{
            return br;
        }
    }

    private static String toEuroCurrency(double value){
        return NumberFormat.getCurrencyInstance(EURO_CURRENCY).format(value);
    }

    private static String toIeneCurrency(double value){
        return NumberFormat.getCurrencyInstance(JAPAN_CURRENCY).format(value);
    }

    private static String toKzCurrency(double value, boolean space){
        return toBrasilCurrency(value,space).replace("R$", "Kz");
    }

    public static String toCurrency(double value, boolean space){
        if(Constants.client.getCurrency().equals(Currency.KWANZA))
            return toKzCurrency(value, space);
        if(Constants.client.getCurrency().equals(Currency.EURO))
            return toEuroCurrency(value);
        else
            return toBrasilCurrency(value, space);
    }

    public static CashFormatter toCurrencyEditTextFormatter(EditText edt){
        if(Constants.client.getCurrency().equals(Currency.KWANZA)){
            return new KwanzaCashFormatter(edt);
        }
        if(Constants.client.getCurrency().equals(Currency.EURO)){
            return new EuroCashFormatter(edt);
        }
        else {
            return new RealCashFormatter(edt);
        }
    }


    /**
     * Parses a plain decimal string such as "12.5" and formats it in the chosen currency; text
     * that is not a number comes back unchanged.
     */
    public static String getFormattedValue(String value){
        try{
            return toCurrency(Double.parseDouble(value), true);
        }catch (NumberFormatException e){
            return value;
        }
    }
}
