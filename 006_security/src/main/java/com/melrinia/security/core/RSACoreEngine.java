/*
 * Performs raw RSA on int-word numbers. init sets mode and key and must come first; decodeInput
 * turns bytes into a number below the modulus, processBlock exponentiates it, and encodeOutput
 * sizes the bytes for the mode. Private keys take the CRT path over p and q, and other keys a
 * plain modular power.
 */
package com.melrinia.security.core;

final class RSACoreEngine {

    private int mode;

    private int bitLength;

    private RSAKey key;

    // Mode 0 encrypts, mode 1 decrypts.
    final void init(final int modeParam, final RSAKey keyParam) {
        if (!(modeParam == 0
              || modeParam == 1)) {
            throw new IllegalArgumentException("invalid mode specified");
        }

        if (keyParam == null) {
            throw new IllegalStateException("invalid key");
        }

        key = keyParam;
        mode = modeParam;
        bitLength = BigInt.bitLength(keyParam.getModulus());
    }

    /**
     * For a 2048-bit modulus, mode 0 takes 255 bytes in and gives 256 out, while mode 1 takes 256
     * in and gives 255 out.
     */
    final int getInputBlockSize() {
        if (mode == 0) {
            return (bitLength + 7) / 8 - 1;
        }
        return (bitLength + 7) / 8;
    }

    final int getOutputBlockSize() {
        if (mode == 0) {
            return (bitLength + 7) / 8;
        }
        return (bitLength + 7) / 8 - 1;
    }

    final int[] decodeInput(
        final byte[] bytes,
        final int offset,
        final int length) {
        byte[] block = new byte[length];
        System.arraycopy(bytes, offset, block, 0, length);

        final RSACoreEngine engine = this;
        final byte[] data = block;
        // Together the two checks cap either mode at (bitLength + 7)/8 bytes: mode 0 allows
        // inputBlockSize + 1, and mode 1 stays within inputBlockSize.
        if (length > engine.getInputBlockSize() + 1) {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        if (length == engine.getInputBlockSize() + 1
            && engine.mode != 0) {
            throw new RuntimeException("input too large for RSA cipher.");
        }
        final int[] input = Utils.fromByteArray(data, engine.key.getSize());

        // A full-length input must also be numerically below the modulus.
        if (BigInt.compare(input, engine.key.getModulus()) >= 0) {
            throw new RuntimeException("input too large for RSA cipher.");
        }

        return input;
    }

    final byte[] encodeOutput(final int[] bytes) {
        byte[] output = Utils.toByteArray(
            bytes, Utils.wordLength(bytes) << 2);

        // Mode 0 output is forced to exactly the block size, either by dropping one leading zero
        // byte or by left-padding with zeros; mode 1 only drops one leading zero byte.
        if (mode == 0) {
            if (output[0] == 0 && output.length > getOutputBlockSize()) {
                final byte[] tmp = new byte[output.length - 1];
                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            } else if (output.length < getOutputBlockSize()) {
                final byte[] tmp = new byte[getOutputBlockSize()];
                System.arraycopy(
                    output, 0, tmp, tmp.length - output.length, output.length);

                return tmp;
            }
        } else {
            if (output[0] == 0) {

                final byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
        }

        return output;
    }

    final int[] processBlock(final int[] input) {
        final int size = key.getSize();
        final int len = size >>> 1;
        final int[] res = new int[size];

        // CRT: mP = c^dP mod p, mQ = c^dQ mod q and h = (mP − mQ)·qInv mod p, and the result is
        // h·q + mQ, built from two half-size exponentiations.
        if (key instanceof RSAPrivateKey) {
            final RSAPrivateKey priv = (RSAPrivateKey) key;

            final int[] p = Utils.fromByteArray(priv.getP(), len);
            final int[] q = Utils.fromByteArray(priv.getQ(), len);
            final int[] p1 = Utils.fromByteArray(priv.getDP(), len);
            final int[] q1 = Utils.fromByteArray(priv.getDQ(), len);
            final int[] u1 = Utils.fromByteArray(priv.getQInv(), len);

            final int[] mP = new int[len];
            final int[] mQ = new int[len];
            final int[] h = new int[len];
            final int[] m = new int[size];

            final GFp fp = new GFp(p);
            final GFp fq = new GFp(q);
            final BigInt bigInt = fp.getBigInt();

            fp.reduce(input, mP);
            fp.modPow(mP, p1, mP);

            fq.reduce(input, mQ);
            fq.modPow(mQ, q1, mQ);

            fp.subtract(mP, mQ, h);

            fp.secureMultiply(h, u1, h);

            bigInt.multiply(h, q, res);

            final BigInt adder = new BigInt(size);
            // Places mQ in the last len words of m, giving it res's length for the addition.
            System.arraycopy(mQ, 0, m, len, len);
            adder.add(res, m, res);
        } else {
            final GFp f = new GFp(key.getModulus());
            f.modPow(input, key.getExponent(), res);
        }

        return res;
    }
}
