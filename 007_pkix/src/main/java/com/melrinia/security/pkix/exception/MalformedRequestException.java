/*
 * Adds no members to PKIXException; every constructor delegates, so code catching PKIXException
 * also catches this, with the parent's message chain and cause printing.
 */
package com.melrinia.security.pkix.exception;

public class MalformedRequestException extends PKIXException {

    public MalformedRequestException() {
        super();
    }
    
    public MalformedRequestException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public MalformedRequestException(String message) {
        super(message);
    }
    
    public MalformedRequestException(Throwable cause) {
        super(cause);
    }
}
