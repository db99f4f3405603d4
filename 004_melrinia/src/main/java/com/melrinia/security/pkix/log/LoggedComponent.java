/*
 * Base class giving subclasses debug, warn and error helpers that forward to a per-class logger
 * obtained once from LoggerFactory2.
 */
package com.melrinia.security.pkix.log;

public class LoggedComponent {
	private final Logger2 logger;

	protected LoggedComponent(Class clazz) {
		super();
		logger = LoggerFactory2.getLogger(clazz);
	}

	protected final void debug(String msg) {
		logger.debug(msg);
	}

	protected final void warn(String msg) {
		logger.warn(msg);
	}

	protected final void error(String msg, Exception e) {
		logger.error(msg, e);
	}
}
