package com.melrinia.security.rsa.server;

import com.melrinia.security.rsa.RSAKeyParam;
import com.melrinia.security.rsa.RSAPrivate;

import java.math.BigInteger;

/**
 * RSA private key of the server, usable in a java.security.KeyPair.
 */
public class RSAPrivateKey extends RSAPrivate implements java.security.PrivateKey {

    public RSAPrivateKey(BigInteger privExp, RSAKeyParam params) {
        super(privExp, params);
    }

    /**
     * Per java.security.Key, a null format and encoding mean the key offers no encoded form.
     */
    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
