package com.melrinia.security.core;

/**
 * Открытый ключ RSA: модуль и открытая экспонента.
 */
public final class RSAPublicKey extends RSAKey {

    /**
     * @param modulus модуль
     * @param bitLength размер модуля в битах
     * @param publicExponent открытая экспонента
     */
    public RSAPublicKey(int[] modulus, int bitLength, int[] publicExponent) {
        super(modulus, bitLength, false);
        // Runs only after super has checked the modulus; a wrong bit length throws before any
        // exponent is set.
        setPublicExponent(publicExponent);
    }
}
