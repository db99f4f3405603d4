/*
 * Package-private adapter forwarding each Logger2 call unchanged to an SLF4J logger named after
 * the given class, created by LoggerFactory2 once SLF4J is found loadable.
 */
package com.melrinia.security.pkix.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Slf4jLogger implements Logger2 {
	private final Logger l;

	Slf4jLogger(Class c) {
		super();
		l = LoggerFactory.getLogger(c);
	}

	public final void debug(String msg) {
		l.debug(msg);
	}

	public final void warn(String msg) {
		l.warn(msg);
	}

	public final void error(String msg, Exception e) {
		l.error(msg, e);
	}

	public final void warn(String msg, Exception e) {
		l.warn(msg, e);
	}
}
