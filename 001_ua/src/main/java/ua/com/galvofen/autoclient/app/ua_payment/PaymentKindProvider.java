/*
 * Contract for finding a payment kind by its code string.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

public interface PaymentKindProvider {

    PaymentKind findPaymentKind(String code);

}
