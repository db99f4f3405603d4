/*
 * Enumerates template kinds, each tied to the integer code that BPTemplateTypeSerializer writes in
 * its place.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

public enum BPTemplateType {

    TO_BUDGET_OR_NON_BUDGET_ACCOUNTS(0),

    TO_SINGLE_ACCOUNT_NO_DIRECTION(1),

    /**
     * Shares code 1 with the constant above, so both serialize to the same number.
     */
    TO_SINGLE_ACCOUNT_WITH_DIRECTION(1),

    FOR_STATE_PROPERTY_LEASE(2);


    private final int code;

    private BPTemplateType(int code) {
        this.code = code;
    }


    public final int getCode() {
        return code;
    }

}
