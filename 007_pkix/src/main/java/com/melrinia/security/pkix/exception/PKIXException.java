/*
 * Base exception of the package that builds a context chain: append records extra messages, and
 * toString prints the class name, those messages and the exception's own message, plus the cause
 * when one was recorded. When a cause is recorded, printStackTrace prints its trace instead of
 * this one. Integer codes map to fixed texts through getMessage(int).
 */
package com.melrinia.security.pkix.exception;

import java.util.ArrayList;
import java.util.List;

public class PKIXException extends Exception {
    // Таблица кодов
    
    // Ошибки создания объекта в формате ASN1
    public static final int INCORRECT_ENCODING_ASN1 = 1;
    
    // Ошибки декодирования ASN1 структуры
    public static final int INCORRECT_DECODING_ASN1 = 2;
    
    /**
     * This is separate from Throwable's own cause and is set only in the (message, cause)
     * constructor, so other constructors leave it null even when they pass a cause.
     */
    private Throwable cause;
    private final List<String> messages = new ArrayList<String>();
    
    public void append(String msg) {
        messages.add(msg);
    }
    
    public PKIXException() {
        super();
    }
    
    /**
     * The code only selects the message text and is not kept; codes other than 1 and 2 give the
     * unknown-error text.
     */
    public PKIXException(final int code) {
        super(getMessage(code));
    }
    
    public PKIXException(final int code, Throwable cause) {
        super(getMessage(code), cause);
    }
    
    public PKIXException(String message, Throwable cause) {
      super(message, cause);
      this.cause = cause;
    }
    
    public PKIXException(String message) {
        super(message);
    }
    
    public PKIXException(Throwable cause) {
        super(cause);
    }

    @Override
    public void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            cause.printStackTrace();
        }   
    }
    
    /**
     * Appended messages are written newest first, then getMessage(): after append("a") and
     * append("b") on message "m", the result is "b >> a >> m".
     */
    private void appendChain(StringBuffer buf) {
        for (int i = messages.size()-1; i >= 0; --i) {
            buf.append(messages.get(i));
            buf.append(" >> ");
        }
        buf.append(this.getMessage());
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        buf.append(": ");
        this.appendChain(buf);
        
        if (cause != null) {
            buf.append(" -> ").append(cause.getClass().getName());
            buf.append(cause.toString());
            
        }
        return buf.toString();
    }
    
    public static String getMessage(final int code) {
        switch (code) {
            case INCORRECT_ENCODING_ASN1:
                return "Ошибка кодирования объекта в ASN1 структуру.";
            case INCORRECT_DECODING_ASN1:
                return "Ошибка декодирования ASN1 структуры.";
            default:
                return "Неизвестная ошибка.";
        }
    }
}
