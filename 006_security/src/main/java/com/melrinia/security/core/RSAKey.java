package com.melrinia.security.core;

/**
 * Base of the RSA keys used by RsaEngine and RSACoreEngine: the modulus (padded to an even word
 * count), its bit length and, once set, the public exponent, all as words (most significant
 * first).
 */
public class RSAKey {

    private final boolean privateKey;
    private final int size;
    private final int[] modulus;
    private int[] publicExponent;

    /**
     * @param modulus модуль
     * @param bitLength длина модуля в битах (должна совпадать с фактической)
     * @param privateKey признак закрытого ключа
     */
    public RSAKey(int[] modulus, int bitLength, boolean privateKey) {
        if (BigInt.bitLength(modulus) != bitLength) {
            throw new IllegalArgumentException("wrong modus bit length");
        }
        // выравниваем размер до чётного числа слов
        this.size = modulus.length % 2 != 0 ? modulus.length + 1 : modulus.length;
        this.privateKey = privateKey;
        this.modulus = new int[this.size];
        Utils.copy(modulus, this.modulus);
    }

    /** Размер модуля в словах. */
    public int getSize() {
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

    public boolean isPrivate() {
        return privateKey;
    }
}
