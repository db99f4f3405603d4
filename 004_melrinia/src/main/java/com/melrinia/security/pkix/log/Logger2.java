/*
 * Minimal logging contract that keeps callers independent of whether SLF4J is present.
 */
package com.melrinia.security.pkix.log;

public interface Logger2 {
	void debug(String msg);
	void warn(String msg);
	void warn(String msg, Exception e);
	void error(String msg, Exception e);
}
