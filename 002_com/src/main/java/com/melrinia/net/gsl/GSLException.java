/*
 * An IOException for GSL protocol failures that can carry a separate root cause. When a cause is
 * set, both printStackTrace overloads print a fixed class-name prefix followed by the cause's own
 * trace in place of this exception's trace.
 */
package com.melrinia.net.gsl;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Indicates serious GSL problems (like protocol errors, such
 * as a bad MAC in the handshake result).
 */

public class GSLException extends IOException {
	
    private Throwable rootCause;

    public GSLException() {
		super();
	}

    public GSLException(String message)	{
		super(message);
	}

    public GSLException(String message, Throwable cause){
		super(message);
		rootCause = cause;
	}

    public GSLException(Throwable cause){
		// A null cause throws NullPointerException here, because its message is read before it is
		// stored.
		super(cause.getLocalizedMessage());
		rootCause = cause;
	}

    public Throwable getRootCause() {
		return rootCause;
	}

    /**
     * Goes to System.out, not System.err.
     */
    public void printStackTrace() {
		printStackTrace(System.out);
	}

	public void printStackTrace(PrintStream out) {
		// Locking the stream keeps the prefix and the trace together when other threads print to
		// it.
		synchronized(out) {
			if(rootCause != null){
				out.print("com.melrinia.net.gsl.GSLException: ");
				rootCause.printStackTrace(out);
			}
			else {
		        super.printStackTrace(out);
			}
		}
	}

	public void printStackTrace(PrintWriter out) {
		synchronized(out) {
			if(rootCause != null){
				out.print("com.melrinia.net.gsl.GSLException: ");
				rootCause.printStackTrace(out);
			}
			else{
				super.printStackTrace(out);
			}
		}
	}
}
