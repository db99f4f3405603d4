package com.melrinia.transport.secure;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper that delegates to a replaceable source {@link InputStream}.
 * When the source is a {@link DecryptingInputStream}, the next record
 * is read on demand.
 */
final class PollingInputStream extends InputStream {

    /** source stream */
    private InputStream source;
    /** buffer for single byte read */
    private byte[] singleByte;

    /**
     * Public constructor.
     * @param source to wrap
     */
    public PollingInputStream(InputStream source) {
        // Before the handshake this is the raw socket stream. ensureHandshake swaps in the
        // DecryptingInputStream.
        this.source = source;
        singleByte = new byte[1];
    }

    public final void setSource(InputStream source) {
        this.source = source;
    }

    /** {@inheritDoc} **/
    @Override
    public final int read() throws IOException {
        int status;
        // Yields and retries while the source returns 0 bytes, so a single-byte read never returns
        // 0.
        for (status = read(singleByte, 0, 1); status == 0; status = read(singleByte, 0, 1))
            Thread.yield();
        if (status < 0)
            return -1;
        return singleByte[0] & 0xFF;
    }

    /** {@inheritDoc} **/
    @Override
    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /** {@inheritDoc} **/
    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        DecryptingInputStream dec;
        if (source instanceof DecryptingInputStream) {
            dec = (DecryptingInputStream)source;
            // Fetches the next record only when the decrypted buffer is empty. This blocks until a
            // record arrives.
            if (dec.available() <= 0) {
                dec.readRecord();
            }
        }
        return source.read(b, off, len);
    }

    /** {@inheritDoc} **/
    @Override
    public final long skip(long n) throws IOException {
        return source.skip(n);
    }

    /** {@inheritDoc} **/
    @Override
    public final int available() throws IOException {
        if (!(source instanceof DecryptingInputStream)) {
            return source.available();
        }
        /* decrypted data already buffered */
        int a = source.available();
        // Buffered plaintext is reported without touching the socket.
        if (a > 0)
            return a;
        /* try to process more encrypted data */
        DecryptingInputStream dec = (DecryptingInputStream)source;
        // A record is read only if raw bytes are waiting, so an idle connection does not block
        // available().
        if (dec.hasPending()) {
            dec.readRecord();
        }
        return source.available();
    }

    /** {@inheritDoc} **/
    @Override
    public final void close() throws IOException {
        source.close();
    }

    /** {@inheritDoc} **/
    @Override
    public final synchronized void mark(int readlimit) {
        source.mark(readlimit);
    }

    /** {@inheritDoc} **/
    @Override
    public final synchronized void reset() throws IOException {
        source.reset();
    }

    /** {@inheritDoc} **/
    @Override
    public final boolean markSupported() {
        return source.markSupported();
    }

}
