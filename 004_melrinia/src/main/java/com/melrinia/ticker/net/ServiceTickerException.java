/*
 * A runtime wrapper that gives a localized message for unreachable hosts. getMessage returns the
 * bundle's connectionRefused text when the cause is a NoRouteToHostException and the cause's own
 * message otherwise. Each instance loads its bundle from rc/ServiceTickerException under the
 * package path.
 */
package com.melrinia.ticker.net;

import java.net.NoRouteToHostException;
import java.util.ResourceBundle;

/**
 * Общий класс, освобождающий пользователя от создания отображаемых ошибок,
 * возникающих по различным причинам при использовании IBTP-транспорта.
 */
public class ServiceTickerException extends RuntimeException {
    private ResourceBundle messages;

    public ServiceTickerException(Throwable cause) {
        super(cause);
        messages = ResourceBundle.getBundle(ServiceTickerException.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/ServiceTickerException");
    }

    public String getMessage() {
        Throwable cause = getCause();
        if (cause instanceof NoRouteToHostException) {
            return messages.getString("connectionRefused");
        }else
            return cause.getMessage();
    }
}
