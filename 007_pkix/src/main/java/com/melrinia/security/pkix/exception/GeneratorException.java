/*
 * Carries nothing beyond PKIXException: each constructor calls the parent with the same arguments,
 * so the message chain and cause handling come from there.
 */
package com.melrinia.security.pkix.exception;

public class GeneratorException extends PKIXException {

    public GeneratorException() {
        super();
    }
    
    public GeneratorException(String message, Throwable cause) {
      super(message, cause);
    }

    public GeneratorException(String message) {
      super(message);
    }

    public GeneratorException(Throwable cause) {
      super(cause);
    }

}
