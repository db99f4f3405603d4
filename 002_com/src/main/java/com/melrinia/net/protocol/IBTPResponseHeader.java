/*
 * Adds a numeric response code and a message line to the base header; parseExtensions reads them
 * in the order writeExtensions writes them.
 */
package com.melrinia.net.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IBTPResponseHeader extends IBTPHeader {
	private int responseCode = -1;
	private String responseMessage = "";
	
	public IBTPResponseHeader() {
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public String getResponseMessage() {
		return responseMessage;
	}
	
	public void setResponseStatus(int code, String message) {
		this.responseCode = code;
		this.responseMessage = ((message == null)? "" : message);
	}
	
	protected void writeExtensions(OutputStream out) throws IOException {
		out.write(String.valueOf(responseCode).getBytes());
		out.write('\n');
		// The message is encoded with the header encoding, while the code is plain digits.
		out.write(responseMessage.getBytes(getEncoding()));
		out.write('\n');
	}
	
	protected void parseExtensions(
		InputStream in,
		ByteArrayOutputStream chunk)
		throws IOException
	{
		byte[] b = readLine(in, chunk);
		responseCode = Integer.parseInt(new String(b));
		b = readLine(in, chunk);
		// parseFrom has already set the encoding from the first line, so the message is decoded
		// with the encoding the sender named.
		responseMessage = new String(b, getEncoding());
	}
}
