/*
 * Thin PKIXException subclass; its constructors forward unchanged, and a cause given without a
 * message is not recorded for the parent's own printStackTrace.
 */
package com.melrinia.security.pkix.exception;

public class InternalErrorException extends PKIXException {

    public InternalErrorException() {
        super();
    }
    
    public InternalErrorException(String message, Throwable cause) {
      super(message, cause);
    }

    public InternalErrorException(String message) {
      super(message);
    }

    public InternalErrorException(Throwable cause) {
      super(cause);
    }

}
