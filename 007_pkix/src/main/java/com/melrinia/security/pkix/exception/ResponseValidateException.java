/*
 * PKIXException whose reason is a Cause value rather than a text. The Cause-only constructor
 * leaves certSN and nextUp null, while the (certSN, date) constructor fixes the reason to
 * NOT_ACTUAL_RESPONSE and keeps a copy of the date. getMessage returns toString, so the message
 * lists all three fields.
 */
package com.melrinia.security.pkix.exception;

import java.util.Date;

public class ResponseValidateException extends PKIXException {

    public static enum Cause {
        UNSUPPORTED_TYPE,
        INVALID_REQUEST_SIGNATURE,
        TIMEOUT,
        NOT_ACTUAL_RESPONSE
    }
    
    private String certSN;
    private Date nextUp;

    private final Cause cause;
    
    public ResponseValidateException(final Cause cause) {
        super();
        this.cause = cause;
    }
    
    public ResponseValidateException(final String certSN, final Date date) {
        super();
        
        this.cause = Cause.NOT_ACTUAL_RESPONSE;
        this.certSN = certSN;
        // The date is copied here and again in getNextUp, so neither the caller's Date nor a
        // returned one shares state with the field; date must be non-null.
        this.nextUp = new Date(date.getTime());
    }
    
    public Cause getValidateCause() {
        return cause;
    }
    
    public String getCertSN() {
        return this.certSN;
    }
    
    public Date getNextUp() {
        return new Date(this.nextUp.getTime());
    }
    
    @Override 
    public String getMessage() {
        return toString();
    }

    @Override
    public String toString() {
        return "ResponseValidateException [certSN=" + certSN + ", nextUp=" + nextUp + ", cause=" + cause + "]";
    }
}
