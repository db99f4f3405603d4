package com.melrinia.security.core;

/**
 * Streaming digest that collects input in a small buffer and hands each filled buffer to
 * processBlock. init must be called before update or doFinal, otherwise IllegalStateException is
 * thrown.
 */
abstract class BlockDigest implements Digest {

    public static final int BLOCK_LENGTH = 64;
    private byte[] buffer = new byte[4];
    private int bufferOffset = 0;
    private boolean initialized = false;
    private long byteCount = 0;

    public void update(byte[] in, int offset, int length) {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        int inOffset = offset;
        int inLength = length;
        // First drains a partially filled buffer byte by byte, so the whole-buffer loop below only
        // starts on a block boundary.
        while (bufferOffset != 0 && inLength > 0) {
            updateByte(in[inOffset]);
            inOffset++;
            inLength--;
        }
        // The comparison is strictly greater, so an input ending exactly on a boundary leaves its
        // last full block in the buffer. That block is processed through updateByte instead.
        while (inLength > buffer.length) {
            processBlock(in, inOffset);
            inOffset += buffer.length;
            inLength -= buffer.length;
            // updateByte counts its own bytes, so whole blocks taken directly from the input are
            // counted here.
            byteCount += buffer.length;
        }
        while (inLength > 0) {
            updateByte(in[inOffset]);
            inOffset++;
            inLength--;
        }
    }

    private void updateByte(byte inByte) {
        buffer[bufferOffset++] = inByte;
        if (bufferOffset == buffer.length) {
            processBlock(buffer, 0);
            bufferOffset = 0;
        }
        byteCount++;
    }

    /**
     * pad the message by adding 1 bit followed by 0 bits up to a full
     * buffer, and then a 64 bit count.
     */
    protected final void padMessage() {
        // The bit count is taken before padding, because the padding bytes below also go through
        // updateByte and raise byteCount. For example, 5 bytes give a bitcount of 40.
        long bitcount = byteCount << 3;
        // adds one bit.
        updateByte((byte) 128);
        // adds zero bits, such that the byte count is a multiple of 4
        while (bufferOffset != 0) {
            updateByte((byte) 0);
        }
        processLength(bitcount);
        compressBuffer();
    }

    /**
     * Resets the count and clears the buffer, so the same instance can hash a new message.
     */
    public void init() {
        byteCount = 0;
        bufferOffset = 0;
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = 0;
        }
        initialized = true;
    }


    /**
     * Return the size of block the digest works on in bytes.
     *
     * @return the size of block in bytes
     */
    public final int getBlockSize() {
        return BLOCK_LENGTH;
    }

    public byte[] doFinal() {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        byte[] result = new byte[getDigestSize()];
        doFinal(result, 0);
        return result;
    }

    protected final boolean isInitialized() {
        return initialized;
    }

    protected abstract void processBlock(byte[] in, int offset);

    protected abstract void processLength(long bitcount);

    protected abstract void compressBuffer();

}
