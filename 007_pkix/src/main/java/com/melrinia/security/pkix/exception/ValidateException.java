/*
 * PKIXException subclass with no state; its constructors delegate as given, keeping the parent's
 * message-chain and cause behaviour.
 */
package com.melrinia.security.pkix.exception;

public class ValidateException extends PKIXException {

    public ValidateException() {
        super();
    }
    
    public ValidateException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public ValidateException(String message) {
        super(message);
    }
    
    public ValidateException(Throwable cause) {
        super(cause);
    }
}
