/*
 * Keeps the private exponent together with the primes it was made from, and derives the modulus
 * from them on each call.
 */
package com.melrinia.security.rsa;

import java.math.BigInteger;

/**
 * RSA private key: the private exponent and the primes. Undoes {@link RSAPublic#encrypt}.
 */
public class RSAPrivate {

    private BigInteger privExp; // Private key exponent
    private RSAKeyParam params;

    public RSAPrivate(BigInteger privExp, RSAKeyParam params) {
        this.privExp = privExp;
        this.params = params;
    }

    public byte[] decrypt(byte[] array) {
        // Reads the input as an unsigned big-endian number and returns c^d mod n; toByteArray may
        // add a leading zero byte or drop leading zeros.
        return new BigInteger(1, array).modPow(privExp, params.getModulus())
                .toByteArray();
    }

    public BigInteger getPrivateExponent() {
        return privExp;
    }

    public RSAKeyParam getParams() {
        return params;
    }

    public BigInteger getModulus() {
        return params.getModulus();
    }

    public java.lang.String getAlgorithm() {
        return "RSA";
    }
}
