package com.melrinia.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/** 
 * This class provides a skeletal implementation of a socket factory, used
 * for creating "normal" TCP sockets, as well as secure sockets. Subclasses
 * are tightly associated with particular kind of sockets they can create,
 * so they can return only those kinds of sockets, as specified in return types
 * of <code>createSocket</code> methods.
 * 
 * @see DefaultSocketFactory
 */

public abstract class SocketFactory implements Cloneable {
	
    /**
     * Lazily created by getDefault and then shared by every caller.
     */
    private static SocketFactory theFactory;
	/**
	 * Unsynchronized subclasses share this table per instance; entries are never removed here.
	 */
	protected Hashtable attributes = new Hashtable();

	protected SocketFactory() {}
	
    /**
     * Returns the default socket factory.
     * 
     * @return the default socket factory by default some instance of
     * <code>DefaultSocketFactory</code> class
     */

    public static SocketFactory getDefault() {
	    
	    // The null check outside the lock lets callers skip locking once the factory exists, but
	    // two threads that both see null each create a factory, and the last one assigned wins.
	    if (theFactory == null){
	        // Locks on the class object itself, loading it by name on first use and caching it in
	        // socketFactoryClass.
	        synchronized(socketFactoryClass != null ? socketFactoryClass : (socketFactoryClass = classForName("com.melrinia.net.SocketFactory"))) {
			    theFactory = new DefaultSocketFactory();
		    }
		}
		// Returns a DefaultSocketFactory unless theFactory was assigned elsewhere.
		return theFactory;
	}
	
   /**
    * Allows setting some optional attributes for the factory. Attributes
    * with a <code>null</code> name or value are ignored.
    */

    public void setAttribute(String name, Object value)	{
		// A null name or value is dropped silently instead of throwing, because Hashtable rejects
		// nulls.
		if (name != null && value != null) {
		    attributes.put(name, value);
		}
	}

    /**
     * Cache for the class object used as the lock in getDefault.
     */
    static Class socketFactoryClass;
	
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

    public abstract Socket createSocket(String host, int port) throws IOException, UnknownHostException;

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

    public abstract Socket createSocket(String host, int port, InetAddress local_address, int local_port) throws IOException, UnknownHostException;

    /**
     * Creates a socket and connects it to the specified host on
     * the specified port.
     * 
     * @param host the host address
     * @param port the port number
     * @return the created <code>Socket</code>
     * @throws IOException if an I/O error occurs while creating the socket
     */
	
    public abstract Socket createSocket(InetAddress host, int port) throws IOException;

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

    public abstract Socket createSocket(InetAddress host, int port, InetAddress local_address, int local_port) throws IOException;
    
    static Class classForName(String name) {
		try {
		    return Class.forName(name);
		} catch (ClassNotFoundException e) {
		    // Turns the checked lookup failure into an Error, so callers of getDefault need no
		    // catch block.
		    throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
