package com.melrinia.security;

/**
 * A security error identified by its application error code (see ApplicationMessages); the
 * suffix adds details to the message.
 */
public class SecurityErrorCode extends ErrorCodeException {

    private final int code;

    public SecurityErrorCode(int code) {
        super(code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The suffix is empty here, so the message gets no details unless a subclass overrides this.
     */
    public String getSuffix() {
        return "";
    }
}
