/*
 * Shared base for ECDSA keys, holding the curve parameters each key was made with.
 */
package com.melrinia.security.core;

public abstract class ECDSAKey {
    private ECDSAParams params;

    public ECDSAKey(ECDSAParams params){
        this.params = params;
    }

    public ECDSAParams getParams() {
        return params;
    }
}
