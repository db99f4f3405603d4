/*
 * Checks once, at class load, whether the SLF4J factory class is loadable, then hands out
 * SLF4J-backed or no-op loggers accordingly.
 */
package com.melrinia.security.pkix.log;

public final class LoggerFactory2 {
	private static boolean slf4jAvailable = false;

	static {
		try {
			Class.forName("org.slf4j.LoggerFactory");
			slf4jAvailable = true;
		} catch (ClassNotFoundException e) {
			slf4jAvailable = false;
		}
	}

	public static Logger2 getLogger(Class c) {
		if (slf4jAvailable) {
			return new Slf4jLogger(c);
		} else {
			return new NullLogger();
		}
	}
}
