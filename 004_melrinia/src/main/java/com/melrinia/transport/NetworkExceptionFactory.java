/*
 * Converts an IOException from a connection into a NetworkExceptionFactory that carries a
 * localized message for the user. fromException builds a Locale from the language_COUNTRY string
 * and loads the NetExceptionParser bundle from the rc subpackage. It then picks message keys by
 * exception type and fills the pattern with the original message, host and port. The original
 * exception is kept as cause, so the inherited printStackTrace prints its trace.
 */
package com.melrinia.transport;

import com.melrinia.transport.secure.ChainedIOException;
import com.melrinia.transport.secure.HandshakeException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Exception decorator that turns network exceptions into
 * localized messages.
 */
public class NetworkExceptionFactory extends ChainedIOException {

	/**
	 * Stores the original exception in the inherited cause field, so
	 * ChainedIOException.printStackTrace prints this class name followed by that cause's trace.
	 */
	private NetworkExceptionFactory(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

	public NetworkExceptionFactory () {
		super();
	}

	/**
         * Returns decorated exception for specified network exception
         *
         * @param exc original exception
         * @param serverHost server host
         * @param serverPort server port
         * @param applLocale client localization as language_COUNTRY
         *
         * @return decorated exception
         */	
	public static NetworkExceptionFactory fromException(IOException exc, String serverHost, 
		String serverPort, String applLocale)
	{
		String initMsg = exc.getMessage();
		// Turns the package name into a resource path; for example,
		// com.melrinia.transport.NetworkExceptionFactory gives com/melrinia/transport.
		String pckName = NetworkExceptionFactory.class.getName()
			.substring(0, NetworkExceptionFactory.class.getName().lastIndexOf(".")).replace(".", "/");
		
		StringTokenizer st = new StringTokenizer(applLocale, "_");

		Locale loc = null;
		// Only exactly two parts are used: "en_US" gives Locale("en","US"), while "en" or
		// "en_US_x" falls back to uk_UA.
		if (st.countTokens() == 2) {
			loc = new Locale(st.nextToken(), st.nextToken());
		} else {
			loc = new Locale("uk", "UA");
		}

		ResourceBundle client_messages = ResourceBundle.getBundle(pckName + "/rc/NetExceptionParser", loc);

		String msg = null;
		// Subtypes must be tested before their parents: ConnectException and
		// NoRouteToHostException extend SocketException, and HandshakeException extends
		// ChainedIOException. Anything unmatched gets the generic server.error text.
		if (exc instanceof UnknownHostException) {
			msg = client_messages.getString("connection") + client_messages.getString("recomendation") +
				   	client_messages.getString("unknown.host");
			// Only this branch and the NoRouteToHostException branch prefix initMsg with the
			// exception kind.
			initMsg = "Unknown host exception: " + initMsg;
		} else if (exc instanceof NoRouteToHostException) {
			msg = client_messages.getString("connection") + client_messages.getString("recomendation") +
				  	client_messages.getString("no.route.to.host");
			initMsg = "NoRouteToHostException: " + initMsg;
		} else if (exc instanceof ConnectException) {
			msg = client_messages.getString("connection") + client_messages.getString("recomendation") +
				  	client_messages.getString("connection.refused");
		} else if (exc instanceof HandshakeException) {
			msg = client_messages.getString("broken") + client_messages.getString("recomendation") +
				   	client_messages.getString("read.error");
		} else if (exc instanceof ChainedIOException) {
			msg = client_messages.getString("connection") + client_messages.getString("recomendation") +
				  	client_messages.getString("receive.handshake.result");
		} else if (exc instanceof SocketTimeoutException) {
			msg = client_messages.getString("read") + client_messages.getString("recomendation") +
				  	client_messages.getString("read.error");
		} else if (exc instanceof SocketException) {
			msg = client_messages.getString("conn.error") + client_messages.getString("recomendation") +
				  	client_messages.getString("broken.pipe");
		} else {
			msg = client_messages.getString("server.error") + client_messages.getString("recomendation");
		}
		// Placeholders are filled as {0} = initMsg, {1} = serverHost, {2} = serverPort.
		return (new NetworkExceptionFactory(new MessageFormat(msg).format(new String[] {initMsg, 
			serverHost, serverPort}), exc));	
	}
}
