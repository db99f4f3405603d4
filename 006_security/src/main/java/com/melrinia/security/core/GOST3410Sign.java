/*
 * Signs and verifies 32-byte digests with the finite-field scheme: r = (g^k mod p) mod q and s =
 * r·x + k·e mod q, each encoded in 32 bytes. field works modulo p for exponentiation and
 * orderField modulo q for scalar arithmetic; both are rebuilt only when a key brings params that
 * are not equal to the cached ones. initSign or initVerify must come first and sets the mode by
 * clearing the other key's state. All calls on an instance share the fixed scratch arrays, so
 * calls must not overlap.
 */
package com.melrinia.security.core;

public final class GOST3410Sign {
    private GOST3410PrivateKey privateKey = null;
    private int[] publicValue = null;
    private int[][] publicPrecomp = null;
    private GOST3410Params params;
    private GFp field, orderField;
    private final byte[] rBytes = new byte[32];
    private final byte[] sBytes = new byte[32];
    /**
     * Working values are 32 words wide so they can hold a full residue modulo p. hashWords has 64
     * words and serves as the dividend for reduction modulo q.
     */
    private final int[] rValue = new int[32], sValue = new int[32];
    private final int[] hashValue = new int[32];
    private final int[] nonce = new int[32];
    private final int[] u1 = new int[32];
    private final int[] u2 = new int[32];
    private final int[] hashInverse = new int[32];
    private final int[] checkValue = new int[32];
    private final int[] hashWords = new int[64];
    private SecurePRNG random;

    public final void initSign(GOST3410PrivateKey privateKey0, SecurePRNG random0) {
        if (!privateKey0.getParams().equals(params)) {
            params = privateKey0.getParams();
            field = new GFp(params.getModulus());
            orderField = new GFp(params.getSubgroupOrder());
        }
        this.random = random0;
        this.privateKey = privateKey0;
        // Clearing the public value and table makes verify throw until initVerify runs again.
        this.publicValue = null;
        this.publicPrecomp = null;
    }

    public final byte[] sign(byte[] digest) {
        if (privateKey == null) {
            if (publicValue == null)
                throw new IllegalStateException("instance was not initialized");
            else
                throw new IllegalStateException("instance is initialized for verification of digital signature");
        }
        if (digest.length != 32)
            throw new IllegalArgumentException("wrong hash length");
        final int[] generator = params.getGenerator();
        final BigInt bigNum = field.getBigInt();
        Utils.fromByteArray(digest, hashWords);
        orderField.reduce(hashWords, hashValue);
        // A digest that is 0 modulo q becomes 1, the same rule verify applies, so e is never zero.
        if (BigInt.equals(hashValue, bigNum.getZero()))
            Utils.copy(bigNum.getOne(), hashValue);
        // If r or s comes out zero, a new k is drawn.
        while (true) {
            bigNum.getRandomNumber(random, orderField.getOrder(), nonce);
            // rValue first holds g^k mod p. It is copied into the wide hashWords and divided by q,
            // and only the remainder r is written back to rValue.
            field.modPow(generator, nonce, params.getPrecomp(), null, null, null, rValue);
            Utils.copy(rValue, hashWords);
            bigNum.divide(hashWords, orderField.getOrder(), null, rValue);
            if (BigInt.equals(rValue, bigNum.getZero()))
                continue;
            // Computes s = r·x + k·e mod q, using secureMultiply wherever the private scalar or
            // the nonce is an operand. k is wiped before the zero check.
            orderField.secureMultiply(rValue, privateKey.getScalar(), sValue);
            orderField.secureMultiply(nonce, hashValue, nonce);
            orderField.add(sValue, nonce, sValue);
            Utils.clean(nonce);
            if (BigInt.equals(sValue, bigNum.getZero()))
                continue;
            break;
        }
        // Output layout: r fills bytes 0–31 and s fills bytes 32–63.
        final byte[] res = new byte[32 * 2];
        Utils.toByteArray(rValue, rBytes);
        Utils.toByteArray(sValue, sBytes);
        System.arraycopy(rBytes, 0, res, 0, 32);
        System.arraycopy(sBytes, 0, res, 32, 32);
        return res;
    }

    public final void initVerify(GOST3410PublicKey publicKey) {
        if (!publicKey.getParams().equals(params)) {
            params = publicKey.getParams();
            field = new GFp(params.getModulus());
            orderField = new GFp(params.getSubgroupOrder());
        }
        publicValue = publicKey.getValue();
        // The key's table is captured now. A later setOptLevel or setOptData on the key replaces
        // its table but does not reach this verifier until initVerify is called again.
        publicPrecomp = publicKey.getPrecomp();
        privateKey = null;
    }

    public final boolean verify(byte[] digest, byte[] signature) {
        if (publicValue == null) {
            if (privateKey == null)
                throw new IllegalStateException("instance was not initialized");
            else
                throw new IllegalStateException("instance is initialized for generation of digital signature");
        }
        if (digest.length != 32)
            throw new IllegalArgumentException("wrong hash length");
        if (signature.length != 32 * 2)
            throw new IllegalArgumentException("wrong sign length");
        final int[] generator = params.getGenerator();
        final BigInt bigNum = field.getBigInt();
        System.arraycopy(signature, 0, rBytes, 0, 32);
        Utils.fromByteArray(rBytes, rValue);
        System.arraycopy(signature, 32, sBytes, 0, 32);
        Utils.fromByteArray(sBytes, sValue);
        // Values outside 0 < r < q or 0 < s < q give false without an exception.
        if (BigInt.compare(rValue, orderField.getOrder()) >= 0
                || BigInt.compare(sValue, orderField.getOrder()) >= 0
                || BigInt.compare(rValue, bigNum.getZero()) <= 0
                || BigInt.compare(sValue, bigNum.getZero()) <= 0)
            return false;
        Utils.fromByteArray(digest, hashWords);
        orderField.reduce(hashWords, hashValue);
        if (BigInt.equals(hashValue, bigNum.getZero()))
            Utils.copy(bigNum.getOne(), hashValue);
        // With v = e^-1, u1 = (q − r)·v and u2 = s·v, and modPow computes g^u2·y^u1 mod p using
        // both tables. Since y = g^x and s = r·x + k·e, the combined exponent is (s − r·x)/e = k.
        // The result is therefore g^k mod p, and its remainder modulo q equals r for a genuine
        // signature.
        orderField.invert(hashValue, hashInverse);
        orderField.subtract(orderField.getOrder(), rValue, u1);
        orderField.multiply(hashInverse, u1, u1);
        orderField.multiply(hashInverse, sValue, u2);
        field.modPow(generator, u2, params.getPrecomp(), publicValue, u1, publicPrecomp, checkValue);
        Utils.copy(checkValue, hashWords);
        bigNum.divide(hashWords, orderField.getOrder(), null, checkValue);
        return BigInt.equals(checkValue, rValue);
    }
}
