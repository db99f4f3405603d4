/*
 * Common base for DSA keys that holds the domain parameters they share.
 */
package com.melrinia.security.core;

public abstract class DSAKey {
    private DSAParams params;


    public DSAKey(DSAParams params) {
        this.params = params;
    }


    public DSAParams getParams() { return  params; }
}
