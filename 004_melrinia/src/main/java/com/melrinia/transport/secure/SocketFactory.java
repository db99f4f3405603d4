package com.melrinia.transport.secure;

import com.melrinia.transport.SocketProvider;

import java.io.IOException;
import java.net.Socket;

/**
 * Provides simple network connection for clients of GSL host.
 */
public final class SocketFactory extends SocketProvider {

    /** this factory is a singleton */
    private static SocketFactory instance;

    /**
     * Package-private constructor. Use getInstance().
     */
    SocketFactory() {
    }

    /** {@inheritDoc} **/
    @Override
    public final Socket openSocket(String host, int port) throws IOException {
        // putContext must have been called first with exactly this host and port. Otherwise an
        // unchecked RuntimeException is thrown, not an IOException.
        ProxyUtils ctx = ProxyUtils.getContext(host, port);
        if (ctx == null) {
            throw new RuntimeException("No context for "+host+":"+port);
        }
        return new TunnelSocket(host, port, ctx);
    }

    /**
     * Lazily created singleton. The method is synchronized so that concurrent first calls share
     * one instance.
     */
    public static synchronized SocketProvider getInstance() {
        if (instance == null)
            instance = new SocketFactory();
        return instance;
    }

}
