package com.melrinia.security.exception;

/**
 * Unchecked counterpart of the checked storage exceptions; carries only an optional message, no
 * error code.
 */
@SuppressWarnings({"WeakerAccess", "serial"})
public final class SecurityRuntimeException extends RuntimeException {
    /**
     * Создает экземпляр класса
     */
    public SecurityRuntimeException() {
        super();
    }

    /**
     * Создает экземпляр класса с сообщением
     *
     * @param message
     * текст сообщения
     */
    public SecurityRuntimeException(String message) {
        super(message);
    }
}
