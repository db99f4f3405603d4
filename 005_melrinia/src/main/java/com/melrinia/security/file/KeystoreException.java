package com.melrinia.security.file;

import com.melrinia.security.CryptoException;

/**
 * Исключение файловых хранилищ ключей с числовым кодом ошибки.
 */
public final class KeystoreException extends CryptoException {
    /**
     * The numeric code is the only payload; the message comes from the CryptoException base class.
     */
    public KeystoreException(final int code) {
        super(code);
    }

    /**
     * @return String message
     */
    @Override
    public final String getMessage() {
        // Declared final so subclasses cannot change the message derived from the code.
        return super.getMessage();
    }
}
