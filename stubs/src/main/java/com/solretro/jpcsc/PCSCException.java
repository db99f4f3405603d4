package com.solretro.jpcsc;

/**
 * Stand-in for the PC/SC library's error (outside code, not available here).
 */
public class PCSCException extends RuntimeException {
	public PCSCException(String message) {
		super(message);
	}
}
