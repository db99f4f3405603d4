package com.melrinia.transport.secure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for handshake protocol implementation.
 * <p>General procedure:</p>
 * <ul>
 *   <li>client sends hello message,</li>
 *   <li>server sends session ID [sessionId is session identificator],</li>
 *   <li>client sends [sessionId session key] encrypted with the context key</li>
 *   <li>server sends mac1 mac2 as mac[sessionId,session key,64] and mac[sessionId,session key[64..128],64]</li>
 * </ul>
 */
abstract class HandshakeBase {

    /** block of eight zero bytes passed to cipher initialization */
    protected static final byte[] zeroBlock = new byte[]{0,0,0,0, 0,0,0,0};

    /** connected socket */
    protected TunnelSocket socket;
    /** input data stream of connected socket */
    protected InputStream input;
    /** output data stream of connected socket */
    protected OutputStream output;
    /** current state of handshake */
    protected int state = 1;
    /** session identificator that is received from server at first handshake stage */
    protected byte[] sessionId;
    /** key for sent data encryption */
    protected byte[] sendKey;
    /** key for received data decryption */
    protected byte[] recvKey;
    /** key for MAC computation */
    protected byte[] macKey;
    /*** cryptographic transformations of current connection */
    protected ProxyUtils context;

    /**
     * Protected constructor.
     */
    protected HandshakeBase() {
    }

    /**
     * Assign handshake procedure with a socket to operate.
     * <p>This method gets its' {@link #input} and {@link #output} streams
     * from the given socket.</p>
     * @param socket
     * @throws IOException
     */
    final void attach(TunnelSocket socket) throws IOException {
        // Uses the socket's raw streams, so handshake messages are neither encrypted nor framed as
        // records.
        this.socket = socket;
        input = this.socket.rawInput();
        output = this.socket.rawOutput();
    }

    /**
     * Assign cryptographic context that is used for handshake procedure implementation
     * @param context
     */
    final void setContext(ProxyUtils context) {
        this.context = context;
    }

    /**
     * Performs the handshake procedure using current socket and encryption context.
     * @throws IOException
     */
    public final void handshake() throws IOException {
        // state starts at 1 and each step of run advances it. The keys are set only during run, so
        // this must finish before the getters are used.
        run();
    }

    /**
     * Runs actual handshake procedure.
     */
    protected abstract void run() throws IOException;

    public final byte[] getSendKey() {
        // Returns the field itself, not a copy. The value is null until the handshake has
        // generated the keys.
        return sendKey;
    }

    public final byte[] getRecvKey() {
        return recvKey;
    }

    public final byte[] getMacKey() {
        return macKey;
    }

}
