package gestor.utils.currency;

import android.text.Editable;
import android.widget.EditText;

import gestor.utils.Calculator;

import java.text.NumberFormat;
import java.util.Locale;

public class KwanzaCashFormatter implements CashFormatter {

    private EditText editText;
    private String current = "";


    public KwanzaCashFormatter(EditText edt){
        editText = edt;
        editText.setText("Kz 0,00");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text equal to current is our own output and is skipped; otherwise digits are read as
        // cents: Kz 0,001 becomes 1, shown as 0,01.
        if(!s.toString().equals(current)){
            Locale loc = new Locale("pt", "BR");
            // Detached during setText so this handler is not re-entered.
            editText.removeTextChangedListener(this);
            //O padrao pt_BR e usado e o R$ e trocado por Kz
            String cleanString = s.toString().replaceAll("[Kz ,.]", "");
            cleanString = cleanString.replace("\u00a0", ""); //Devido ao espaco nao separavel

            // A field cleared of every digit reads as zero.
            double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
            String formatted = NumberFormat.getCurrencyInstance(loc).format((parsed/100)).replace("R$","Kz ");
            current = formatted;

            editText.setText(formatted);
            editText.setSelection(current.length()); //O simbolo fica no inicio, cursor no fim
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Digits are read as cents and divided by 100.
     */
    @Override
    public double parseCash(String formatedCash) {
        String cleanString = formatedCash.replaceAll("[Kz,.]","");
        cleanString = cleanString.replace("\u00a0","");
        double parsed = Double.parseDouble(cleanString);
        return Calculator.doDiv(2, parsed,100.0);
    }
}
