/*
 * Makes 24-byte keys from a SecurePRNG, wiping the raw buffer after TDESSecretKey has copied it.
 */
package com.melrinia.security.core;

public class TDESKeyGenerator {

    private SecurePRNG random;

    public TDESKeyGenerator(SecurePRNG random) {
        this.random = random;
    }

    public TDESSecretKey generate() {
        byte[] rowKey = new byte[24];
        this.random.nextBytes(rowKey);
        TDESSecretKey key = new TDESSecretKey(rowKey);
        Utils.clean(rowKey);
        return key;
    }
}
