package com.melrinia.b.http;

import com.melrinia.transport.secure.ProxyUtils;
import com.melrinia.transport.secure.SocketFactory;

import java.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Утилита осуществления соединения с сервером.
 * 
 */
public final class HttpConnection {
	private String host;
	private int port;

	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private char[] proxyPassword;

	/**
	 * 0 connects directly, 1 goes through the proxy without credentials, 2 also sends Basic proxy
	 * credentials.
	 */
	private int proxyMode;
	private int counter = 0;
	private boolean connected = false;

	private SocketWrapper tunnel = null;
	private ServiceMessage request = null;
	private StatusMessage response = null;
	private OutputStream outStream = null;
	private ByteArrayOutputStream buffer = null;
	private InputStream inStream = null;

	/**
	 * Инициализирует параметры соединения
	 * 
	 * @param aHost
	 *            хост сервера
	 * @param aPort
	 *            порт сервера
	 * @param aProxyHost
	 *            хост HTTP Proxy
	 * @param aProxyPort
	 *            порт HTTP Proxy
	 * @param aProxyUser
	 *            имя пользователя для HTTP Proxy
	 * @param aProxyPassword
	 *            пароль пользователя для HTTP Proxy
	 */
	public HttpConnection(String aHost, int aPort, String aProxyHost,
			int aProxyPort, String aProxyUser, char[] aProxyPassword) {
		this.host = aHost;
		this.port = aPort;
		this.proxyHost = aProxyHost;
		this.proxyPort = aProxyPort;
		this.proxyUser = aProxyUser;
		this.proxyPassword = aProxyPassword;
		if (aProxyHost == null) {
			this.proxyMode = 0;
		} else if (aProxyUser == null || aProxyPassword == null) {
			this.proxyMode = 1;
		} else {
			this.proxyMode = 2;
		}
		this.request = new ServiceMessage();
		this.response = new StatusMessage();
	}

	/**
	 * Задаём имя вызываемой услуги
	 * 
	 * @param aServiceName
	 *            имя услуги
	 */
	public final void setServiceName(String aServiceName) {
		this.request.setServiceName(aServiceName);
	}

	/**
	 * Задаёт кодировку для посылаемого сообщения
	 * 
	 * @param aCharset
	 *            кодировка
	 */
	public final void setCharset(String aCharset) {
		this.request.setCharset(aCharset);
	}

	/**
	 * Задаёт значение параметра посылаемого сообщения
	 * 
	 * @param aName
	 *            имя параметра
	 * @param aValue
	 *            значение параметра
	 */
	public final void put(String aName, String aValue) {
		this.request.put(aName, aValue);
	}

	/**
	 * Осуществляет соединение с сервером
	 * 
	 * @throws IOException
	 */
	public final void connect() throws IOException {
		String host, proxyHost;
		int port, proxyPort;
		Headers headers;

		if (this.connected) {
			return;
		}
		switch (this.proxyMode) {
		case 0:
			host = this.host;
			port = this.port;
			tunnel = openSocket(host, port);
			break;
		case 1:
			host = this.host;
			port = this.port;
			proxyHost = this.proxyHost;
			proxyPort = this.proxyPort;
			tunnel = tunnel(host, port, proxyHost, proxyPort, null);
			break;
		case 2:
			host = this.host;
			port = this.port;
			proxyHost = this.proxyHost;
			proxyPort = this.proxyPort;
			headers = new Headers();
			StringBuffer buf = new StringBuffer();
			// The Basic token is "user:password" in Base64, built from the platform default
			// encoding.
			buf.append(this.proxyUser).append(':').append(this.proxyPassword);
			String token = buf.toString();
			buf.setLength(0);
			buf.append("Basic ").append(Base64.getEncoder().encodeToString(token.getBytes()));
			headers.add("Proxy-authorization", buf.toString());
			tunnel = tunnel(host, port, proxyHost, proxyPort, headers);
			break;
		}
		// tunnel stays null when the proxy refuses CONNECT, leaving the connection unconnected
		// with the refusal stored in response.
		if (tunnel != null) {
			tunnel.setNoDelay(true);
			connected = true;
		}
	}

