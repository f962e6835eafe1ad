/*
 * One lot report line whose Value is formatted through CurrencyUtil each time getValue is called,
 * while Lote and Qtd return raw text.
 */
package gestor.model;

import gestor.utils.currency.CurrencyUtil;

public class LoteReport {
    private String Lote;
    private String Qtd;
    private String Value;


    public LoteReport() {
    }

    public String getLote() {
        return Lote;
    }

    public String getQtd() {
        return Qtd;
    }

    public String getValue() {
        return CurrencyUtil.getFormattedValue(Value);
    }
}
