package com.melrinia.security.rsa;

import java.math.BigInteger;

public class RSAPublic {

    private BigInteger pubExp;  // Public key exponent
    private BigInteger mod; // Public key modulus

    public RSAPublic(byte[] mod, byte[] pubExp) {
        this(new BigInteger(1, mod), new BigInteger(1, pubExp));
    }

    public RSAPublic(BigInteger mod, BigInteger pubExp) {
        this.mod = mod;
        this.pubExp = pubExp;
    }

    public byte[] encrypt(byte[] array) {
        return new BigInteger(1, array).modPow(pubExp, mod)
                .toByteArray();
    }


    public BigInteger getModulus() {
        return mod;
    }

    public BigInteger getPublicExponent() {
        return pubExp;
    }

    public byte[] getEncoded() {
        return null;
    }

    public java.lang.String getAlgorithm() {
        return "RSA";
    }

    public java.lang.String getFormat() {
        return null;
    }


}
