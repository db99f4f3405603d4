package com.melrinia.transport;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Provides sockets for connect to the server.
 */
public abstract class SocketProvider implements Cloneable {
    
    /**
     * Protected constructor.
     */
    protected SocketProvider() {
        new Hashtable();
    }
    
    
    /**
     * Opens socket to a given host on a given port.
     * @param host host name
     * @param port port to connect to
     * @return socket connected to a host
     */
    public abstract Socket openSocket(String host, int port) throws IOException;

}
