package com.melrinia.net.gsl;

import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.RndGen;
import com.melrinia.security.rsa.RSAPrivate;
import com.melrinia.security.rsa.RSAPublic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * GSLContext stores the public key, used for data encryption and
 * signature checking, and private key, used for data decryption and
 * data auditing.<p>
 * 
 */

public class GSLContext {
	
	/**
	 * Process-wide context cache keyed by "host" or "host:port"; never pruned.
	 */
	private static Hashtable ctxStore = new Hashtable();

    private RSAPublic publicKey;
	protected RSAPrivate privateKey;
	private Vector spareContexts;
	private RndGen random;

    private GSLContext() {
	}

	/**
	 * Creates unique context identificator based on host name and port.
	 *
	 */
	private static String createKey(String hostname, int port) {
		StringBuffer buf = new StringBuffer();
		buf.append(hostname);
		// A port of -1 means no port, so "host" and "host:443" are separate entries.
		if (port != -1)
		    buf.append(":").append(port);
		return buf.toString();
	}

	/**
	 * Fetch the stored context for server with given IP-name and
	 * port. Parameter <i>port</i> is optional, if it equals -1,
	 * only the IP-name is used as key.
	 *
	 */
    public static GSLContext getContext(String hostname, int port) {
		return (GSLContext) ctxStore.get(createKey(hostname, port));
	}

    /**
	 * Stores the context for server with given IP-name and port.
	 *
	 */
    public static void putContext(String hostname, int port, GSLContext ctx) {
		ctxStore.put(createKey(hostname, port), ctx);
	}

	/**
	 * Creates new context on the client side.
	 *
	 */
	public static GSLContext createContext(RSAPublic key) {
		GSLContext ctx = new GSLContext();
		ctx.setPublicKey(key);
		return ctx;
	}
	
	/**
	 * Creates new context on the server side.
	 *
	 */
    public static GSLContext createContext(RSAPrivate key) {
		GSLContext ctx = new GSLContext();
		ctx.setPrivateKey(key);
		return ctx;
	}
	
	/**
	 * Creates a new context with the given private key and adds it
	 * as a spare context of this one.
	 *
	 */
    public GSLContext addSpareContext(RSAPrivate key) {
        // Refuses a null key up front so that no spare context is ever created without a key.
        if(key == null)
            throw new IllegalArgumentException("null key");
		GSLContext sparectx = new GSLContext();
		sparectx.setPrivateKey(key);
		addSpareContext(sparectx);
		return sparectx;
	}
	
	public void addSpareContext(GSLContext ctx) {
		if(spareContexts == null)
    		spareContexts = new Vector(1);
		spareContexts.addElement(ctx);
	}
	
	Enumeration getSpareContexts() {
		// Returns null, not an empty enumeration, when no spares were added.
		return (spareContexts != null? spareContexts.elements() : null);
	}

    RndGen getRandomGenerator() {
	    if (random == null) {
	        random = CryptoFactory.getInstance().getRndGenerator();
	        
	        // Test draw of 32 bytes to check that the generator works; the bytes themselves are
	        // thrown away.
	        try {
			    byte symKey[] = new byte[32];
			    random.nextBytes(symKey);
			} catch (RuntimeException e) {
			
			    // The current generator failed; fall back to the server one.
			    random = null;
			    getServerRandomGenerator();
			}
		}
		return random;
	}
	
	RndGen getServerRandomGenerator() {
		if (random == null){
			// With "ccom" the generator is taken from the "std" library.
			if ("ccom".equalsIgnoreCase(CryptoFactory.getInstance().getType())) {
				// Switches the global factory to "std" only long enough to take its generator,
				// then switches back. This is not thread-safe against other users of
				// CryptoFactory.
				CryptoFactory.allowCrypto("std");
				CryptoFactory.useInstance("std");
				
				random = CryptoFactory.getInstance().getRndGenerator();
					
				CryptoFactory.useInstance("ccom");
			} else {
			    random = CryptoFactory.getInstance().getRndGenerator();
			}
		}
		return random;
	}

	public void setPublicKey(RSAPublic publicKey){
        if(publicKey == null)
            throw new IllegalArgumentException("null key");
		this.publicKey = publicKey;	
	}
	
	public RSAPublic getPublicKey(){
		return this.publicKey;	
	}

    void setPrivateKey(RSAPrivate key) {
        if(key == null)
            throw new IllegalArgumentException("null key");
		privateKey = key;
	}

    RSAPrivate getPrivateKey() {
		return privateKey;
	}
}
