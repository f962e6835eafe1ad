/*
 * Creates TextWatchers that rewrite an EditText to follow a pattern in which '#' takes the next
 * entered character and any other character is copied as a literal; unmask removes only . - / ( ),
 * so letters and spaces pass through.
 */
package gestor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = Mask.unmask(s.toString());
                String mascara = "";
                // The setText call below triggers onTextChanged again; that nested call only
                // stores the unmasked text in old and clears the flag, so each edit is reformatted
                // once.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are inserted while text grows, and when deleting only before a
                    // remaining digit. When deleting with mask "##/##", "12/" shrinks to "12".
                    if (m != '#' && (str.length() > old.length() || i < str.length())) {
                        mascara += m;
                        continue;
                    }
                    try {
                        // Once the entered characters run out, charAt throws and the loop ends at
                        // that '#'.
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }


                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }

}
