/*
 * Groups cashier-close lots and payments by event name into one print entry per event, then sums
 * money values and counts for the cash, debit and credit forms. generateCCPrint builds the entries
 * from LOTES and PAGAMENTOS and fills the form totals, while getCCPayment adds each matched
 * payment's fee into totalTarifa as a side effect. The getters report the totals only after
 * generateCCPrint has run.
 */
package gestor.handler;

import gestor.model.CashierCloseLot;
import gestor.model.CashierClosePayment;
import gestor.model.CashierClosePrint;
import gestor.utils.Calculator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups the cashier close lots and payments by event for printing and keeps the totals
 */
public class CashierClosePrintHandler {

    /**
     * Lot event names decide which print entries exist: only events that have at least one lot get
     * an entry.
     */
    private ArrayList<CashierCloseLot> LOTES = new ArrayList<>();
    /**
     * Payments are matched to lots by event name; a payment whose event has no lot lands in no
     * entry and in no total.
     */
    private ArrayList<CashierClosePayment> PAGAMENTOS = new ArrayList<>();
    private ArrayList<CashierCloseLot> PERMANENTE = new ArrayList<>();

    private ArrayList<CashierClosePrint> ccPrintList;
    private double totalDin;
    private double totalDeb;
    private double totalCre;
    /**
     * Filled by getCCPayment while entries are built, not by the summing loop in generateCCPrint.
     */
    private double totalTarifa;
    /**
     * These three fields count payments per form, summed from each entry's payment quantity.
     */
    private int totalDinAmount;
    private int totalDebAmount;
    private int totalCreAmount;

    /**
     * Constructor
     */
    public CashierClosePrintHandler() {
        this.totalCre = 0;
        this.totalDin = 0;
        this.totalDeb = 0;
        this.totalTarifa = 0;
        this.totalDinAmount = 0;
        this.totalDebAmount = 0;
        this.totalCreAmount = 0;
        this.ccPrintList = new ArrayList<>();
    }

    /**
     * Builds one print entry per event and sums the payment totals
     */
    public void generateCCPrint(){

        // Example: lots for events A, A and B give two entries, A with two lots and B with one;
        // payments for B then supply B's three forms.
        HashMap<String, ArrayList<CashierCloseLot>> lotsByEvent = new HashMap<>();
        HashMap<String, ArrayList<CashierClosePayment>> paymentsByEvent = new HashMap<>();

        for (CashierCloseLot lot : LOTES) {
            ArrayList<CashierCloseLot> lots = lotsByEvent.get(lot.getNome_evento());
            if (lots == null) {
                lots = new ArrayList<>();
                lotsByEvent.put(lot.getNome_evento(), lots);
            }
            lots.add(lot);
        }

        for (CashierClosePayment pagamento : PAGAMENTOS) {
            ArrayList<CashierClosePayment> payments = paymentsByEvent.get(pagamento.getNome_evento());
            if (payments == null) {
                payments = new ArrayList<>();
                paymentsByEvent.put(pagamento.getNome_evento(), payments);
            }
            payments.add(pagamento);
        }

        // Iteration follows HashMap key order, so print entries are not in input order.
        for (String eventName : lotsByEvent.keySet()) {
            CashierClosePrint print = new CashierClosePrint();
            print.setEvent_name(eventName);
            print.setLots(lotsByEvent.get(eventName));

            // Each form is looked up separately, so an entry holds at most one payment per form;
            // "CAR" is the credit code.
            print.setPaymentCRE(getCCPayment(paymentsByEvent.get(eventName), "CAR"));
            print.setPaymentDEB(getCCPayment(paymentsByEvent.get(eventName), "DEB"));
            print.setPaymentDIN(getCCPayment(paymentsByEvent.get(eventName), "DIN"));

            ccPrintList.add(print);
        }

        // Totals are summed only after every entry is built, so totalTarifa is already complete at
        // this point.
        for (CashierClosePrint print : ccPrintList) {
            totalDin = Calculator.doPlus(2, totalDin, print.getPaymentDIN().getValor());
            totalDinAmount += print.getPaymentDIN().getQuantidade();

            totalDeb = Calculator.doPlus(2, totalDeb, print.getPaymentDEB().getValor());
            totalDebAmount += print.getPaymentDEB().getQuantidade();

            totalCre = Calculator.doPlus(2, totalCre, print.getPaymentCRE().getValor());
            totalCreAmount += print.getPaymentCRE().getQuantidade();
        }
    }

    /**
     * Returns the first payment of the given form and adds its fee to the fee total
     */
    public CashierClosePayment getCCPayment(ArrayList<CashierClosePayment> paymentArray, String forma){
        // A missing payment list returns null before touching totalTarifa.
        if(paymentArray == null){
            return null;
        }
        for(CashierClosePayment payment : paymentArray){
            if(payment.getPag_forma().equals(forma)){

                // The fee is added on every call that finds a match, so looking up the same form
                // again adds its fee again.
                totalTarifa = Calculator.doPlus(2, totalTarifa, payment.getTaxa());

                return payment;
            }
        }

        return null;
    }

    /**
     * Getters section
     */
    public ArrayList<CashierClosePrint> getCcPrint() {
        return ccPrintList;
    }

    public double getTotalDin() {
        return totalDin;
    }

    public double getTotalDeb() {
        return totalDeb;
    }

    public double getTotalCre() {
        return totalCre;
    }

    public double getTotalTarifa() {
        return totalTarifa;
    }

    public int getTotalDinAmount() {
        return totalDinAmount;
    }

    public int getTotalDebAmount() {
        return totalDebAmount;
    }

    public int getTotalCreAmount() {
        return totalCreAmount;
    }

    /**
     * The grand total adds the fee total to the three form values.
     */
    public double getTotal() {
        return Calculator.doPlus(2, totalDin, totalCre, totalDeb, totalTarifa);
    }

    /**
     * Sums each entry's own total count rather than adding up the three per-form count fields.
     */
    public int getTotalAmount() {
        int total = 0;

        for (CashierClosePrint value : ccPrintList) {
            total += value.getTotalAmount();
        }

        return total;
    }
}
