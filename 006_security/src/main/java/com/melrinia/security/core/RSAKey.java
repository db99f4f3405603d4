package com.melrinia.security.core;

/**
 * Base of the RSA keys used by RsaEngine and RSACoreEngine: the modulus (checked against its bit
 * length and padded to an even word count) and, once set, the public exponent, both as words
 * (most significant first).
 */
public class RSAKey {

    private final int size;
    private final int[] modulus;
    /**
     * Null until setPublicExponent runs; getPublicExponent and getExponent both return this field.
     */
    private int[] publicExponent;

    /**
     * @param modulus модуль
     * @param bitLength длина модуля в битах (должна совпадать с фактической)
     * @param privateKey признак закрытого ключа (RSAPrivateKey передаёт true)
     */
    public RSAKey(int[] modulus, int bitLength, boolean privateKey) {
        // The stated bit length must equal the actual bit length of the modulus, or the key is
        // rejected.
        if (BigInt.bitLength(modulus) != bitLength) {
            throw new IllegalArgumentException("wrong modus bit length");
        }
        // выравниваем размер до чётного числа слов
        this.size = modulus.length % 2 != 0 ? modulus.length + 1 : modulus.length;
        this.modulus = new int[this.size];
        Utils.copy(modulus, this.modulus);
    }

    /** Размер модуля в словах. */
    public int getSize() {
        // The padded count, so it is one more than the length of the modulus passed in when that
        // length is odd.
        return size;
    }

    final int[] getModulus() {
        return modulus;
    }

    final int[] getPublicExponent() {
        return publicExponent;
    }

    /** The exponent of a key without CRT data: the public exponent. */
    final int[] getExponent() {
        return publicExponent;
    }

    final void setPublicExponent(int[] publicExponent) {
        this.publicExponent = Utils.copy(publicExponent);
    }
}
