/*
 * Sink for interpreter errors, taking a message, a throwable, or both.
 */
package com.melrinia.lisp;

public interface LispLogger {
	public void error(Object s);
	public void error(Throwable t);
	public void error(Object s, Throwable t);
}
