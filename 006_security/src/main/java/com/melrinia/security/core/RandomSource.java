package com.melrinia.security.core;

/**
 * Source of seed bytes for SecurePRNG: nextBytes fills the whole array.
 */
public interface RandomSource {
    /**
     * The length of rndBytes sets how many bytes are wanted, and every one must be filled.
     */
    void nextBytes(byte[] rndBytes);
}
