/*
 * PKIXException subclass with no fields; constructors delegate unchanged, and the cause reaches
 * the parent's toString only through the message-and-cause form.
 */
package com.melrinia.security.pkix.exception;

public class SigRequiredException extends PKIXException {

    public SigRequiredException() {
        super();
    }

    public SigRequiredException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public SigRequiredException(String message) {
        super(message);
    }
    
    public SigRequiredException(Throwable cause) {
        super(cause);
    }
}
