package com.melrinia.transport.secure;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Chained exception.
 */
public class ChainedIOException extends IOException {

    /** root cause exception */
    protected Throwable cause;

    /**
     * Public constructor.
     */
    public ChainedIOException() {
    }

    /**
     * Public constructor.
     */
    public ChainedIOException(String s) {
        super(s);
    }

    /**
     * Prints stack trace to standard output.
     */
    @Override
    public void printStackTrace() {
        // Goes to standard output, not to standard error as Throwable's default does.
        printStackTrace(java.lang.System.out);
    }

    /**
     * Prints stack trace of root cause exception.
     */
    @Override
    public void printStackTrace(PrintStream s) {
        // Locks the stream so the prefix and the cause's trace stay together. When a cause is set,
        // only the class name and the cause's trace are printed.
        synchronized (s) {
            if (cause != null) {
                s.print(getClass().getName() + ": ");
                cause.printStackTrace(s);
            } else {
                super.printStackTrace(s);
            }
        }
    }

    /**
     * Prints stack trace of root cause exception.
     */
    @Override
    public void printStackTrace(PrintWriter s) {
        synchronized (s) {
            if (cause != null) {
                s.print(getClass().getName() + ": ");
                cause.printStackTrace(s);
            } else {
                super.printStackTrace(s);
            }
        }
    }

}
