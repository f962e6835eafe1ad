/*
 * Cashier figures for the cre, deb and din forms, received as text. Each value getter parses its
 * field on every call, and each Total getter combines a value with its fee, while the quantities
 * stay raw strings.
 */
package gestor.model;

import gestor.utils.Calculator;
import gestor.utils.Parse;

public class CashierValue {
    private String qtd_cre;
    private String qtd_deb;
    private String qtd_din;
    private String val_cre;
    private String val_cre_taxa;
    private String val_deb;
    private String val_deb_taxa;
    private String val_din;
    private String val_din_taxa;
    private String data_ultima;


    public CashierValue() {
    }

    public double getVal_din() {
        return Parse.toDouble(val_din);
    }

    public double getTotaldin() {
        // Combines the parsed value and fee through Calculator.doPlus with 2 as first argument;
        // for example, val_din "50" and val_din_taxa "2" go in as 50 and 2.
        return Calculator.doPlus(2, getVal_din(), getVal_din_taxa());
    }

    /**
     * Returned unparsed, unlike the value getters.
     */
    public String getQtd_din() {
        return qtd_din;
    }

    public double getVal_din_taxa() {
        return Parse.toDouble(val_din_taxa);
    }

    public double getVal_deb() {
        return Parse.toDouble(val_deb);
    }

    public double getTotaldeb() {
        return Calculator.doPlus(2, getVal_deb(), getVal_deb_taxa());
    }

    public String getQtd_deb() {
        return qtd_deb;
    }

    public double getVal_deb_taxa() {
        return Parse.toDouble(val_deb_taxa);
    }

    public double getVal_cre() {
        return Parse.toDouble(val_cre);
    }

    public double getTotalcre() {
        return Calculator.doPlus(2, getVal_cre(), getVal_cre_taxa());
    }

    public String getQtd_cre() {
        return qtd_cre;
    }

    public double getVal_cre_taxa() {
        return Parse.toDouble(val_cre_taxa);
    }

    public String getData_ultima() {
        return data_ultima;
    }

}
