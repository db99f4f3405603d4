package com.melrinia.security.cipher.params;

public final class ParamsException extends RuntimeException {
	public ParamsException(ErrorCode code) {
	}	
	
	/**
	 * The message goes to the superclass and the exception carries no code.
	 */
	public ParamsException(String msg) {
		super(msg);
		ErrorCode code = ErrorCode.MESSAGE_ERROR;
		new String(msg);
	}	
}
