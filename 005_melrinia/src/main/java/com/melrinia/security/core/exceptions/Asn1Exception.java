/*
 * Base checked exception for the ASN.1 code. Its printing depends on a private cause field kept
 * apart from Throwable's own cause, so the constructor chosen decides what printStackTrace and
 * toString show.
 */
package com.melrinia.security.core.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс исключений.
 */
public class Asn1Exception extends Exception {

    /**
     * Set only by the message-and-cause constructor; the reason and cause-only constructors pass
     * the cause to Throwable but leave this null, so printing ignores it.
     */
    private Throwable cause;

    /**
     * Сообщения, выводимые в обратном порядке перед основным сообщением.
    */
    private final List messages = new ArrayList();

    public Asn1Exception()
    {

    }

    public Asn1Exception(int reason, Throwable cause)
    {
        super(Asn1Exception.messageFor(reason), cause);
    }

    /**
     * Reason 1 gives the encoding message, 2 the decoding message, and any other value, such as 0
     * or 3, the unknown-error text.
     */
    private static String messageFor(int reason)
    {
        switch (reason) {
            case 1:
                return "Ошибка кодирования объекта в ASN1 структуру.";
            
            case 2:
                return "Ошибка декодирования ASN1 структуры.";
            
            
            default:
                return "Неизвестная ошибка.";
        }
    }

    public Asn1Exception(String message, Throwable cause)
    {
        super(message, cause);
        this.cause = cause;
    }

    public Asn1Exception(String message)
    {
        super(message);
    }

    public Asn1Exception(Throwable cause)
    {
        super(cause);
    }

    @Override
    public void printStackTrace()
    {
        // With a stored cause, only that cause's trace is printed, and this exception's own frames
        // are left out.
        if(cause == null)
            super.printStackTrace();
        else
            cause.printStackTrace();
    }

    private void appendMessages(StringBuffer buffer)
    {
        for(int i = messages.size() - 1; i >= 0; i--)
        {
            buffer.append((String)messages.get(i));
            buffer.append(" >> ");
        }

        // No-argument instances have a null message, which StringBuffer appends as the text null.
        buffer.append(getMessage());
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName());
        buffer.append(": ");
        appendMessages(buffer);
        if(cause != null)
        {
            buffer.append(" -> ");
            buffer.append(cause.getClass().getName());
            buffer.append(cause.toString());
        }
        return buffer.toString();
    }
}
