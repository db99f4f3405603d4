/*
 * Wraps a public value y with its DomainParameters and an optional precomputed table for y. The
 * public constructor enforces 1 < y < p; the package constructor, used when deriving y from a
 * private key, does no checks. DigitalSigner.initVerify reads y and the table through the package
 * getters and passes both to multiExp as the second base.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

public final class PublicKeyParams {

    private final DomainParameters params;
    private final int[] value;
    private int[][] precomputed;

    public PublicKeyParams(DomainParameters params, byte[] bytes) {
        int[] modulus = params.getModulusValues();
        int[] valueWords;
        // bitLength ≤ 1 excludes y = 0 and y = 1. A byte input longer than p's words and any y ≥ p
        // are also refused.
        if (BigIntCore.bitLength(valueWords = Utils.fromByteArray(bytes, modulus.length)) <= 1 || Utils.byteLength(bytes) > 4 * Utils.wordLength(modulus)
                || BigIntCore.compare(valueWords, modulus) >= 0) {
            throw new IllegalArgumentException("condition 1 < y < p is not met");
        } else {
            this.params = params;
            this.value = valueWords;
        }
    }

    PublicKeyParams(DomainParameters params, int[] value) {
        this.params = params;
        this.value = value;
    }


    public final byte[] toBytes() {
        // y is encoded at p's width, so y and p serialize to the same length.
        return Utils.toByteArray(this.value, 4 * Utils.wordLength(this.params.getModulusValues()));
    }

    public final DomainParameters getParameters() {
        return this.params;
    }

    /**
     * Same scheme as DomainParameters.precompute, but for y, and a width of 0 drops the table. A
     * signer already set up through initVerify keeps the table reference it read at that time.
     */
    public final synchronized void precompute(int windowBits) {
        int width;
        if ((width = Utils.getWidthByOptLevel(windowBits)) != 0) {
            MontgomeryField montgomery = new MontgomeryField(this.params.getModulusValues(), 2);
            int[] scratch = new int[32];
            montgomery.fromMont(this.value, scratch);
            precomputed = montgomery.precompute(scratch, width);
        } else {
            precomputed = null;
        }
    }

    public final synchronized void loadPrecomputed(byte[] bytes) {
        if (bytes != null) {
            MontgomeryField montgomery = new MontgomeryField(this.params.getModulusValues(), 2);
            int[] scratch = new int[32];
            int[][] table = montgomery.decodeTable(bytes);
            montgomery.fromMont(this.value, scratch);
            // As in DomainParameters, entry 1 of a valid table is the converted y; a table built
            // for another key is rejected.
            if (!BigIntCore.wordsEqual(scratch, table[1]))
                throw new IllegalArgumentException("precomputations are not for current public key y");
            precomputed = table;
        } else {
            precomputed = null;
        }
    }

    /**
     * Null when no table is set; passing null to loadPrecomputed likewise clears it.
     */
    public final synchronized byte[] getPrecomputedBytes() {
        if (this.precomputed != null) {
            return MontgomeryField.encodeTable(this.params.getModulusValues(), precomputed);
        } else {
            return null;
        }
    }

    final int[] getValueValues() {
        return this.value;
    }

    /**
     * Synchronized so that initVerify sees the table most recently set by precompute or
     * loadPrecomputed.
     */
    final synchronized int[][] getPrecomputedValues() {
        return this.precomputed;
    }
}
