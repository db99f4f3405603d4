/*
 * Signs and verifies digests with an elliptic-curve scheme whose r and s are 64-byte numbers
 * modulo the group order q. Call initSign or initVerify first. Each one puts the instance into
 * that mode by clearing the other key, and rebuilds the point multiplier and the order field only
 * when the key's params are not equal to the cached ones. sign and verify both work in the same
 * fixed scratch arrays, so calls on one instance must not overlap.
 */
package com.melrinia.security.core;

public final class GOST3410ECSign2012 {
    private GOST3410ECPrivateKey2012 privateKey = null;
    private IntProjectivePoint publicPoint = null;
    private GOST3410ECParams2012 params;
    private ECPointMultiplier multiplier;
    private GFp field;
    /**
     * Scratch buffers sized for 512-bit values, at 64 bytes or 16 words each; they are reused by
     * every sign and verify call.
     */
    private final byte[] rBytes = new byte[64];
    private final byte[] sBytes = new byte[64];
    private final int[] rValue = new int[16], sValue = new int[16];
    private final int[] hashValue = new int[16];
    private final int[] nonce = new int[16];
    private final int[] u1 = new int[16], u2 = new int[16];
    private final int[] hashInverse = new int[16];
    private final int[] checkValue = new int[16];
    private final IntProjectivePoint result = new IntProjectivePoint(new int[16], new int[16]);
    /**
     * Twice the 16-word width, because it receives the digest and then the point's x coordinate
     * before each is reduced modulo q.
     */
    private final int[] hashWords = new int[32];
    private SecurePRNG random;

    /**
     * Reusing the multiplier and field when the params are equal avoids rebuilding them for the
     * same curve. Nulling publicPoint makes verify throw until initVerify runs again.
     */
    public final void initSign(GOST3410ECPrivateKey2012 privateKey0, SecurePRNG random0) {
        if (!privateKey0.getParams().equals(params)) {
            params = privateKey0.getParams();
            multiplier = new ECPointMultiplier(params);
            field = new GFp(params.orderWords());
        }
        random = random0;
        privateKey = privateKey0;
        publicPoint = null;
    }

    public final byte[] sign(byte[] digest) {
        if (privateKey == null) {
            if (publicPoint == null)
                throw new IllegalStateException("instance was not initialized");
            else
                throw new IllegalStateException("instance is initialized for verification of digital signature");
        }
        // Both 32- and 64-byte digests fit into the 32-word hashWords before reduction modulo q.
        if (digest.length != 32 && digest.length != 64)
            throw new IllegalArgumentException("wrong hash length");
        final IntProjectivePoint base = params.getBasePoint();
        final BigInt bigNum = field.getBigInt();
        Utils.fromByteArray(digest, hashWords);
        field.reduce(hashWords, hashValue);
        // A digest congruent to 0 modulo q is replaced by 1, so e is never zero. verify applies
        // the same rule, so both sides derive the same e.
        if (BigInt.equals(hashValue, bigNum.getZero()))
            Utils.copy(bigNum.getOne(), hashValue);
        // Draws fresh nonces k until both r and s come out nonzero modulo q.
        while (true) {
            bigNum.getRandomNumber(random, field.getOrder(), nonce);
            multiplier.multiply(base, nonce, result);
            // r is the x coordinate of k·G reduced modulo q.
            Utils.copy(result.getX(), hashWords);
            field.reduce(hashWords, rValue);
            if (BigInt.equals(rValue, bigNum.getZero()))
                continue;
            // Computes s = r·d + e·k mod q. nonce is overwritten with e·k and then wiped, so k is
            // not left in the instance's buffer after signing.
            field.secureMultiply(rValue, privateKey.getScalar(), sValue);
            field.secureMultiply(hashValue, nonce, nonce);
            field.add(sValue, nonce, sValue);
            Utils.clean(nonce);
            if (BigInt.equals(sValue, bigNum.getZero()))
                continue;
            break;
        }
        // Output layout: bytes 0–63 hold r and bytes 64–127 hold s.
        final byte[] res = new byte[128];
        Utils.toByteArray(rValue, rBytes);
        Utils.toByteArray(sValue, sBytes);
        System.arraycopy(rBytes, 0, res, 0, 64);
        System.arraycopy(sBytes, 0, res, 64, 64);
        return res;
    }

    public final void initVerify(GOST3410ECPublicKey2012 publicKey) {
        if (!publicKey.getParams().equals(params)) {
            params = publicKey.getParams();
            multiplier = new ECPointMultiplier(params);
            field = new GFp(params.orderWords());
        }
        publicPoint = publicKey.getPoint();
        privateKey = null;
    }

    public final boolean verify(byte[] digest, byte[] signature) {
        if (publicPoint == null) {
            if (privateKey == null)
                throw new IllegalStateException("instance was not initialized");
            else
                throw new IllegalStateException("instance is initialized for generation of digital signature");
        }
        if (digest.length != 32 && digest.length != 64)
            throw new IllegalArgumentException("wrong hash length");
        if (signature.length != 128)
            throw new IllegalArgumentException("wrong sign length");
        final IntProjectivePoint base = params.getBasePoint();
        final BigInt bigNum = field.getBigInt();
        System.arraycopy(signature, 0, rBytes, 0, 64);
        Utils.fromByteArray(rBytes, rValue);
        System.arraycopy(signature, 64, sBytes, 0, 64);
        Utils.fromByteArray(sBytes, sValue);
        // A signature outside 0 < r < q and 0 < s < q is reported as invalid by returning false,
        // not by throwing.
        if (BigInt.compare(rValue, field.getOrder()) >= 0
                || BigInt.compare(sValue, field.getOrder()) >= 0
                || BigInt.compare(rValue, bigNum.getZero()) <= 0
                || BigInt.compare(sValue, bigNum.getZero()) <= 0)
            return false;
        Utils.fromByteArray(digest, hashWords);
        field.reduce(hashWords, hashValue);
        if (BigInt.equals(hashValue, bigNum.getZero()))
            Utils.copy(bigNum.getOne(), hashValue);
        // With v = e^-1, u1 = s·v and u2 = 0 − r·v mod q. Then u1·G + u2·Q = (s − r·d)/e·G = k·G
        // when Q = d·G, so the reduced x equals r for a genuine signature. Only public values
        // enter here, and the plain multiply is used where sign uses secureMultiply.
        field.invert(hashValue, hashInverse);
        field.multiply(hashInverse, sValue, u1);
        field.multiply(hashInverse, rValue, u2);
        field.subtract(bigNum.getZero(), u2, u2);
        multiplier.multiplyTwo(base, u1, publicPoint, u2, result);
        Utils.copy(result.getX(), hashWords);
        field.reduce(hashWords, checkValue);
        return BigInt.equals(checkValue, rValue);
    }
}
