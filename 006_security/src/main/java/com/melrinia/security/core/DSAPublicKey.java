/*
 * Holds the DSA public value y with an optional comb precomputation table that verification uses
 * when raising y to a power. The table is built, imported, exported and read under the instance
 * lock.
 */
package com.melrinia.security.core;

public class DSAPublicKey extends DSAKey {
    private int[] y;
    private int[][] precomp;

    DSAPublicKey(DSAParams params, int[] y) {
        super(params);
        this.y = Utils.copy(y);
    }
    
    public DSAPublicKey(DSAParams params, byte[] y) {
        super(params);
        this.y = Utils.fromByteArray(y, params.getWordCount());
    }
        
    public byte[] getY() {
        // y is serialized to the byte length of p's significant words, not to the length of y
        // itself.
        return Utils.toByteArray(y, 4 * Utils.wordLength(getParams().getPrime()));
    }

    public synchronized void setOptLevel(int level) {
        int width;
        // A width of 0 means no table, and any existing table is dropped.
        if ((width = Utils.getWidthByOptLevel(level)) != 0) {
            GFp field = new GFp(getParams().getPrime(), 2);
            int[] a = new int[getParams().getWordCount()];
            field.toInternalDomain(y, a);
            precomp = field.getCombPrecomp(a, width);
        } else {
            precomp = null;
        }
    } 
    
    public synchronized void setOptData(byte[] data) {
        if (data != null) {
            GFp field = new GFp(getParams().getPrime(), 2);
            // The imported table replaces the current one.
            precomp = field.importPrecomp(data);
        } else {
            precomp = null;
        }
    }
    
    public synchronized byte[] getOptData() {
        if (precomp != null) {
            return GFp.exportPrecomp(getParams().getPrime(), precomp);
        } else {
            return null;
        }
    } 
        
    final int[] getPublicValue() {
        return y;
    }
    
    final synchronized int[][] getPrecomp() {
        return precomp;
    }
}
