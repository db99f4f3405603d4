/*
 * Wraps a replaceable underlying stream and adds handling only when that stream is an InputRecord.
 * A read whose record reports nothing available calls readMessage first, and available() calls
 * readMessage only when isMessageAvailable is true. Skip, mark, reset and close pass straight
 * through.
 */
package com.melrinia.net.gsl;

import java.io.IOException;
import java.io.InputStream;

class GSLInputStream extends InputStream {

    private InputStream ir;
    private byte one_byte[];

    public GSLInputStream(InputStream ir) {
        this.ir = ir;
        one_byte = new byte[1];
    }

    public void setInputStream(InputStream ir) {
        this.ir = ir;
    }

    public int read() throws IOException {
        int i;
        // A zero-byte result is retried after yielding, so this blocks until a byte or end of
        // stream; the byte is masked to 0..255 so it cannot be mistaken for -1.
        while ((i = read(one_byte, 0, 1)) == 0) {
            Thread.yield();
        }
        if (i < 0) {
            return -1;
        }
        return one_byte[0] & 0xff;
    }

    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len) throws IOException {
        if (ir instanceof InputRecord) {
            InputRecord sslir = (InputRecord) ir;
            if (sslir.available() <= 0) {
                sslir.readMessage();
            }
        }
        return ir.read(b, off, len);
    }

    public long skip(long n) throws IOException {
        return ir.skip(n);
    }

    public int available() throws IOException {
        if (!(ir instanceof InputRecord)) {
            return ir.available();
        }

        // If the record buffer is empty, read the next message
        // when one is available.

        int availLen = ir.available();

        if (availLen > 0) {
            return availLen;
        }
        InputRecord sslir = (InputRecord) ir;
        // Checking isMessageAvailable first means readMessage is only called when a message is
        // waiting.
        if (sslir.isMessageAvailable()) {
            sslir.readMessage();
        }
        return ir.available();
    }

    public void close() throws IOException {
        ir.close();
    }

    public synchronized void mark(int mark) {
        ir.mark(mark);
    }

    public synchronized void reset() throws IOException {
        ir.reset();
    }

    public boolean markSupported() {
        return ir.markSupported();
    }
}
