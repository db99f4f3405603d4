package com.melrinia.security.core;

import java.security.SecureRandom;

/**
 * Параметры генерации ключей RSA: размер модуля в битах, источник случайности и открытая
 * экспонента 65537 (F4), заданная словами длиной в половину модуля.
 */
public final class RSAKeyParams {

    private final int strength;
    private final SecureRandom random;
    private final int[] publicExponent;

    public RSAKeyParams(int strength, SecureRandom random) {
        this.strength = strength;
        this.random = random;
        // Uses strength/64 words, half the word count of the modulus. For example, 1024 bits gives
        // 16 words. A strength below 64 gives an empty array, and the next line throws.
        this.publicExponent = new int[strength >> 6];
        this.publicExponent[this.publicExponent.length - 1] = 65537;
    }

    public int getStrength() {
        return strength;
    }

    public SecureRandom getRandom() {
        return random;
    }

    final int[] getPublicExponent() {
        return publicExponent;
    }
}
