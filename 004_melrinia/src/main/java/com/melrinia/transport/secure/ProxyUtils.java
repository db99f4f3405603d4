package com.melrinia.transport.secure;

import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.RndGen;
import com.melrinia.security.rsa.RSAPublic;

import java.util.Hashtable;

/**
 * Context for cryptographic transformations.
 */
public final class ProxyUtils {

    /** hash of active connection contexts */
    private static Hashtable contexts = new Hashtable();
    /** random number generator */
    private RndGen random;
    /** key used to encrypt the handshake key material */
    private RSAPublic key;

    /**
     * Private constructor. Use getContext() or putContext() instead.
     */
    private ProxyUtils() {
    }

    /**
     * Returns encryption context previously created for a given host.
     * @param host remote host address
     * @param port remote host port
     * @return encryption context for given host/port or <code>null</code> if not found
     */
    public static ProxyUtils getContext(String host, int port) {
        // The map is static, so all sockets in the JVM share one context per host:port.
        return (ProxyUtils)contexts.get(contextKey(host, port));
    }

    /**
     * Stores encryption context associated with a given host.
     *
     * @param host remote host address
     * @param port remote host port
     * @param ctx context to store
     */
    public static void putContext(String host, int port, ProxyUtils ctx) {
        contexts.put(contextKey(host, port), ctx);
    }

    private static String contextKey(String host, int port) {
        // Key example: host "h" and port 8443 give "h:8443". Port -1 gives just "h", which a
        // lookup with a real port does not find.
        StringBuffer b = new StringBuffer();
        b.append(host);
        if (port != -1)
            b.append(":").append(port);
        return b.toString();
    }

    /**
     * Creates the context associated with the given key.
     * @param key given key
     * @return newly created context
     */
    public static ProxyUtils forKey(RSAPublic key) {
        // The new context is not registered. putContext must be called to make it visible to
        // SocketFactory.
        ProxyUtils ret = new ProxyUtils();
        if (key == null) {
            throw new IllegalArgumentException("null key");
        }
        ret.key = key;
        return ret;
    }

    public final RndGen getRandom() {
        // Created on first use and then reused for every handshake with this context.
        if (random == null) {
            random = CryptoFactory.getInstance().getRndGenerator();
        }
        return random;
    } 

    public final RSAPublic getKey() {
        return key;
    }
}
