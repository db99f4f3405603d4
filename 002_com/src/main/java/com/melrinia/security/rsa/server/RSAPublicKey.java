package com.melrinia.security.rsa.server;

import com.melrinia.security.rsa.RSAPublic;

import java.math.BigInteger;

/**
 * RSA public key of the server, usable in a java.security.KeyPair.
 */
public class RSAPublicKey extends RSAPublic implements java.security.PublicKey {

    public RSAPublicKey(BigInteger mod, BigInteger pubExp) {
        // Modulus and exponent are passed to RSAPublic unchanged.
        super(mod, pubExp);
    }
}
