/*
 * Computes a keyed hash over data fed in pieces, using a DigestEngine chosen by one of the integer
 * constants below. init derives the inner and outer padded keys from an HMacKey and primes the
 * digest with the inner pad. update streams message bytes into that inner hash. doFinal wraps the
 * inner result in an outer hash and primes the digest again, so init must come before the first
 * update, and one key then serves any number of messages.
 */
package com.melrinia.security.core;

public final class HMac
{

    /**
     * Digest selectors passed unchanged to DigestEngine.
     */
    public static final int SHA1               = 0x00;
    public static final int SHA224             = 0x01;
    public static final int SHA256             = 0x02;
    public static final int SHA384             = 0x03;
    public static final int SHA512             = 0x04;
    public static final int MD2                = 0x05;
    public static final int MD5                = 0x06;
    public static final int GOST3411           = 0x07;
    public static final int GOST3411_2012_256  = 0x08;
    public static final int GOST3411_2012_512  = 0x09;

    private Digest digest;
    private int digestSize;
    private int blockSize;

    /**
     * xored data using key and inner pad mixer
     */
    private byte[] innerPad;
    /**
     * xored data using key and outer pad mixer
     */
    private byte[] outerPad;

    public HMac(int digestId)
    {
        this(digestId, null);
    }

    /**
     * params is handed to DigestEngine as given; the one-argument constructor passes null.
     */
    public HMac(int digestId, GOST28147CipherParams params)
    {
        digest = new DigestEngine(digestId, params);
        digestSize = digest.getDigestSize();
        blockSize = digest.getBlockSize();

        innerPad = new byte[blockSize];
        outerPad = new byte[blockSize];
    }

    public final void init(HMacKey key)
    {
        byte[] keyValue = key.getValue();
        int keyLength = keyValue.length;

        // A key longer than one block is replaced by its digest, so only digestSize bytes are used
        // after that.
        if (keyLength > blockSize)
        {
            digest.init();
            digest.update(keyValue, 0, keyLength);
            System.arraycopy(digest.doFinal(), 0, innerPad, 0, digestSize);
            keyLength = digestSize;
        }
        else
        System.arraycopy(keyValue, 0, innerPad, 0, keyLength);

        // Zero-fills the rest of the block, which also clears bytes left over from an earlier,
        // longer key.
        for (int i = keyLength; i < blockSize; i++)
        innerPad[i] = 0;

        System.arraycopy(innerPad, 0, outerPad, 0, blockSize);

        // Both pads start from the same zero-padded key and differ only in the byte each one is
        // XORed with.
        xorPad(innerPad, blockSize, (byte)0x36);
        xorPad(outerPad, blockSize, (byte)0x5C);

        digest.init();
        digest.update(innerPad, 0, blockSize);
    }

    public final void update(byte[] data, int offset, int length)
    {
        digest.update(data, offset, length);
    }

    public final byte[] doFinal()
    {
        // d is the inner hash of innerPad followed by every byte passed to update since init or
        // since the last doFinal.
        byte[] d = digest.doFinal();
        digest.init();

        digest.update(outerPad, 0, blockSize);
        digest.update(d, 0, digestSize);

        byte[] out = digest.doFinal();

        // Primes the inner hash again so the next message can be fed without calling init.
        digest.init();
        digest.update(innerPad, 0, blockSize);

        return out;
    }

    private static void xorPad(byte[] buf, int length, byte pad)
    {		
        // Walks backwards from index length-1 down to 0, XORing each byte.
        while (length-- > 0)
        buf[length] ^= pad;
    }

}
