package com.melrinia.transport.secure;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Auxiliary class.
 * <p>This output stream is a wrapper that does nothing, but delegates its' operations to the given
 * output stream. Its' purpose is to hide the actual implementation of {@link OutputStream} -- once
 * allocated it could be reused several times. Its' internal <code>target</code> could be
 * changed. So an application code would manipulate with a single (same) stream while its'
 * underlying implementation might change.</p>
 */
final class DelegatingOutputStream extends OutputStream {

    /** (underlying) target stream */
    private OutputStream target;

    /**
     * Public constructor.
     * @param target stream to wrap
     */
    public DelegatingOutputStream(OutputStream target) {
        // The target can be swapped with setTarget. Each call goes to whichever stream is current
        // at that moment.
        this.target = target;
    }

    /**
     * Replaces target stream of operations.
     * @param target new target stream
     */
    public final void setTarget(OutputStream target) {
        this.target = target;
    }

    /**
     * {@inheritDoc}
     * <p>Delegates to the <code>target</code></p>
     */
    @Override
    public final void write(int b) throws IOException {
        target.write(b);
    }

    /**
     * {@inheritDoc}
     * <p>Delegates to the <code>target</code></p>
     */
    @Override
    public final void write(byte[] b) throws IOException {
        // Routes through the three-argument write, so only that method touches the target.
        write(b, 0, b.length);
    }

    /**
     * {@inheritDoc}
     * <p>Delegates to the <code>target</code></p>
     */
    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        target.write(b, off, len);
    }

    /**
     * {@inheritDoc}
     * <p>Delegates to the <code>target</code></p>
     */
    @Override
    public final void flush() throws IOException {
        target.flush();
    }

    /**
    * {@inheritDoc}
    * <p>Delegates to the <code>target</code></p>
    */
    @Override
    public final void close() throws IOException {
        // Closes only the current target. A stream replaced earlier by setTarget is left open.
        target.close();
    }

}
