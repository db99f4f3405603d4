package com.melrinia.ticker.net;

/**
 * Сообщение о возникновении ошибки при попытке отправить запрос через
 * IBTP-транспорт. В {@linkplain #getErrorCode() коде ошибки} содержится
 * соответствующий код.
 */
public final class TransportException extends RuntimeException {
	/**
	 * A server status code, or an HTTP status such as 407 when proxy authentication is not
	 * resolved.
	 */
	private int errorCode;

	public TransportException(int errorCode, String s) {
		super(s);
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
