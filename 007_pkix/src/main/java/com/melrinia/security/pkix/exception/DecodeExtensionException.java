/*
 * PKIXException subclass with no state of its own; constructors delegate directly, and only the
 * message-plus-cause one lets the parent's toString append the cause.
 */
package com.melrinia.security.pkix.exception;

public class DecodeExtensionException extends PKIXException {

    public DecodeExtensionException() {
        super();
    }
    
    public DecodeExtensionException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public DecodeExtensionException(String message) {
        super(message);
    }
    
    public DecodeExtensionException(Throwable cause) {
        super(cause);
    }
}
