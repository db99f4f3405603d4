/*
 * Prints non-empty error messages to standard output and throwable stack traces to standard error,
 * ignoring null inputs.
 */
package com.melrinia.lisp;

public class ConsoleLogger implements LispLogger {
	/**
	 * @see com.melrinia.lisp.LispLogger#error(java.lang.Object)
	 */
	public void error(Object o) {
		if (null != o && o.toString().length() != 0) {
			System.out.println(o);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.melrinia.lisp.LispLogger#error(java.lang.Throwable)
	 */
	public void error(Throwable e) {
		if (null != e) {
			e.printStackTrace();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.melrinia.lisp.LispLogger#error(java.lang.Object, java.lang.Throwable)
	 */
	public void error(Object o, Throwable e) {
		// Prints the message first, then the stack trace; either may be null.
		error(o);
		error(e);
	}
}
