package com.melrinia.net.gsl;

import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Mac;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers written data and sends it as GSL records. 
 *   <p>GSL package format :
 *       <ul><li>A 2-byte big-endian header with the length of the 
 * transmitted data.
 *   <LI>The encrypted data, at most 32764 bytes.
 *   <LI>A 4-byte MAC computed over the header and the clear data.</ul>
 */
class OutputRecord extends OutputStream implements Record {
    protected OutputStream os;
    protected byte[] buf;
    protected int count;
    protected int offset;
    private Cipher cipher;
    private Mac mac;

    /**
     * reset() leaves the first LENGTH_SIZE bytes free for the header written in writeMessage.
     */
    protected OutputRecord() {
        buf = new byte[BUFFER_SIZE];
        reset();
        CryptoFactory factory = CryptoFactory.getInstance();
        cipher = factory.getCipherOFB();
        mac = factory.getMacEngine();
    }

    protected OutputRecord(OutputStream sink) {
        this();
        this.os = sink;
    }

    public void setOutputStream(OutputStream sink) {
        this.os = sink;
    }

    /**
     * Write a single byte of data to the package.
     * @param b value of byte to be written.
     */
    public synchronized void write(int b) throws IOException {
        // A full record is sent before the byte is added, so count never exceeds DATA_SIZE.
        if (DATA_SIZE-count < 1) {
            writeMessage();
        }
        buf[offset++] = (byte)b;
        count++;
    }

    /**
     * Write a buffer of data the package.
     * @param b byte array where data is located.
     */
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Write buffer of data from byte array <i>b</i> starting at offset 
     * <i>off</i> to <i>len</i> bytes.
     */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        // A record is sent each time the buffer fills. For example, 40000 bytes into an empty
        // buffer send one 32764-byte record and leave 7236 buffered.
        int i = 0;
        do {
            int write = Math.min(DATA_SIZE-count, len-i);
            System.arraycopy(b, off+i, buf, offset, write);
            i += write;
            offset += write;
            count += write;
            if (count == DATA_SIZE) {
                writeMessage();
            }
        } while (i < len);
    }

    /**
     * Reset internal pointer to initial (offset) position.
     */
    public synchronized void reset() {
        // offset always equals count plus LENGTH_SIZE.
        offset = LENGTH_SIZE;
        count = 0;
    }

    /**
     * Encrypts and sends the buffered data as one record.
     */
    public void flush() throws IOException {
        // With nothing buffered, flush sends nothing, not an empty record.
        writeMessage();
    }

    public void  setEncryptKey(byte[] key) {
        cipher.init(0, key, Handshaker.CIPHER_SYNC);
    }

    public void setHashKey(byte[] key) {
        mac.init(key);
    }

    /**
     * The MAC is computed before encryption because crypt overwrites the clear data in place. The
     * MAC is sent after the encrypted data.
     */
    void writeMessage() throws IOException {
        if (count > 0) {
            // count is at most 32764, so it fits the 2-byte big-endian header.
            buf[0] = (byte)(count >> 8);
            buf[1] = (byte)(count);
            mac.update(buf, 0, LENGTH_SIZE+count);
            byte[] macValue = mac.doFinal();
            cipher.crypt(buf, LENGTH_SIZE, buf, LENGTH_SIZE, count);
            os.write(buf, 0, LENGTH_SIZE+count);
            //write mac
            os.write(macValue, 0, MAC_SIZE);
            os.flush();
            reset();
        }
    }

    /**
     * Buffered data is sent first; the underlying stream is not closed here.
     */
    public void close() throws IOException{
        flush();
        buf      = null;
        cipher   = null;
        mac      = null;
    }
}
