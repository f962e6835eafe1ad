/*
 * Builds a TextWatcher that reformats an EditText's digits into the CPF pattern ###.###.###-## as
 * the user types; unmask strips everything but digits, and getDefaultMask returns that same
 * pattern whatever it is given.
 */
package gestor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CpfCnpjMaks {

    private static final String maskCPF = "###.###.###-##";

    public static String unmask(String s) {
        return s.replaceAll("[^0-9]*", "");
    }

    public static TextWatcher insert(final EditText editText) {
        return new TextWatcher() {

            // setText below fires onTextChanged again; this flag makes that nested call only
            // record the digits in old and return, which stops endless reformatting.
            boolean isUpdating;
            String old = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = CpfCnpjMaks.unmask(s.toString());
                String mask = getDefaultMask(str);

                if (str.length() == 11) {
                    mask = maskCPF;
                }

                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                char[] a = mask.toCharArray();
                String mascara = "";

                int j = 0;

                for (char k : a) {
                    // Literals are added while the digit count grows, or while it shrinks with
                    // digits still left. Typing a third digit turns "12" into "123." at once;
                    // deleting the dot of "123." leaves the count at three, so the dot is not
                    // re-added and the text stays "123".
                    if (k != '#' && str.length() > old.length() || k != '#' && str.length() < old.length() && str.length() != j) {
                        mascara += k;
                        continue;
                    }

                    try {
                        mascara += str.charAt(j++);
                    } catch (Exception e) {
                        break;
                    }
                }

                String dds = mascara;
                isUpdating = true;
                editText.setText(dds);
                editText.setSelection(dds.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }

    private static String getDefaultMask(String str) {
        return maskCPF;
    }

}
