/*
 * Derives a key-encryption key from a 2012 private key, a peer public key and UKM bytes, through
 * the shared routine with the 256-bit digest.
 */
package com.melrinia.security.core;

public final class GOSTR34102012VKO256
        extends GOSTR3410VKO {

    private GOSTR34102012VKO256() {
    }

    /**
     * No S-box parameters are passed because a non-null digest type selects the 2012 hash.
     */
    public static byte[] generateKEK(GOST3410ECPrivateKey2012 privateKey, GOST3410ECPublicKey2012 publicKey, byte[] ukm) {
        return generateSharedSecret(privateKey.getParams(), privateKey.getScalar(), publicKey.getPoint(), ukm, null, GOST3411Digest2012.HashType.DIGEST256);
    }
}
