package com.melrinia.transport.secure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This extension of {@link Socket} from JRE delegates most of the job to
 * JRE {@link Socket}.
 * <p>The extension provide _secure_ implementation of {@link InputStream} and {@link OutputStream}
 * methods. The implementation incorporates encryption/decryption transformations
 * and MAC computation/check.</p>
 */
public final class TunnelSocket extends Socket {

    /** underlying handshake procedure */
    private HandshakeBase handshake;
    /** handshake execution status */
    private boolean handshakeDone = false;
    /** flag to perform handshake procedure automatically when a stream is requested */
    private boolean autoHandshake = true;
    /** unencrypted IO stream for application data */
    private PollingInputStream appInput;
    /** unencrypted IO stream for application data */
    private DelegatingOutputStream appOutput;
    /**
     * Record streams that take over application IO once the handshake has supplied the keys.
     */
    private DecryptingInputStream recordIn;
    private EncryptingOutputStream recordOut;

    /**
     * Protected no-arg constructor.
     */
    protected TunnelSocket() {
    }

    /**
     * Connect to target host using specified encryption context.
     * @param host remote host address
     * @param port remote host port
     * @param ctx encryption context
     * @throws IOException
     */
    public TunnelSocket(String host, int port, ProxyUtils ctx) throws IOException {
        // Connects at once. The handshake runs only when a stream is requested or ensureHandshake
        // is called.
        super(host, port);
        if (ctx == null) {
            throw new IllegalArgumentException("Socket context can't be null");
        }
        // The handshake class is looked up by its fully qualified name, so renaming or moving
        // class a breaks every connection at run time.
        try {
            // the handshake implementation is loaded by name
            this.handshake = (HandshakeBase)Class.forName("com.melrinia.transport.secure.a").newInstance();
        } catch (Exception impossible) {
            impossible.printStackTrace();
            throw new IOException(impossible+"");
        }
        this.handshake.attach(this);
        this.handshake.setContext(ctx);
        // Both application streams start on the raw socket streams, so until ensureHandshake swaps
        // them, application data passes unencrypted.
        InputStream recIn = super.getInputStream();
        recordIn = new DecryptingInputStream();
        recordIn.setSource(recIn);
        appInput = new PollingInputStream(recIn);
        OutputStream recOut = super.getOutputStream();
        recordOut = new EncryptingOutputStream();                                                  
        recordOut.setTarget(recOut);
        appOutput = new DelegatingOutputStream(recOut);
    }

    /**
     * Returns the underlying low-level output stream.
     * @return output stream of the super class
     * @throws IOException
     */
    final OutputStream rawOutput() throws IOException {
        return super.getOutputStream();
    }

    /**
     * Returns the underlying low-level input stream.
     * @return input stream of the super class
     * @throws IOException
     */
    final InputStream rawInput() throws IOException {
        return super.getInputStream();
    }

    /**
     * Returns wrapper for unencrypted input stream of this socket.
     * <p>This wrapper returns decrypted input data.</p>
     * <p>If the handshake has not been done yet and automatic handshake is enabled, the handshake
     * procedure is performed by this call.</p>
     * <p>You might change this behavior (automatic handshake) by setting {@link #setAutoHandshake(boolean)}</p> property.
     * @return input stream for clear data from this socket
     * @throws IOException
     */
    @Override
    public final InputStream getInputStream() throws IOException {
        // With autoHandshake off, this stream stays unencrypted until ensureHandshake is called
        // explicitly.
        if (!handshakeDone && autoHandshake)
            ensureHandshake();
        return appInput;
    }

    /**
     * Returns wrapper for unencrypted output stream of this socket.
     * <p>This wrapper encrypts data that is written in this output stream. The
     * data is sent to the underlying {@link OutputStream} when the buffer is full or on <code>flush()</code>.</p>
     * <p>If the handshake has not been done yet and automatic handshake is enabled, the handshake
     * procedure is performed by this call.</p>
     * <p>You might change this behavior (automatic handshake) by setting {@link #setAutoHandshake(boolean)}</p> property.
     * @return encrypting output stream of this socket
     * @throws IOException
     */
    @Override
    public final OutputStream getOutputStream() throws IOException {
        if (!handshakeDone && autoHandshake)
            ensureHandshake();
        return appOutput;
    }

    /**
     * Controls automatic handshake procedure.
     * <p>Automatic handshake is performed when a stream of this socket is requested.</p>
     * @param autoHandshake automatic handshake mode (if <code>true</code>)
     */
    public final void setAutoHandshake(boolean autoHandshake) {
        this.autoHandshake = autoHandshake;
    }

    /**
     * Performs the handshake procedure for this socket, if necessary.
     * @throws IOException
     */
    public final void ensureHandshake() throws IOException {
        if (handshakeDone)
            return;
        // If the handshake throws, handshakeDone stays false and the streams are not switched.
        handshake.handshake();
        handshakeDone = true;
        // The keys exist only after the handshake. The client's recvKey decrypts, its sendKey
        // encrypts, and both directions share one MAC key.
        recordIn.initDecryptKey(handshake.getRecvKey());
        recordIn.setMacKey(handshake.getMacKey());
        
        recordOut.initEncryptKey(handshake.getSendKey());
        recordOut.setMacKey(handshake.getMacKey());
        // Swapped last, so the application streams never reach record streams that lack keys.
        appInput.setSource(recordIn);
        appOutput.setTarget(recordOut);
    }

}
