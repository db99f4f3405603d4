/*
 * Holds DSA domain parameters p, q and g as word arrays together with an optional comb
 * precomputation table for g. The package constructor copies generated arrays, and the public one
 * parses byte arrays to a width taken from p. setOptLevel builds the table, setOptData imports and
 * checks it, and getOptData exports it. These methods and getPrecomp are synchronized on the
 * instance, so readers never see the table mid-update.
 */
package com.melrinia.security.core;

public class DSAParams {
    private int[][] precomp = null;
    private final int wordCount;
    private final int[] generator;
    private final int[] subprime;
    private final int[] prime;
    
    DSAParams(int[] prime, int[] subprime, int[] generator) {
        this.generator = Utils.copy(generator);
        this.prime = Utils.copy(prime);
        this.subprime = Utils.copy(subprime);
        wordCount = prime.length;
    }
    
    public DSAParams(byte[] p, byte[] q, byte[] g) {
        // A 128-byte p gives 32 words, and q and g are parsed to the same width.
        wordCount = p.length / 4;
        generator = Utils.fromByteArray(g, wordCount);
        prime = Utils.fromByteArray(p, wordCount);
        subprime = Utils.fromByteArray(q, wordCount);
    }
    
    public byte[] getP() {
        // Output length is trimmed to p's significant words, four bytes each.
        return Utils.toByteArray(prime, 4 * Utils.wordLength(prime));
    }
    
    public byte[] getQ() {
        return Utils.toByteArray(subprime, 4 * Utils.wordLength(subprime));
    }
    
    public byte[] getG() {
        return Utils.toByteArray(generator, 4 * Utils.wordLength(generator));
    }
    
    public int getSignatureLength() {
        // Twice the byte length of q, one half each for r and s; a 160-bit q gives 20 + 20 = 40.
        return ((BigInt.bitLength(subprime) + 7) >>> 3) << 1;
    }
    
    final int[] getPrime() {
        return prime;
    }
    
    final int[] getSubprime() {
        return subprime;
    }
    
    final int[] getGenerator() {
        return generator;
    }
    
    final int getWordCount() {
        return wordCount;
    }
    
    final synchronized int[][] getPrecomp() {
        return precomp;
    }

    public synchronized void setOptLevel(int level) {
        int width;
        // A width of 0 means no table, and any existing table is dropped.
        if ((width = Utils.getWidthByOptLevel(level)) != 0) {
            GFp field = new GFp(prime, 2);
            int[] a = new int[wordCount];
            field.toInternalDomain(generator, a);
            precomp = field.getCombPrecomp(a, width);
        } else {
            precomp = null;
        }
    } 
    
    public synchronized void setOptData(byte[] data) {
        if (data != null) {
            GFp field = new GFp(prime, 2);
            int[] a = new int[wordCount];
            int[][] precomp = field.importPrecomp(data);
            field.toInternalDomain(generator, a);
            // Index 1 of an imported table must equal g in the field's internal form; any other
            // table is rejected and the current one is kept.
            if (BigInt.equals(a, precomp[1])) {
                this.precomp = precomp;
            } else {
                throw new IllegalArgumentException(
                                   "precomputations are not for current GF(p) element a");
            }
        } else {
            precomp = null;
        }
    }
    
    public synchronized byte[] getOptData() {
        if (precomp != null) {
            return GFp.exportPrecomp(prime, precomp);
        } else {
            return null;
        }
    } 
}
