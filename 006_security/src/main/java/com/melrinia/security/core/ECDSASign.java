/*
 * Produces and checks ECDSA signatures, hashing streamed input with a SHA-family digest chosen at
 * construction and doing scalar arithmetic modulo the curve order. initSign or initVerify sets the
 * key and rebuilds buffers sized to its parameters; update feeds data, and sign or verify finishes
 * the hash. A signature is s followed by r, each half of getSignatureLength bytes.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

public class ECDSASign implements Sign {
    public static final int SHA1 = 0x00;
    public static final int SHA224 = 0x01;
    public static final int SHA256 = 0x02;
    public static final int SHA384 = 0x03;
    public static final int SHA512 = 0x04;

    private Digest digest;
    private ECDSAPrivateKey privateKey = null;
    private ECDSAPublicKey publicKey = null;
    private ECDSAParams params;

    private ECPointMultiplier curve;
    private GFp field;
    private BigInt bigInt;

    private IntProjectivePoint tempPoint;

    private int[] kValue;
    private byte[] rBytes;
    private byte[] sBytes;
    private int[] rValue;
    private int[] sValue;
    private int[] u1;
    private int[] u2;
    private int[] vValue;
    private int[] sInverse;
    private SecureRandom random;

    public ECDSASign() {
        this(SHA1);
    }

    /**
     * Only codes 0 through 4, the SHA variants, are accepted, so the MD and GOST codes of
     * DigestEngine are rejected.
     */
    public ECDSASign(int type) {
        if (type < SHA1 || type > SHA512)
            throw new IllegalArgumentException("invalid type digest");
        digest = new DigestEngine(type);
    }

    /**
     * initBuffers resets the digest as well, so any data fed before initSign is discarded.
     */
    public void initSign(ECDSAPrivateKey privateKey, SecureRandom random) {
        this.privateKey = privateKey;
        this.params = privateKey.getParams();
        this.random = random;
        this.digest.init();
        initBuffers();
    }

    public void update(byte[] input, int offset, int length) {
        digest.update(input, offset, length);
    }

    public byte[] sign(byte[] input) {
        update(input, 0, input.length);
        return sign();
    }

    /**
     * field here is arithmetic modulo the curve order, not the coordinate field; every scalar
     * buffer takes the parameter set's word length.
     */
    private void initBuffers() {
        digest.init();
        curve = new ECPointMultiplier(params);
        field = new GFp(params.getOrder());
        bigInt = field.getBigInt();
        int sigLen = params.getSignatureLength() / 2;
        int wordLen = params.getWordLength();
        rBytes = new byte[sigLen];
        sBytes = new byte[sigLen];
        kValue = new int[wordLen];
        rValue = new int[wordLen];
        sValue = new int[wordLen];
        u1 = new int[wordLen];
        u2 = new int[wordLen];
        sInverse = new int[wordLen];
        vValue = new int[wordLen];
        tempPoint = new IntProjectivePoint(new int[wordLen], new int[wordLen]);
    }

    public byte[] sign() {
        if (this.privateKey == null)
            throw new IllegalStateException("instance was not initialized");
        byte[] hashBytes = this.digest.doFinal();
        // The hash is cut to the order's bit length and then reduced modulo the order.
        int[] hashInt = hashToInt(privateKey.getParams().getOrder(), hashBytes);
        field.reduce(hashInt, hashInt);
        do {
            do {
                // k is drawn below the order, and r is the x of k*G reduced modulo the order; a
                // zero r draws again.
                field.getBigInt().getRandomNumber(this.random, field.getOrder(), kValue);
                curve.multiply(privateKey.getParams().getBasePoint(), kValue, tempPoint);
                field.reduce(tempPoint.getX(), rValue);
            } while (BigInt.equals(rValue, bigInt.getZero()));
            // s = k^-1 * (hash + d*r) mod order, with k inverted in place; a zero s repeats the
            // attempt with a new k.
            field.secureMultiply(privateKey.getSecret(), rValue, sValue);
            field.add(hashInt, sValue, sValue);
            field.invert(kValue, kValue);
            field.secureMultiply(kValue, sValue, sValue);
        } while (BigInt.equals(sValue, bigInt.getZero()));

        // k is wiped once a valid pair exists.
        Utils.clean(kValue);

        byte[] signature = new byte[params.getSignatureLength()];
        int signatureLen = signature.length;

        Utils.toByteArray(rValue, rBytes);
        Utils.toByteArray(sValue, sBytes);

        int sigLen = signatureLen >>> 1;
        System.arraycopy(sBytes, 0, signature, 0, sigLen);
        System.arraycopy(rBytes, 0, signature, sigLen, sigLen);

        return signature;
    }

    public void initVerify(ECDSAPublicKey publicKey) {
        this.params = publicKey.getParams();
        this.publicKey = publicKey;
        initBuffers();
    }

    /**
     * Uses the same zero-padding layout as the DSTU verifier: each half may be longer than
     * expected if its leading bytes are zero.
     */
    public boolean verify(byte[] signature) {
        if (this.publicKey == null)
            throw new IllegalStateException("instance was not initialized");
        int sigLen = signature.length;
        int signatureLen = params.getSignatureLength();
        if ((sigLen & 1) == 1 || sigLen < signatureLen) {
            return false;
        }
        int shift = sigLen >>> 1;
        int gap = signatureLen >>> 1;
        for (int i = 0; i < shift - gap; i++) {
            if (signature[i] != 0) {
                return false;
            }
        }
        for (int i = shift; i < (2 * shift) - gap; i++) {
            if (signature[i] != 0) {
                return false;
            }
        }
        System.arraycopy(signature, shift - gap, sBytes, 0, gap);
        System.arraycopy(signature, (2 * shift) - gap, rBytes, 0, gap);

        Utils.fromByteArray(sBytes, sValue);
        Utils.fromByteArray(rBytes, rValue);
        // Reaching doFinal consumes the streamed data; the earlier format checks return before it.
        byte[] hashBytes = digest.doFinal();

        int[] hashInt = hashToInt(publicKey.getParams().getOrder(), hashBytes);
        field.reduce(hashInt, hashInt);
        // r and s must each be greater than one and below the order.
        if (BigInt.compare(bigInt.getOne(), rValue) < 0 && BigInt.compare(params.getOrder(), rValue) > 0) {
            if (BigInt.compare(bigInt.getOne(), sValue) < 0 && BigInt.compare(params.getOrder(), sValue) > 0) {
                // u1 = hash/s and u2 = r/s mod order. The signature holds when the x of u1*G +
                // u2*Q, reduced modulo the order, equals r.
                field.invert(sValue, sInverse);
                field.secureMultiply(hashInt, sInverse, u1);
                field.secureMultiply(rValue, sInverse, u2);
                curve.multiplyTwo(publicKey.getParams().getBasePoint(), u1, publicKey.getPoint(), u2, tempPoint);
                field.reduce(tempPoint.getX(), vValue);

                if (BigInt.equals(vValue, rValue))
                    return true;
                else
                    return false;
            }
            return false;
        }
        return false;
    }

    public boolean verify(byte[] input, byte[] signature) {
        update(input, 0, input.length);
        return verify(signature);
    }

    /**
     * When the order has fewer bits than the hash, only the first floor(bits/8) bytes are kept.
     * For example, a 224-bit order with a 256-bit hash keeps 28 bytes, while a 256-bit order with
     * SHA1 keeps all 20.
     */
    private int[] hashToInt(int[] order, byte[] hash) {
        int hashLen = BigInt.bitLength(order);
        int wordLen = params.getWordLength();
        if (hashLen >= hash.length << 3) {
            return (Utils.fromByteArray(hash, wordLen));
        } else {
            byte[] truncHash = new byte[hashLen / 8];
            System.arraycopy(hash, 0, truncHash, 0, truncHash.length);
            return (Utils.fromByteArray(truncHash, wordLen));
        }
    }
}
