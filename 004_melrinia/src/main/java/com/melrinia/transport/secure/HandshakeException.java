/*
 * Signals protocol failures in the handshake and in record reading; the two-argument form stores
 * the underlying exception as cause, which printStackTrace then prints.
 */
package com.melrinia.transport.secure;

/**
 * Typical protocol exception.
 */
public final class HandshakeException extends ChainedIOException {

    /**
     * Public constructor.
     */
    public HandshakeException() {
        super();
    }

    /**
     * Public constructor.
     */
    public HandshakeException(String s) {
        super(s);
    }

    /**
     * Public constructor.
     */
    public HandshakeException(String s, Throwable t) {
        super(s);
        cause = t;
    }

}
