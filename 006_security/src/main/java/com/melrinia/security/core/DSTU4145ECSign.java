/*
 * Creates and checks DSTU 4145 signatures over a binary-field curve from a 32-byte hash. initSign
 * or initVerify selects the mode and reallocates the reusable buffers when the curve parameters
 * change. sign and verify then work in those shared fields, so concurrent calls on one instance
 * would overwrite each other's intermediate values. A signature is s followed by r, each half of
 * getSignatureLength bytes.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

public final class DSTU4145ECSign {

    private DSTU4145ECPrivateKey privateKey = null;
    private LongProjectivePoint publicPoint = null;
    private DSTU4145ECParams params = null;
    private SecurePRNG random;

    private DstuPointMultiplier curve;

    private byte[] rBytes;
    private byte[] sBytes;

    private long[] hashElement = null;
    private long[] pointX;
    private int[] rValue;
    private int[] sValue;
    private int[] nonce;

    private long[] computedX;
    private LongProjectivePoint tempPoint;
    private int[] tempProduct;

    /**
     * Field elements take n longs, values modulo the order take 2n ints of the same bit width, and
     * tempProduct takes 4n ints to hold a double-width product. Word buffers are reused when n is
     * unchanged; the byte halves are recreated on every call.
     */
    private void allocateBuffers() {
        this.curve = new DstuPointMultiplier(this.params);
        int signatureLen = this.params.getSignatureLength() / 2;
        this.rBytes = new byte[signatureLen];
        this.sBytes = new byte[signatureLen];
        int nlen = this.curve.getWordCount();
        if (this.hashElement == null || this.hashElement.length != nlen) {
            this.hashElement = new long[nlen];
            this.pointX = new long[nlen];
            this.computedX = new long[nlen];
            this.rValue = new int[nlen << 1];
            this.sValue = new int[nlen << 1];
            this.nonce = new int[nlen << 1];
            this.tempProduct = new int[nlen << 2];
            this.tempPoint = new LongProjectivePoint(new long[nlen], new long[nlen]);
        }
    }


    public final void initSign(DSTU4145ECPrivateKey privateKey, SecurePRNG random) {
        // On the first call params is null, so this test fails and allocation runs; later calls
        // reallocate only for different parameters.
        if (!privateKey.getParams().equals(this.params)) {
            this.params = privateKey.getParams();
            allocateBuffers();
        }
        this.random = random;
        this.privateKey = privateKey;
        // Clearing publicPoint makes verify report this instance as a signer.
        this.publicPoint = null;
    }

    public final byte[] sign(byte[] hash) {
        if (this.privateKey == null) {
            if (this.publicPoint == null) {
                throw new IllegalStateException("instance was not initialized");
            } else {
                throw new IllegalStateException("instance is initialized for verification of digital signature");
            }
        }
        if (hash.length != 32)
            throw new IllegalArgumentException("wrong hash length");
        LongProjectivePoint base = this.params.getBasePoint();
        int[] n = this.params.getNWords();
        GF2m field = this.curve.getField();
        BigInt sn = field.getBigInt();
        // The hash becomes a field element cut to m bits, converted to polynomial basis for ONB,
        // and replaced by one if it is zero, so a zero hash cannot zero the product with x.
        LongArrayBits.copyFromBytes(hash, this.hashElement);
        LongArrayBits.truncateToBits(this.hashElement, field.getF()[0]);
        if (this.params.isONB())
            this.params.toPolynomialBasis(field, this.hashElement);
        if (LongArrayBits.equalMagnitudes(this.hashElement, field.getZero()))
            LongArrayBits.copyRightAligned(field.getOne(), this.hashElement);
        // Nonces are truncated below 2^(bitLength(n)-1) and so stay less than n; for example, a
        // 163-bit order gives 162-bit nonces.
        int nonceLen = BigInt.bitLength(n) - 1;
        do {
            do {
                this.random.fillWords(this.nonce);
                BigInt.truncate(this.nonce, nonceLen);
                // r is the x-coordinate of nonce*base times the hash element, converted back to
                // normal basis for ONB and mapped to an integer mod n; a zero r draws a new nonce.
                this.curve.multiply(base, this.nonce, this.tempPoint);
                field.multiply(this.tempPoint.getX(), this.hashElement, this.pointX);
                if (this.params.isONB())
                    this.params.toNormalBasis(field, this.pointX);
                GF2m.toInteger(this.pointX, n);

            } while (LongArrayBits.equalMagnitudes(this.pointX, field.getZero()));
            LongArrayBits.copyToInts(this.pointX, this.rValue);
            // s = (d*r mod n + nonce) mod n. A positive return from add, or a sum of at least n,
            // triggers one subtraction of n.
            sn.multiply(this.privateKey.getInternalD(), this.rValue, this.tempProduct);
            sn.divide(this.tempProduct, n, null, this.sValue);
            if (sn.add(this.nonce, this.sValue, this.sValue) > 0 || BigInt.compare(this.sValue, n) >= 0) {
                sn.subtract(this.sValue, n, this.sValue);
            }
            // The nonce and the product are wiped on every round; a zero s repeats the whole
            // attempt with a fresh nonce.
            Utils.clean(this.tempProduct);
            Utils.clean(this.nonce);
        } while (BigInt.equals(this.sValue, sn.getZero()));
        byte[] signature = new byte[this.params.getSignatureLength()];
        // r is written from its field-element form in pointX, and s from its integer form.
        LongArrayBits.copyToBytes(this.pointX, this.rBytes);
        Utils.toByteArray(this.sValue, this.sBytes);
        int halfSignatureLen = signature.length >>> 1;
        System.arraycopy(this.sBytes, 0, signature, 0, halfSignatureLen);
        System.arraycopy(this.rBytes, 0, signature, halfSignatureLen, halfSignatureLen);

        return signature;
    }

    public final void initVerify(DSTU4145ECPublicKey key) {
        if (!key.getParams().equals(this.params)) {
            this.params = key.getParams();
            allocateBuffers();
        }
        this.publicPoint = key.getPoint();
        this.privateKey = null;
    }

    /**
     * Longer signatures are accepted when each half is left-padded with zeros. For example, an
     * expected length of 64 with a 70-byte input needs bytes 0-2 and 35-37 to be zero, and reads s
     * from bytes 3-34 and r from bytes 38-69.
     */
    public final boolean verify(byte[] hash, byte[] signature) {
        if (this.publicPoint == null) {
            if (this.privateKey == null) {
                throw new IllegalStateException("instance was not initialized");
            } else {
                throw new IllegalStateException("instance is initialized for generation of digital signature");
            }
        }
        if (hash.length != 32)
            throw new IllegalArgumentException("wrong hash length");

        LongProjectivePoint base = this.params.getBasePoint();

        int[] n = this.params.getNWords();
        GF2m field = this.curve.getField();
        BigInt sn = field.getBigInt();

        int inLen = signature.length;
        int bLen = this.params.getSignatureLength();
        if ((inLen & 1) == 1 || inLen < bLen)
            return false;
        int halfSignatureLen = inLen >>> 1;
        int halfSignatureBLen = bLen >>> 1;
        for (int i = 0; i < halfSignatureLen - halfSignatureBLen; i++) {
            if (signature[i] != 0)
                return false;
        }
        for (int i = halfSignatureLen; i < 2 * halfSignatureLen - halfSignatureBLen; i++) {
            if (signature[i] != 0)
                return false;
        }
        System.arraycopy(signature, halfSignatureLen - halfSignatureBLen, this.sBytes, 0, halfSignatureBLen);
        System.arraycopy(signature, 2 * halfSignatureLen - halfSignatureBLen, this.rBytes, 0, halfSignatureBLen);

        Utils.fromByteArray(this.sBytes, this.sValue);
        Utils.fromByteArray(this.rBytes, this.rValue);
        // Both r and s must lie in 1..n-1.
        if (BigInt.compare(this.rValue, n) >= 0 || BigInt.compare(this.sValue, n) >= 0 || BigInt.equals(this.rValue, sn.getZero()) || BigInt
                .equals(this.sValue, sn.getZero()))
            return false;
        LongArrayBits.copyFromBytes(hash, this.hashElement);
        LongArrayBits.truncateToBits(this.hashElement, field.getF()[0]);
        if (this.params.isONB())
            this.params.toPolynomialBasis(field, this.hashElement);
        if (LongArrayBits.equalMagnitudes(this.hashElement, field.getZero()))
            LongArrayBits.copyRightAligned(field.getOne(), this.hashElement);
        // Computes s*base + r*Q in one pass. The signature holds when that point's x, times the
        // hash element and mapped to an integer mod n, equals r.
        this.curve.multiplySum(base, this.sValue, this.publicPoint, this.rValue, this.tempPoint);
        field.multiply(this.tempPoint.getX(), this.hashElement, this.computedX);
        if (this.params.isONB())
            this.params.toNormalBasis(field, this.computedX);

        GF2m.toInteger(this.computedX, n);
        // r is loaded as longs into the spare pointX buffer so that both sides compare in the same
        // representation.
        LongArrayBits.copyFromInts(this.rValue, this.pointX);

        return LongArrayBits.equalMagnitudes(this.computedX, this.pointX);
    }
}
