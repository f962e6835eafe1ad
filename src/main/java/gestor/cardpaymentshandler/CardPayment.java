/*
 * Card payment steps: start the payment, then report success or failure.
 */
package gestor.cardpaymentshandler;

public interface CardPayment {
    void doPayment();

    void successSale();

    void failSale(String msg);
}
