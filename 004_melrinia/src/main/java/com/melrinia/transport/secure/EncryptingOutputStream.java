package com.melrinia.transport.secure;

import com.melrinia.b.crypto.KeyType;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.Mac;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} that manages OFB mode encryption and work with MAC.
 * Write operations collect only plain data in the buffer. Each
 * time buffer filled to its' end (and on <code>flush()</code> operation) data block collected
 * from the buffer is encrypted and sent to the sink.
 * <p>So a single <code>write</code> call might produce several actual write operations or several
 * <code>write</code> calls might produce single write to the underlying stream.</p>
 */
final class EncryptingOutputStream extends OutputStream {

    /** additional data sink */
    private OutputStream sink;
    /** data buffer */
    private byte[] buffer = new byte[32764 + 6];
    /** current position at buffer (in bytes) */
    private int pos;
    /** current size of pending data (in bytes) */
    private int size;
    /** cipher engine */
    private Cipher cipher;
    /** engine for MAC computation */
    private Mac macEngine;

    /**
     * Protected constructor.
     */
    protected EncryptingOutputStream() {
        // reset leaves pos at 2, so the first two buffer bytes stay free for the length header.
        reset();
        CryptoFactory fct = CryptoFactory.getInstance();
        cipher = fct.getCipherOFB();
        macEngine = fct.getMacEngine();
    }

    public final void setTarget(OutputStream target) {
        sink = target;
    }

    /** {@inheritDoc} **/
    @Override
    public final synchronized void write(int b) throws IOException {
        int free;
        // A record carries at most 32764 data bytes, the same limit the reader enforces.
        if ((free = 32764 - size) <= 0) {
            flushRecord();
        }
        buffer[pos ++] = (byte)b;
        size ++;
    }

    /** {@inheritDoc} **/
    @Override
    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /** {@inheritDoc} **/
    @Override
    public final synchronized void write(byte[] b, int off, int len) throws IOException {
        int free, c;
        do {
            free = 32764 - size;
            // Copies as much as fits and sends a record whenever 32764 bytes are pending. Example:
            // with 32760 pending and len 10, 4 bytes fill and send a record, then 6 start the next
            // one.
            c = Math.min(free, len);
            System.arraycopy(b, off, buffer, pos, c);
            off += c;
            len -= c;
            pos += c;
            size += c;
            // Flushing here keeps free above zero on the next pass, so the loop always makes
            // progress.
            if (size == 32764)
                flushRecord();
        } while (len > 0);
    }

    /**
     * Empties the buffer.
     */
    private synchronized void reset() {
        pos = 2;
        size = 0;
    }

    /** {@inheritDoc} **/
    @Override
    public final void flush() throws IOException {
        flushRecord();
    }

    /**
     * Initializes cipher to a given key and for encryption mode.
     *
     * @param keyValue raw representation of a key to use
     */
    public final void initEncryptKey(byte[] keyValue) {
        KeyType encryptKey = KeyType.ENCRYPT_KEY; // just documentation
        cipher.init(0, keyValue, HandshakeBase.zeroBlock);
    }

    public final void setMacKey(byte[] keyValue) {
        KeyType hashKey = KeyType.HASH_KEY; // just documentation
        macEngine.init(keyValue);
    }

    /**
     * Encrypts data buffer, writes it to the <code>sink</code> and
     * empties it.
     */
    private void flushRecord() throws IOException {
        int dataLen = size;
        // An empty buffer sends nothing, so flush() with no pending data writes no record.
        if (size <= 0)
            return;
        //---set header ---//
        buffer[0] = (byte)(size >> 8);
        // Big-endian length: 300 data bytes give header bytes 0x01 0x2C.
        buffer[1] = (byte)size;

        // The MAC is taken over the header and plaintext before crypt overwrites the data in
        // place. The reader checks it after decrypting.
        macEngine.update(buffer, 0, 2 + size);
        byte[] digest = macEngine.doFinal();

        cipher.crypt(buffer, 2, buffer, 2, size);
        //---send data---//
        sink.write(buffer, 0, 2 + size);
        //---send MAC---//
        sink.write(digest, 0, 4);
        // Flushes the sink after each record so a buffered sink does not hold it back.
        sink.flush();
        reset();
    }

    /** {@inheritDoc} **/
    @Override
    public final void close() throws IOException {
        flushRecord();
        // Pending data is sent first. After this the stream cannot be written again.
        buffer = null;
        cipher = null;
        macEngine = null;
    }

}
