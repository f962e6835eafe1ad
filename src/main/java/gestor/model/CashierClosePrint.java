/*
 * Gathers a cashier-closing printout: the lots, plus one payment summary each for DIN, DEB and
 * CRE, from which totals, counts and fees are derived on demand. The constructor fills all three
 * payment slots and their setters ignore null, so the total methods never meet a null payment.
 */
package gestor.model;

import gestor.utils.Calculator;

import java.util.ArrayList;

public class CashierClosePrint {
    private ArrayList<CashierCloseLot> lots;
    private String event_name;
    private CashierClosePayment paymentDIN;
    private CashierClosePayment paymentDEB;
    private CashierClosePayment paymentCRE;

    public CashierClosePrint() {
        lots = new ArrayList<>();
        paymentDIN = new CashierClosePayment();
        paymentDEB = new CashierClosePayment();
        paymentCRE = new CashierClosePayment();
    }

    public double getTotal() {
        // Each getValor already has its fee passed to doSubtract, so adding getTaxa back brings in
        // the fees again; for example, CRE valor 100 with taxa 5 yields 95 there, and getTaxa
        // contributes the 5.
        return Calculator.doPlus(2, paymentCRE.getValor(), paymentDEB.getValor(), paymentDIN.getValor(), getTaxa());
    }

    /**
     * Plain int sum of the three quantities; an untouched payment adds 0.
     */
    public int getTotalAmount() {
        return paymentCRE.getQuantidade() + paymentDEB.getQuantidade() + paymentDIN.getQuantidade();
    }

    public double getTaxa() {
        return Calculator.doPlus(2, paymentDIN.getTaxa(), paymentDEB.getTaxa(), paymentCRE.getTaxa());
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public ArrayList<CashierCloseLot> getLots() {
        return lots;
    }

    /**
     * Unlike the payment setters, this one accepts null.
     */
    public void setLots(ArrayList<CashierCloseLot> lots) {
        this.lots = lots;
    }

    public CashierClosePayment getPaymentDIN() {
        return paymentDIN;
    }

    public void setPaymentDIN(CashierClosePayment paymentDIN) {
        if (paymentDIN != null) {
            this.paymentDIN = paymentDIN;
        }
    }

    public CashierClosePayment getPaymentDEB() {
        return paymentDEB;
    }

    public void setPaymentDEB(CashierClosePayment paymentDEB) {
        if (paymentDEB != null) {
            this.paymentDEB = paymentDEB;
        }
    }

    public CashierClosePayment getPaymentCRE() {
        return paymentCRE;
    }

    public void setPaymentCRE(CashierClosePayment paymentCRE) {
        if (paymentCRE != null) {
            this.paymentCRE = paymentCRE;
        }
    }
}
