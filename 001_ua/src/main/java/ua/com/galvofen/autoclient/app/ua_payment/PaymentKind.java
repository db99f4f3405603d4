/*
 * Holds one payment kind, identified by its code string and exposed through a getter only.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

public class PaymentKind {

    private String code;

    public String getCode() {
        return code;
    }

}
