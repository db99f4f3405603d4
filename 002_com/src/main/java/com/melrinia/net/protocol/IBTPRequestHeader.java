/*
 * Adds a service name and a content length to the base header, written as two lines right after
 * the encoding line and read back in that same order by parseExtensions.
 */
package com.melrinia.net.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IBTPRequestHeader extends IBTPHeader {
	private String serviceName = null;
	private int contentLength = -1;
	
	public IBTPRequestHeader() {
	}
	
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	
	public int getContentLength() {
		return contentLength;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}
	
	protected void writeExtensions(OutputStream out)
		throws IOException
	{
		// Writing fails without a service name, while an unset content length goes out as -1.
		if(serviceName == null)
			throw new IOException("service name is null");
		
		out.write(serviceName.getBytes());
		out.write('\n');
		out.write(String.valueOf(contentLength).getBytes());
		out.write('\n');
	}
	
	protected void parseExtensions(
		InputStream in,
		ByteArrayOutputStream chunk)
		throws IOException
	{
		byte[] b = readLine(in, chunk);
		serviceName = new String(b);
	
		b = readLine(in, chunk);
		// A non-numeric line makes parseInt throw NumberFormatException.
		contentLength = Integer.parseInt(new String(b));
	}
}
