/*
 * Wraps RSACipherNoPadding with PKCS #1 v1.5 padding. init records the mode and whether the key is
 * private. processBlock then either builds a padded block of the inner input size and transforms
 * it, or transforms the input and checks and strips the padding.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

/**
 * RSA with PKCS #1 v1.5 block padding over RSACipherNoPadding. Mode 0 pads and transforms: with a
 * private key block type 1 (0xFF filler, for signatures), with a public key block type 2 (random
 * non-zero filler). Mode 1 transforms and strips the padding.
 */
final class RSACipherPKCS1Padding {

    private final RSACipherNoPadding cipher = new RSACipherNoPadding();
    private SecureRandom random;
    private boolean privateKey;
    private int mode;

    final void init(int mode, RSAKey key, SecureRandom random) {
        cipher.init(mode, key, random);
        this.mode = mode;
        this.random = random;
        this.privateKey = key instanceof RSAPrivateKey;
    }

    final byte[] processBlock(byte[] in, int len) {
        return mode == 0 ? encodeBlock(in, len) : decodeBlock(in, len);
    }

    private byte[] encodeBlock(byte[] in, int len) {
        byte[] block = new byte[cipher.getInputBlockSize()];
        // Ten bytes are reserved: type, separator and at least eight filler bytes. With a 127-byte
        // block the largest input is 117, so padEnd = 9 and the filler takes indices 1 to 8.
        if (len > block.length - 10) {
            throw new IllegalArgumentException("input data too large");
        }
        int padEnd = block.length - len - 1;
        if (privateKey) {
            block[0] = 0x01;
            for (int i = 1; i < padEnd; i++) {
                block[i] = (byte) 0xFF;
            }
        } else {
            block[0] = 0x02;
            for (int i = 1; i < padEnd; i++) {
                // Zero filler bytes are drawn again, because the decoder takes the first zero
                // after the type byte as the separator.
                do {
                    block[i] = (byte) random.nextInt();
                } while (block[i] == 0);
            }
        }
        block[padEnd] = 0x00;
        System.arraycopy(in, 0, block, padEnd + 1, len);
        return cipher.processBlock(block, 0, block.length);
    }

    private byte[] decodeBlock(byte[] in, int len) {
        byte[] block = cipher.processBlock(in, 0, len);
        if (block.length != cipher.getOutputBlockSize() || (block[0] != 0x01 && block[0] != 0x02)) {
            throw new IllegalArgumentException("unknown block type");
        }
        int start = 1;
        while (start < block.length && block[start] != 0) {
            start++;
        }
        // A missing separator, or one before index 9 (fewer than eight filler bytes), rejects the
        // block; otherwise every byte after the separator is returned.
        if (start == block.length || start < 9) {
            throw new IllegalArgumentException("invalid padding");
        }
        byte[] result = new byte[block.length - start - 1];
        System.arraycopy(block, start + 1, result, 0, result.length);
        return result;
    }
}
