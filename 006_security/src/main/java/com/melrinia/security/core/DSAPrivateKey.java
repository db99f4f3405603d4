/*
 * Holds the DSA secret x as words of the parameter width, used by signing through getInternalX.
 * free zeroes the words and drops them, after which getInternalX throws.
 */
package com.melrinia.security.core;

public class DSAPrivateKey extends DSAKey {
    private int[] x;
    
    DSAPrivateKey(DSAParams params, int[] x) {
        super(params);
        this.x = Utils.copy(x);
    }
        
    public DSAPrivateKey(DSAParams params, byte[] x) {
        super(params);
        this.x = Utils.fromByteArray(x, params.getWordCount());
    }

    public int[] getInternalX() {
        if (x == null) {
            throw new IllegalStateException("key was deallocated");
        }
        return Utils.copy(x);
    }

    public byte[] getX() {
        // Serializes to four bytes per parameter word.
        return Utils.toByteArray(x, 4 * getParams().getWordCount());
    }
    
    public void free() {
        Utils.clean(x);
        x = null;
    }
}
