/*
 * Wraps a socket, fetching each of its streams on first request and caching it, so later calls get
 * the same stream and close shuts whichever streams were fetched before the socket. The handshake
 * methods cast the socket to TunnelSocket.
 */
package com.melrinia.b.http;

import com.melrinia.transport.secure.TunnelSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * Класс для пользования и закрытия сокетами
 * 
 */
public final class SocketWrapper {
	/**
	 * Socket given at construction; every method delegates to it.
	 */
	private Socket socket = null;
	private InputStream input = null;
	private OutputStream output = null;

	// создание обертки
	SocketWrapper(Socket aSocket) {
		this.socket = aSocket;
	}

	// поток ввода
	public final InputStream getInputStream() throws IOException {
		// Input stays null until first requested, which lets close skip a stream never opened.
		if (this.input == null) {
			this.input = this.socket.getInputStream();
		}
		return this.input;
	}

	// поток вывода
	public final OutputStream getOutputStream() throws IOException {
		if (this.output == null) {
			this.output = this.socket.getOutputStream();
		}
		return this.output;
	}

	// вызов типовой процедуры закрытия сокетов
	public final void close() throws IOException {
		if (this.input != null) {
			this.input.close();
		}
		if (this.output != null) {
			this.output.close();
		}
		// The socket is closed last, after any cached streams.
		this.socket.close();
	}

	// включение TCP_NODELAY (аргумент не учитывается)
	public final void setNoDelay(boolean turnOn) throws SocketException {
		this.socket.setTcpNoDelay(true);
	}

	// устанавливаем доступность сокета
	public final void setReusable(boolean reusable) {
		((TunnelSocket) this.socket).setAutoHandshake(false);
	}

	// осуществляем освобождение сокета
	public final void release() throws IOException {
		((TunnelSocket) this.socket).ensureHandshake();
	}
}
