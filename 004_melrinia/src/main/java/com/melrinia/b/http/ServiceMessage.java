package com.melrinia.b.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Сообщение с запросом услуги.
 */
public final class ServiceMessage extends Message {
	private String serviceName = null;
	/**
	 * Sent as -1 until readBody reads a value.
	 */
	private int serviceCode = -1;

	/**
	 * Задаёт имя услуги
	 * 
	 * @param aname
	 */
	public final void setServiceName(String aname) {
		this.serviceName = aname;
	}

	/**
	 * Записывает в поток сообщения имя и код услуги
	 */
	@Override
	protected final void writeBody(OutputStream os) throws IOException {
		// The request cannot be written without a service name.
		if (this.serviceName == null) {
			throw new IOException("service name is null");
		}
		// Name and code use the platform default encoding, not the message charset.
		os.write(this.serviceName.getBytes());
		os.write('\n');
		os.write(String.valueOf(this.serviceCode).getBytes());
		os.write('\n');
	}

	/**
	 * Считывает имя и код услуги из потока сообщения
	 */
	@Override
	protected final void readBody(InputStream is, ByteArrayOutputStream buf)
			throws IOException {
		this.serviceName = new String(this.readBytes(is, buf));
		byte[] bytes = this.readBytes(is, buf);
		// An empty code line keeps the previous code.
		if (bytes.length != 0) {
			this.serviceCode = Integer.parseInt(new String(bytes));
		}
	}

}
