/*
 * Raw RSA on word arrays. convertInput checks and converts the input bytes, processBlock
 * exponentiates, and convertOutput sizes the result for the mode. init must run first, since all
 * three read the mode, key and bit length it stores. A private key goes through CRT, and any other
 * key through modPow with the public exponent.
 */
package com.melrinia.security.core;

/**
 * Raw RSA block transform for RSAKeyFixed keys (the RSACoreEngine scheme): mode 0 takes up to k-1
 * bytes and gives k, mode 1 the reverse; a private key uses CRT, any other key its public
 * exponent.
 */
final class RSACipherBlockFixed {

    private int mode;
    private int bitLength;
    private RSAKeyFixed key;

    final void init(int mode, RSAKeyFixed key) {
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException("invalid mode specified");
        }
        this.mode = mode;
        this.key = key;
        this.bitLength = BigInt.bitLength(key.getInternalModulus());
    }

    final int getInputBlockSize() {
        // k is the modulus length in bytes, rounded up: a 1023-bit modulus gives k = (1023 + 7) /
        // 8 = 128, so mode 0 takes 127 bytes and mode 1 takes 128.
        return mode == 0 ? (bitLength + 7) / 8 - 1 : (bitLength + 7) / 8;
    }

    final int getOutputBlockSize() {
        return mode == 0 ? (bitLength + 7) / 8 : (bitLength + 7) / 8 - 1;
    }

    final int[] convertInput(byte[] src, int offset, int length) {
        // Mode 0 admits up to k bytes here, one more than its input block size; the modulus
        // comparison below is the final bound.
        if (length > getInputBlockSize() + 1 || (length == getInputBlockSize() + 1 && mode != 0)) {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        byte[] block = new byte[length];
        System.arraycopy(src, offset, block, 0, length);
        int[] input = Utils.fromByteArray(block, key.getSize());
        if (BigInt.compare(input, key.getInternalModulus()) >= 0) {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        return input;
    }

    final byte[] convertOutput(int[] words) {
        byte[] output = Utils.toByteArray(words, Utils.wordLength(words) << 2);
        int size = getOutputBlockSize();
        // In mode 0 a short result is left-padded with zeros up to k bytes.
        if (mode == 0 && output.length < size) {
            byte[] tmp = new byte[size];
            System.arraycopy(output, 0, tmp, size - output.length, output.length);
            return tmp;
        }
        // Otherwise one leading zero byte is dropped: in mode 1 whenever present, and in mode 0
        // only when the bytes exceed k.
        if (output.length > 0 && output[0] == 0 && (mode != 0 || output.length > size)) {
            byte[] tmp = new byte[output.length - 1];
            System.arraycopy(output, 1, tmp, 0, tmp.length);
            return tmp;
        }
        return output;
    }

    final int[] processBlock(int[] input) {
        int size = key.getSize();
        int len = size >>> 1;
        int[] res = new int[size];
        if (key instanceof RSAPrivateKeyFixed) {
            RSAPrivateKeyFixed priv = (RSAPrivateKeyFixed) key;
            int[] p = priv.getInternalP();
            int[] q = priv.getInternalQ();
            int[] mP = new int[len];
            int[] mQ = new int[len];
            int[] h = new int[len];
            int[] m = new int[size];
            GFp fp = new GFp(p);
            GFp fq = new GFp(q);
            fp.reduce(input, mP);
            fp.modPow(mP, priv.getInternalDP(), mP);
            fq.reduce(input, mQ);
            fq.modPow(mQ, priv.getInternalDQ(), mQ);
            // Garner's recombination: h = (mP - mQ) * qInv mod p, and the result is mQ + h * q.
            fp.subtract(mP, mQ, h);
            fp.secureMultiply(h, priv.getInternalQInv(), h);
            fp.getBigInt().multiply(h, q, res);
            // Words run most significant first, so mQ at offset len fills the low half of m;
            // RSAKey keeps the size even, so len is exact.
            System.arraycopy(mQ, 0, m, len, len);
            new BigInt(size).add(res, m, res);
        } else {
            new GFp(key.getInternalModulus()).modPow(input, key.getInternalPublicExponent(), res);
        }
        return res;
    }
}
