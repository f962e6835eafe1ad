/*
 * Totals for one payment form in a cashier closing; the amount and fee are kept as text and parsed
 * each time they are read.
 */
package gestor.model;

import gestor.utils.Calculator;
import gestor.utils.Parse;

public class CashierClosePayment {
    private String nome_evento;
    private String pag_forma;
    /**
     * The defaults of 0 and "0" give zero figures when nothing fills these fields.
     */
    private int quantidade = 0;
    private String valor = "0";
    private String taxa = "0";

    public CashierClosePayment() {
    }

    public String getNome_evento() {
        return nome_evento;
    }

    public double getTaxa() {
        return Parse.toDouble(taxa);
    }

    public String getPag_forma() {
        return pag_forma;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public double getValor() {
        return Calculator.doSubtract(2, Parse.toDouble(valor), getTaxa());
    }
}
