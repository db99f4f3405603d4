/*
 * No-op logger returned by LoggerFactory2 when SLF4J is missing, discarding every message and
 * exception.
 */
package com.melrinia.security.pkix.log;

public final class NullLogger implements Logger2 {
	public final void debug(String msg) {}
	public final void warn(String msg) {}
	public final void error(String msg, Exception e) {}
	public final void warn(String msg, Exception e) {}
}
