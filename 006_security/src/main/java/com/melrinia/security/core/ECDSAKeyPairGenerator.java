/*
 * Generates ECDSA key pairs. generate draws a random secret in 1..order-1 and derives the public
 * point by multiplying the base point; the getters return the last pair and throw until generate
 * has run.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

public class ECDSAKeyPairGenerator {
    private SecureRandom random;
    private ECDSAPublicKey publicKey = null;
    private ECDSAPrivateKey privateKey = null;
    private ECDSAParams params = null;

    public ECDSAKeyPairGenerator(int size, SecureRandom random) {
        // Only these bit sizes map to named parameter sets through ECDSAParams.getParams.
        if (size != 192 && size != 224 && size != 256 && size != 384 && size != 521) {
            throw new IllegalArgumentException("size must be from 192, 224, 256, 384, 521");
        }
        this.random = random;
        this.params = ECDSAParams.getParams(size);
    }

    public ECDSAKeyPairGenerator(ECDSAParams params, SecureRandom random) {
        this.random = random;
        this.params = params;
    }

    public void generate() {
        int len = this.params.getWordLength();
        int[] order = this.params.getOrder();
        int[] d = new int[len];
        BigInt sn = new BigInt(len);
        // The draw repeats until d is nonzero and below the order.
        do {
            sn.getRandomNumber(this.random, order, d);
        } while (BigInt.equals(d, sn.getZero()) || BigInt.compare(d, order) >= 0);

        this.privateKey = new ECDSAPrivateKey(this.params, d);
        this.publicKey = getPublicByPrivate(this.privateKey);
    }

    public ECDSAPublicKey getPublic() {
        if (this.publicKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return this.publicKey;
    }

    public ECDSAPrivateKey getPrivate() {
        if (this.publicKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return this.privateKey;
    }

    /**
     * The public point is the base point times the secret, computed with a fresh multiplier into a
     * point that starts as zeros; getSecret supplies a copy of the secret.
     */
    public static ECDSAPublicKey getPublicByPrivate(ECDSAPrivateKey privateKey) {
        ECDSAParams params = privateKey.getParams();
        ECPointMultiplier curve = new ECPointMultiplier(params);
        IntProjectivePoint base = params.getBasePoint();
        IntProjectivePoint point = new IntProjectivePoint(curve.getField().getZero(), curve.getField().getZero());
        curve.multiply(base, privateKey.getSecret(), point);
        return new ECDSAPublicKey(params, point);
    }
}
