/*
 * Subclass of PKIXException that adds nothing; its constructors hand every argument straight to
 * the parent.
 */
package com.melrinia.security.pkix.exception;

public class TemplateException extends PKIXException {

    public TemplateException() {
        super();
    }
    
    public TemplateException(String message, Throwable cause) {
      super(message, cause);
    }
    
    public TemplateException(String message) {
        super(message);
    }
    
    public TemplateException(Throwable cause) {
        super(cause);
    }
}
