/*
 * Plain PKIXException subclass: each constructor passes its arguments on, inheriting append, the
 * chained toString and the cause-aware printStackTrace.
 */
package com.melrinia.security.pkix.exception;

public class SyntaxException extends PKIXException {

    public SyntaxException() {
        super();
    }
    
    public SyntaxException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public SyntaxException(String message) {
        super(message);
    }
    
    public SyntaxException(Throwable cause) {
        super(cause);
    }
}
