/*
 * Turns a service path and a parameter map into an HttpConnection to one server, optionally
 * through a proxy, and reads the reply as XML. The constructor reads host, port, proxy and root
 * settings from the given Properties and keeps that object. It also registers a ProxyUtils
 * context, built from the RSA key properties, once per host and port. send answers a proxy
 * authentication challenge by asking the default Authenticator and retrying once. It turns nonzero
 * server status codes into TransportException, and every IOException is rethrown through
 * NetworkExceptionFactory.fromException.
 */
package com.melrinia.ticker.net;

import com.melrinia.transport.NetworkExceptionFactory;
import com.melrinia.transport.secure.ProxyUtils;
import com.melrinia.b.http.HttpConnection;
import com.melrinia.codec.HexCodec;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.security.rsa.RSAPublic;
import com.melrinia.security.CryptoHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

/**
 * Универсальный класс, конфигурируемый настройками подключения и
 * предназначенный для посылки HttpRequest&apos;ов к серверу.
 * 
 */
public final class HttpTransport {

	private String host;
	private int port;
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private char[] proxyPassword;
	private String root;
	private Properties properties;

	public HttpTransport(Properties properties) {
		host = properties.getProperty("host");
		// A missing or non-numeric port fails here with NumberFormatException, before the host
		// check runs.
		port = Integer.parseInt(properties.getProperty("port"));

		if (host == null || host.length() == 0)
			throw new IllegalArgumentException("host is empty");

		if (port == 0)
			throw new IllegalArgumentException("port is zero");

		String proxyHost = properties.getProperty("proxyAddr");
		// A blank or missing proxyAddr leaves proxyHost null and proxyPort 0, and HttpConnection
		// receives those values; when proxyAddr is set, proxyPort must parse.
		if (proxyHost != null && proxyHost.trim().length() != 0) {
			this.proxyHost = properties.getProperty("proxyAddr");
			proxyPort = Integer.parseInt(properties.getProperty("proxyPort"));
		}

		String proxyUser = properties.getProperty("proxyUser");
		// The proxy password is read only when the user is non-blank, and a missing proxyPass
		// leaves proxyPassword null.
		if (proxyUser != null && proxyUser.trim().length() != 0) {
			this.proxyUser = properties.getProperty("proxyUser");
			String passwd = properties.getProperty("proxyPass");
			if (passwd != null)
				proxyPassword = passwd.toCharArray();
		}

		// The context is shared per host and port pair, so later instances for the same pair reuse
		// it and never read the RSA properties.
		if (ProxyUtils.getContext(host, port) == null) {

			String modules = properties.getProperty("RSAModulus");
			String modpow = properties.getProperty("RSAPublicExponent");
			ProxyUtils proxyUtils = ProxyUtils.forKey(new RSAPublic(HexCodec
					.fromHex(modules), HexCodec.fromHex(modpow)));
			ProxyUtils.putContext(host, port, proxyUtils);
		}

		root = properties.getProperty("root");

		this.properties = properties;
	}

	private HttpConnection buildRequest(String urlString, Map posted) {

		HttpConnection conn = new HttpConnection(host, port, proxyHost,
				proxyPort, proxyUser, proxyPassword);

		// The connection charset and the ENCODING parameter carry the same Cp1251 value, and LOC
		// is always sent as ru_RU.
		String charset = "Cp1251";

		conn.setCharset(charset);

		conn.put("ENCODING", charset);
		conn.put("LOC", "ru_RU");

		if (posted != null) {
			// Every key and value is cast to String, so a non-String entry throws
			// ClassCastException.
			for (Iterator i = posted.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry)i.next();
				conn.put((String)entry.getKey(), (String)entry.getValue());
			}
		}

		conn.setServiceName(urlString);
		return conn;
	}

	public final XmlElement send(String urlString, Map posted)
			throws NetworkExceptionFactory {

		HttpConnection conn = null;

		try {
			conn = buildRequest(urlString, posted);
			// One status value is checked first against HTTP 407 and then against the server codes
			// 3, 0 and 5 below.
			int major = conn.getStatusCode();

			if (major == HttpURLConnection.HTTP_PROXY_AUTH) {
				conn.getStatusMessage();
				PasswordAuthentication credentials = Authenticator
						.requestPasswordAuthentication(proxyHost, InetAddress
								.getByName(proxyHost), proxyPort, "http",
								"proxy server", "basic");
				// If the Authenticator returns null, major stays 407, reaches the nonzero branch
				// and throws TransportException(407, ...).
				if (credentials != null) {
					conn.disconnect();
					proxyUser = credentials.getUserName();
					proxyPassword = credentials.getPassword();
					// The credentials are written back into the shared Properties, so anything
					// later built from that object uses them.
					properties.setProperty("proxyUser", this.proxyUser);
					properties.setProperty("proxyPass", String.valueOf(proxyPassword));
					conn = buildRequest(urlString, posted);
					conn.connect();
					major = conn.getStatusCode();
				}
			}

			// 3: session password rejected, 0: success, 5: invalid client type
			if (major == 3) {
				// Resetting the session password makes the next ServiceTransport send generate and
				// sign a new one.
				CryptoHelper helper = CryptoHelper.getInstance(root);
				helper.resetSessionPassword();
				// the request is signed again one level up, by ServiceTransport
				throw new TransportException(major, conn.getStatusText());
			} else if (major != 0) {
				String errMessage = conn.getStatusText();
				if (major == 5)
					errMessage = "INVALID_CLIENT_TYPE";
				throw new TransportException(major, errMessage);
			}

			String contentType = conn.getContentType();
			// A reply whose content type is not exactly "xml" yields null rather than an
			// exception.
			if (!"xml".equals(contentType))
				return null;
			String format = conn.getHeader("Format");

			InputStream in = conn.getInputStream();

			if ("gzip".equals(format))
				in = new GZIPInputStream(in);

			XmlElement xml = new XmlElement();
			String charset = "Cp1251";

			xml.load(new BufferedReader(new InputStreamReader(in, charset)));

			xml.normalize();

			return xml;
		} catch (IOException e) {
			throw NetworkExceptionFactory.fromException(e, host, String.valueOf(port),
					Locale.getDefault().toString());
		} finally {
			// conn is null here only if buildRequest threw; otherwise the connection is
			// disconnected on success and on every error.
			if (conn != null)
				conn.disconnect();
		}
	}
}
