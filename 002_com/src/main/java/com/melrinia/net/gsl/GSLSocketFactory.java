package com.melrinia.net.gsl;

import com.melrinia.net.SocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Creates sockets for use GSL protocol. The GSLSocketFactory creates TCP 
 * sockets with GSL.
 */
public class GSLSocketFactory extends SocketFactory {
    /**
     * Created lazily and shared; getDefault is synchronized so only one instance is ever made.
     */
    static private GSLSocketFactory theFactory = null;

    GSLSocketFactory() {
    }

    /**
     * Creates a client socket connected to the specified address and port.
     */
    public Socket createSocket(String host, int port)
    throws IOException, UnknownHostException
    {
        // The context is looked up before the socket is built, so an unknown host:port fails
        // without opening a connection.
        GSLContext socketContext = createSocketContext(host, port);
        return new GSLSocket(host, port, socketContext);
    }

    /**
     * Creates a client socket and bind it to specified local address and specified port.
     */
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException, UnknownHostException
    {
        GSLContext socketContext = createSocketContext(host, port);
        return new GSLSocket(host, port, localHost, localPort, socketContext);
    }

    /**
     * Creates a client socket connected to the specified address and port.
     */
    public Socket createSocket(InetAddress address, int port)
    throws IOException
    {
        // The InetAddress variants look up the context by textual IP, so a context registered only
        // under a host name is not found.
        GSLContext socketContext = 
            createSocketContext(address.getHostAddress(), port);
        return new GSLSocket(address, port, socketContext);
    }

    /**
     * Creates a client socket and bind it to specified local address and specified port.
     */
    public Socket createSocket(InetAddress address, int port, 
        InetAddress localAddress, int localPort)
    throws IOException
    {
        GSLContext socketContext = 
            createSocketContext(address.getHostAddress(), port);
        return new GSLSocket(address, port, localAddress, localPort, socketContext);
    }

    public static synchronized SocketFactory getDefault() {
        if (theFactory == null) {
            theFactory = new GSLSocketFactory();
        }
        return theFactory;
    }
    
    /**
     * A missing context is reported as an unchecked RuntimeException, not an IOException.
     */
    private GSLContext createSocketContext(String host, int port)
    throws IOException
    {
        GSLContext socketContext = GSLContext.getContext(host, port);
        if (socketContext == null) {
            throw new RuntimeException("No context for "+host+":"+port);
        }
        return socketContext;
    }
}
