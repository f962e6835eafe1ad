/*
 * Keeps an EditText showing a euro amount in the fr-FR format while the user types digits. Each
 * change strips dots, commas, spaces and the euro sign, reads the remaining digits as cents and
 * rewrites the field, so typing 1, 2, 3 shows the amount 1.23. The cursor is placed two characters
 * before the end, ahead of the trailing symbol. parseCash undoes the same format back into a
 * value.
 */
package gestor.utils.currency;

import android.text.Editable;
import android.widget.EditText;

import gestor.utils.Calculator;

import java.text.NumberFormat;
import java.util.Locale;

public class EuroCashFormatter implements CashFormatter {

    private EditText editText;
    /**
     * Last text this watcher wrote; a change equal to it is its own output and is ignored.
     */
    private String current = "";


    public EuroCashFormatter(EditText edt){
        editText = edt;
        editText.setText("0,00 \u20ac");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!s.toString().equals(current)){
            Locale loc = new Locale("fr", "FR");
            // Detached while rewriting so that setText does not call this method again.
            editText.removeTextChangedListener(this);
            String cleanString = s.toString().replaceAll("[., \u20ac]", "");
            cleanString = cleanString.replace("\u00a0", "").replace("\u202f", ""); //Devido ao espaco nao separavel

            // A field cleared of every digit reads as zero.
            double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
            String formatted = NumberFormat.getCurrencyInstance(loc).format((parsed/100));
            current = formatted;

            editText.setText(formatted);
            editText.setSelection(current.length()-2); //O simbolo fica no fim, cursor antes dele
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public double parseCash(String formatedCash) {
        String cleanString = formatedCash.replaceAll("[., \u20ac]","");
        cleanString = cleanString.replace("\u00a0","").replace("\u202f","");
        double parsed = Double.parseDouble(cleanString);
        // Digits are cents, so the cleaned 123456 becomes 1234.56; an empty or non-numeric string
        // makes Double.parseDouble throw NumberFormatException.
        return Calculator.doDiv(2, parsed,100.0);
    }
}
