package com.melrinia.security.rsa;

import java.math.BigInteger;

/**
 * The primes p and q of an RSA key.
 */
public class RSAKeyParam {

    private BigInteger p;
    private BigInteger q;

    public RSAKeyParam(BigInteger p, BigInteger q) {
        this.p = p;
        this.q = q;
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getModulus() {
        // Computed anew on each call. A null p or q throws here, not in the constructor.
        return p.multiply(q);
    }
}
