/*
 * Wraps an RSA public key, with modulus and exponent read as non-negative big-endian numbers, and
 * encrypts a byte array by plain modular exponentiation into a block as long as the modulus.
 */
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
        byte[] c = new BigInteger(1, array).modPow(pubExp, mod)
                .toByteArray();
        // the block is as long as the modulus (the peer reads a fixed-size block)
        byte[] block = new byte[(mod.bitLength() + 7) / 8];
        int n = Math.min(c.length, block.length);
        // toByteArray may add a leading sign byte or drop leading zeros; with a 1024-bit modulus
        // the block is 128 bytes, so a 129-byte result loses its first byte and a 127-byte one
        // gains a leading zero.
        System.arraycopy(c, c.length - n, block, block.length - n, n);
        return block;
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
