package com.melrinia.b.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ответное сообщение. Сообщение начинается с кода состояния ответа и его
 * текстового описания. Затем идут заголовки ответа.
 * 
 */
public final class StatusMessage extends Message {
	/**
	 * Stays -1 until set or read.
	 */
	private int statusCode = -1;
	private String statusText = "";

	public final int getStatusCode() {
		return this.statusCode;
	}

	public final String getStatusText() {
		return this.statusText;
	}

	public final void setStatus(int code, String text) {
		this.statusCode = code;
		if (text == null) {
			this.statusText = "";
		} else {
			this.statusText = text;
		}
	}

	@Override
	protected final void writeBody(OutputStream os) throws IOException {
		// записываем код состояния
		os.write(String.valueOf(this.statusCode).getBytes());
		os.write('\n');
		// записываем сообщение о состоянии
		os.write(this.statusText.getBytes(this.getCharset()));
		os.write('\n');
	}

	@Override
	protected final void readBody(InputStream is, ByteArrayOutputStream buf)
			throws IOException {
		// считываем код состояния
		byte[] codeStr = this.readBytes(is, buf);
		// The code line must be decimal text, otherwise NumberFormatException is thrown.
		this.statusCode = Integer.parseInt(new String(codeStr));
		// считываем сообщение о его состояние
		codeStr = this.readBytes(is, buf);
		this.statusText = new String(codeStr, this.getCharset());
	}
}
