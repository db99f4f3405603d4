/*
 * Generates key pairs for the finite-field scheme: a random private x below the subgroup order q,
 * and the public value y = g^x mod p. generate() stores the pair; getPrivate and getPublic throw
 * until it has run. getPublicByPrivate derives y from any private key without needing an instance.
 */
package com.melrinia.security.core;

public final class GOST3410KeyPairGenerator {
    private GOST3410PrivateKey privateKey = null;
    private GOST3410PublicKey publicKey = null;
    private GOST3410Params params;
    private SecurePRNG random;

    public GOST3410KeyPairGenerator(GOST3410Params params, SecurePRNG random) {
        this.random = random;
        this.params = params;
    }

    public final void generate() {
        final int[] q = params.getSubgroupOrder();
        final BigInt bigNum = new BigInt(32);
        final int[] x = new int[32];
        // x is drawn with q as its bound into a 32-word buffer. It is stored through the int[]
        // constructor, which skips the range check and keeps that array itself.
        bigNum.getRandomNumber(random, q, x);
        privateKey = new GOST3410PrivateKey(params, x);
        publicKey = getPublicByPrivate(privateKey);
    }

    public final GOST3410PrivateKey getPrivate() {
        if (privateKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return privateKey;
    }

    public final GOST3410PublicKey getPublic() {
        if (publicKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return publicKey;
    }

    public final GOST3410Params getParams() {
        return params;
    }

    public static GOST3410PublicKey getPublicByPrivate(GOST3410PrivateKey privateKey) {
        final int[] x = privateKey.getScalar();
        final GOST3410Params params = privateKey.getParams();
        final GFp field = new GFp(params.getModulus());
        final int[] g = params.getGenerator();
        final int[] y = new int[32];
        // Passing the second base, exponent and table as null leaves only g^x mod p, computed with
        // the params' precomputation table.
        field.modPow(g, x, params.getPrecomp(), null, null, null, y);
        return new GOST3410PublicKey(params, y);
    }


}
