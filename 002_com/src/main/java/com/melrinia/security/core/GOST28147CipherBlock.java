package com.melrinia.security.core;

/**
 * Holds 2 ints for block data. N1 - low part.
 */
final class GOST28147CipherBlock {
    /*
     * Block data low (N1) and high (N2) parts
     */
    public int N1, N2;

    /**
     * Transform array of 8 bytes into 2 int values. Low byte - low int, high
     * byte - high int.
     */
    public void fromBytes(byte[] block, int offset) {
        // Bytes are little-endian; the top byte needs no mask because the shift by 24 drops the
        // sign extension.
        N1 = (block[offset++] & 0x000000FF) | ((block[offset++] & 0x000000FF) << 8)
                | ((block[offset++] & 0x000000FF) << 16)
                | (block[offset++] << 24);
        N2 = (block[offset++] & 0x000000FF) | ((block[offset++] & 0x000000FF) << 8)
                | ((block[offset++] & 0x000000FF) << 16)
                | (block[offset] << 24);
    }

    /**
     * Transform 2 int values into array of 8 bytes. Low byte - low int, high
     * byte - high int.
     */
    public void toBytes(byte[] block, int offset) {
        // Inverse of fromBytes: same little-endian order, N1 first.
        block[offset++] = (byte) N1;
        block[offset++] = (byte) (N1 >> 8);
        block[offset++] = (byte) (N1 >> 16);
        block[offset++] = (byte) (N1 >> 24);
        block[offset++] = (byte) N2;
        block[offset++] = (byte) (N2 >> 8);
        block[offset++] = (byte) (N2 >> 16);
        block[offset] = (byte) (N2 >> 24);
    }
}
