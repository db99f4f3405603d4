/*
 * Holds the DSTU 4145 secret d as words sized to the order n. The public constructor accepts d
 * only if 0 < d < n and d has no more bytes than n's words hold, zeroing the parsed words before
 * it throws. The package constructor stores the given array without checks. free zeroes and drops
 * d, after which getD and getInternalD throw.
 */
package com.melrinia.security.core;

/**
 * Закрытий ключ
 */
public final class DSTU4145ECPrivateKey {

    private int[] secretValue;
    private DSTU4145ECParams params;
    
    /* For internal use only! w/o error checking. */
    DSTU4145ECPrivateKey(DSTU4145ECParams params, int[] d) {
        this.params = params;
        this.secretValue = d;
    }
    
    public DSTU4145ECPrivateKey(DSTU4145ECParams params, byte[] d) {
        int[] order = params.getNWords();
        // Parsed before validation so that the zero and range checks run on words.
        int[] _d = Utils.fromByteArray(d, order.length);
        if ((BigInt.bitLength(_d) == 0)
                 || (Utils.byteLength(d) > 4 * order.length)
                 || (BigInt.compare(_d, order) >= 0)) {
            Utils.clean(_d);
            throw new IllegalArgumentException("condition 0 < d < n is not met");
        } else {
            this.params = params;
            this.secretValue = _d;
        }
    }

    /**
     * Returns the private value d as a byte array of
     * (bitlength(n) + 6) / 8 bytes.
     */
    public final byte[] getD() {
        if (secretValue == null) {
            throw new IllegalStateException("key was deallocated");
        }
        // A 163-bit n gives (163 + 6) >>> 3 = 21 bytes.
        int length = (BigInt.bitLength(params.getNWords()) + 6) >>> 3;
        return Utils.toByteArray(secretValue, length);
    }
    
    public final DSTU4145ECParams getParams() {
        return params;
    }
        
    public final void free() {
        Utils.clean(secretValue);
        secretValue = null;
    }
    
    /* For internal use only! */
    final int[] getInternalD() {
        if (secretValue == null) {
            throw new IllegalStateException("key was deallocated");
        } else {
            // Returns the stored array itself, so a caller's changes alter the key and free also
            // clears what the caller holds.
            return secretValue;
        }
    }
}