	/**
	 * Закрывает соединение с сервером
	 * 
	 */
	public final void disconnect() {
		if (tunnel != null) {
			try {
				tunnel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.inStream = null;
		this.outStream = null;
		this.connected = false;
	}

	/**
	 * Возвращает входной поток соединения с сервером
	 * 
	 * @return поток сообщений
	 * @throws IOException
	 */
	public final InputStream getInputStream() throws IOException {
		// The stream is cached, so the request is written and the response header read only on the
		// first call.
		if (this.inStream != null) {
			return this.inStream;
		}
		try {
			this.connect();
			if (this.tunnel == null) {
				return null;
			}
			this.outStream = this.tunnel.getOutputStream();
			this.inStream = this.tunnel.getInputStream();
			this.request.write(this.outStream);
			this.response.read(this.inStream);
			return this.inStream;
		} catch (RuntimeException ex) {
			// Any failure drops the connection, so a later call starts again with a new connect.
			this.disconnect();
			throw ex;
		} catch (IOException ioe) {
			this.disconnect();
			throw ioe;
		}
	}

	/**
	 * Возвращает код состояния ответа.
	 * 
	 * @return код состояния
	 * @throws IOException
	 */
	public final int getStatusCode() throws IOException {
		this.getInputStream();
		return this.response.getStatusCode();
	}

	/**
	 * Возвращает краткое описание статуса ответа.
	 * 
	 * @return описание статуса
	 * @throws IOException
	 */
	public final String getStatusText() throws IOException {
		this.getInputStream();
		return this.response.getStatusText();
	}

	/**
	 * Возвращает формат возвращаемого сообщения
	 * 
	 * @return формат сообщения
	 * @throws IOException
	 */
	public final String getContentType() throws IOException {
		return this.getHeader("content-type");
	}

	/**
	 * Возвращает значение параметра возвращаемого сообщения
	 * 
	 * @param aName
	 *            имя параметра
	 * @return значение параметра
	 * @throws IOException
	 */
	public final String getHeader(String aName) throws IOException {
		this.getInputStream();
		return this.response.get(aName);
	}

	/**
	 * Возвращает ответное сообщение.
	 * 
	 * @return возвращенное сообщение от сервера
	 */

	public final StatusMessage getStatusMessage() {
		return this.response;
	}

	private SocketWrapper tunnel(String host, int port, String proxyHost,
			int proxyPort, Headers headers) throws IOException {
		// проверка proxy-хоста
		ProxyUtils.putContext(proxyHost, proxyPort, ProxyUtils.getContext(
				host, port));
		// The proxy socket is not reused for other connections, because it becomes a raw tunnel to
		// the server.
		SocketWrapper tunnel = openSocket(proxyHost, proxyPort);
		tunnel.setReusable(false);
		OutputStream out = tunnel.getOutputStream();
		StringBuffer buf = new StringBuffer(64);
		// HTTP CONNECT asks the proxy to open a byte tunnel to host:port; the headers end with an
		// empty line.
		buf.append("CONNECT ").append(host).append(":").append(port).append(
				" HTTP/1.0\r\n");
		out.write(buf.toString().getBytes());
		if (headers != null) {
			headers.write(out);
		} else {
			out.write('\r');
			out.write('\n');
		}
		out.flush();
		headers = new Headers();
		InputStream in = tunnel.getInputStream();
		headers.read(in);
		String status = headers.getValue(0);
		// Takes the code between the first and second spaces: "HTTP/1.0 200 Connection
		// established" gives "200".
		int j = status.indexOf(' ');
		while (status.charAt(j) == ' ') {
			j++;
		}
		int i = status.indexOf(' ', j);
		if (i == -1) {
			i = status.length();
		}
		status = status.substring(j, i);
		int code = Integer.parseInt(status);
		// Any non-2xx reply is recorded as the response status and the tunnel is closed.
		if (!status.startsWith("2")) {
			response.setStatus(code, headers.getValue(0));
			headers.writeRaw(System.out);
			tunnel.close();
			return null;
		}
		tunnel.release();
		return tunnel;
	}

	private SocketWrapper openSocket(String host, int port) throws IOException {
		Socket socket = SocketFactory.getInstance().openSocket(host, port);
		return new SocketWrapper(socket);
	}

}
