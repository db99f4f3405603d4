package com.melrinia.net.gsl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream of a GSL socket: writes to the plain socket stream until the handshake is done,
 * then to the record stream that encrypts and authenticates the data.
 */
class GSLOutputStream extends OutputStream {

    private OutputStream os;

    public GSLOutputStream(OutputStream os) {
        this.os = os;
    }

    /**
     * Later writes go to the new stream. The old one is neither flushed nor closed here.
     */
    public void setOutputStream(OutputStream os) {
        this.os = os;
    }

    public void write(int b) throws IOException {
        os.write(b);
    }

    public void write(byte b[]) throws IOException {
        // Passed on as a single call, so os receives the whole array at once.
        os.write(b, 0, b.length);
    }

    public void write(byte b[], int off, int len) throws IOException {
        os.write(b, off, len);
    }

    public void flush() throws IOException {
        os.flush();
    }

    public void close() throws IOException {
        os.close();
    }
}
