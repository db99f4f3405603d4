/*
 * Stateless PKIXException subclass whose constructors delegate unchanged; use the
 * message-and-cause form to have the cause shown by printStackTrace and toString.
 */
package com.melrinia.security.pkix.exception;

public class CryptoException extends PKIXException {

    public CryptoException() {
        super();
    }
    
    public CryptoException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public CryptoException(String message) {
        super(message);
    }    
    
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
