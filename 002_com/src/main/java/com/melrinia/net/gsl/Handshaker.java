/*
 * Base for the handshake exchange. `GSLSocket` gives it the socket, from which it takes the raw
 * unencrypted streams, and the context. It then calls `handshake` and reads the three keys that
 * `doHandshake` in a subclass is expected to fill.
 */
package com.melrinia.net.gsl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <code>Handshaker</code> implements handshake protocol. 
 * The <code>ClientHandshaker</code> and <code>ServerHandshaker</code> 
 * are implementations of this protocol.
 *
 */
abstract class Handshaker {
    protected GSLSocket socket;
    protected GSLContext context;
    protected InputStream is;
    protected OutputStream os;
    protected byte[] sessionID,
                     encKey,
                     decKey,
                     hashKey;
    
    /**
     * Every handshake starts at `CLIENT_HELLO`; the constants number the protocol steps in order.
     */
    protected int state = CLIENT_HELLO;
    //
    // STATUSES 
    //
    public static final int CLIENT_HELLO    = 1;
    public static final int SERVER_HELLO    = 2;
    public static final int KEYS_EXCHANGE   = 3;
    public static final int FINISH          = 4;
    
    /**
     * Shared by `InputRecord` and `OutputRecord` as the cipher's initial sync, so both ends start
     * their cipher streams from the same value.
     */
    protected static final byte[] CIPHER_SYNC =
        new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    
    protected Handshaker(){ }    
    
    /**
     * Stores raw streams, so handshake messages are never wrapped in records.
     */
    void setSocket(GSLSocket socket) throws IOException {
        this.socket = socket;
        this.is = this.socket.getSocketInputStream();
        this.os = this.socket.getSocketOutputStream();
    }
    
    void setSocketContext(GSLContext context) { 
        this.context = context; 
    }
    
    public void handshake() throws IOException{
        doHandshake();
    }
    
    protected abstract void doHandshake() throws IOException;
    
    /**
     * These getters return null until `doHandshake` assigns the keys.
     */
    public byte[] getEncryptKey() {
        return encKey;
    }
    public byte[] getDecryptKey() {
        return decKey;
    }
    public byte[] getHashKey() {
        return hashKey;
    }
}
