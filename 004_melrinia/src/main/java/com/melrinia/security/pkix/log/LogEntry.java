/*
 * Builds a fixed key=value log line once at construction, writing NULL for null values, plus a
 * hash-prefixed comment helper.
 */
package com.melrinia.security.pkix.log;

public final class LogEntry {
	private final String text;

	public LogEntry(LogField key, Object value) {
		if (value == null) {
			text = key + "=" + LogValue.NULL;
		} else {
			text = key + "=" + value.toString();
		}
	}

	public final String toString() {
		return text;
	}

	public static String comment(String text) {
		return "# " + text;
	}
}
