package com.svcon.jdbf;

/**
 * Stand-in for the DBF library's error (outside code, not served): a bad field or record, or a
 * failed write.
 */
public class JDBFException extends Exception {
	public JDBFException(String message) {
		super(message);
	}

	public JDBFException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
