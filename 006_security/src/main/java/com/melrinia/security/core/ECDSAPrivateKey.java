/*
 * Holds the ECDSA secret scalar as int words, copied on construction and on every read, and wiped
 * by free.
 */
package com.melrinia.security.core;

public class ECDSAPrivateKey extends ECDSAKey {

    private int[] secret;

    public ECDSAPrivateKey(ECDSAParams params, int[] secret) {
        super(params);
        this.secret = Utils.copy(secret);
    }

    public ECDSAPrivateKey(ECDSAParams params, byte[] d) {
        super(params);
        this.secret = Utils.fromByteArray(d, params.getWordLength());
    }

    /**
     * Encodes 4 bytes per word of the parameter set; for example, 8 words give 32 bytes.
     */
    public byte[] getD() {
        return Utils.toByteArray(this.secret, 4 * getParams().getWordLength());
    }

    final int[] getSecret() {
        return Utils.copy(this.secret);
    }

    /**
     * Zeroes the secret words before dropping the reference, so the key holds no secret
     * afterwards.
     */
    public void free() {
        Utils.clean(this.secret);
        this.secret = null;
    }
}
