package com.melrinia.security;

/**
 * Error of a key storage or a cryptographic operation, identified by its numeric code (the code
 * table of {@link ErrorCodeException}); subclasses may add a detail text.
 */
public class CryptoException extends ErrorCodeException {

    private final int errorCode;

    public CryptoException(int errorCode) {
        super(errorCode);
        // The code is kept here as well so getErrorCode can be final.
        this.errorCode = errorCode;
    }

    public CryptoException(int errorCode, Throwable cause) {
        this(errorCode);
        // The cause can be set only once. A second initCause throws IllegalStateException.
        initCause(cause);
    }

    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * @return text appended to the code's message, empty by default
     */
    public String getDetailMessage() {
        return "";
    }

    /**
     * This goes through getDetailMessage, so a subclass override shows up here.
     */
    public final String getDetails() {
        return getDetailMessage();
    }
}
