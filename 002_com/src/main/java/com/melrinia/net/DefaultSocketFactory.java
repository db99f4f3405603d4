package com.melrinia.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Default implementation of <code>SocketFactory</code>. Mostly acts
 * as wrapper around java.net.Socket, so there is no difference
 * between using this implementation and without socket factories.<p>
 * 
 * This is not public socket factory. To get instance of this
 * class, use <code>SocketFactory.getDefault()</code> method.
 * 
 * @see SocketFactory
 */

class DefaultSocketFactory extends SocketFactory {
	
    /**
     * Creates a socket and connects it to the specified host on
     * the specified port.
     * 
     * @param host the host name
     * @param port the port number
     * @return the created <code>Socket</code>
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws UnknownHostException if the host name cannot be resolved
     */

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		// Connects inside the constructor, so the returned socket is already connected; a failed
		// lookup or refused connection surfaces here as an exception, never as an unconnected
		// socket.
		return new Socket(host, port);
	}

    /**
     * Creates a socket and connects it to the specified host on
     * the specified port. Binds the socket to the specified local
     * address and port.
     * 
     * @param host the host name
     * @param port the port number
     * @param local_address the local address the socket is bound to
     * @param local_port the local port the socket is bound to
     * @return the created <code>Socket</code>
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws UnknownHostException if the host name cannot be resolved
     */

    public Socket createSocket(String host, int port, InetAddress local_address, int local_port) throws IOException, UnknownHostException {
		// Binds to local_address and local_port before connecting; a local_port of 0 lets the
		// system choose a free port.
		return new Socket(host, port, local_address, local_port);
	}

    /**
     * Creates a socket and connects it to the specified host on
     * the specified port.
     * 
     * @param host the host address
     * @param port the port number
     * @return the created <code>Socket</code>
     * @throws IOException if an I/O error occurs while creating the socket
     */
	
    public Socket createSocket(InetAddress host, int port) throws IOException {
		// No name lookup happens here, so only connection failures are reported, never
		// UnknownHostException.
		return new Socket(host, port);
	}

    /**
     * Creates a socket and connects it to the specified host on
     * the specified port. Binds the socket to the specified local
     * address and port.
     * 
     * @param host the host address
     * @param port the port number
     * @param local_address the local address the socket is bound to
     * @param local_port the local port the socket is bound to
     * @return the created <code>Socket</code>
     * @throws IOException if an I/O error occurs while creating the socket
     */

    public Socket createSocket(InetAddress host, int port, InetAddress local_address, int local_port) throws IOException {
		// Same as the three-argument form, but the local end is bound first; a busy local port
		// makes this throw.
		return new Socket(host, port, local_address, local_port);
	}
}
