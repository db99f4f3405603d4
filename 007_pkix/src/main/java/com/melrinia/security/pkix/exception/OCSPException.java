/*
 * Stateless subclass of PKIXException whose four constructors only forward their arguments to the
 * parent's matching constructors.
 */
package com.melrinia.security.pkix.exception;

public class OCSPException extends PKIXException {

    public OCSPException() {
        super();
    }
    
    public OCSPException(String message, Throwable cause) {
      super(message, cause);
    }

    public OCSPException(String message) {
      super(message);
    }

    public OCSPException(Throwable cause) {
      super(cause);
    }

}
