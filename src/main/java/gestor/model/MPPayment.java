/*
 * Describes a card payment request. build picks credit or debit, the private constructor pulls the
 * device id and access token from Constants.loggedPos, and toString renders the request fields.
 * Constants.loggedPos must be set before build is called.
 */
package gestor.model;

import gestor.utils.Constants;

public class MPPayment {
    /**
     * Static, and overwritten by every construction, so it holds the token from the last payment
     * built.
     */
    public static String MP_ACCESS_TOKEN;
    private String id;
    private PaymentMethod paymentMethod;
    private double amount;
    /**
     * installment stays 1 and poiType keeps its fixed value, since nothing here changes either.
     */
    private int installment = 1;
    private String reference;
    private String poi;
    private String poiType = "ABECS_PAX_D200_GPRS";


    private MPPayment(PaymentMethod paymentMethod, double amount, String reference) {
        super();
        this.paymentMethod = paymentMethod;
        this.amount = amount;
        this.reference = reference;
        this.poi = Constants.loggedPos.getId_device_tef();
        MP_ACCESS_TOKEN = Constants.loggedPos.getMp_access_token();
    }

    public String getReference() {
        return this.reference;
    }

    public static MPPayment build(double amount, String paymentMethod, String reference) {
        PaymentMethod method = PaymentMethod.DEBIT_CARD;

        // Only "CAR" selects credit, and any other code falls back to debit; a null code throws
        // here.
        if (paymentMethod.equals("CAR"))
            method = PaymentMethod.CREDIT_CARD;

        return new MPPayment(method, amount, reference);
    }

    public String getPoi() {
        return poi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return " {payment_type=" + paymentMethod.getText()
                + ", transaction_amount=" + amount
                + ", installments=" + installment
                + ", external_reference='" + reference + '\''
                + ", poi='" + poi + '\''
                + ", poi_type='" + poiType + '\''
                + '}';
    }

    public enum PaymentMethod {
        CREDIT_CARD("credit_card"), DEBIT_CARD("debit_card");

        private String method;

        PaymentMethod(String method) {
            this.method = method;
        }

        public String getText() {
            return this.method;
        }
    }
}
