package com.melrinia.security.gost;

/**
 * {@link Cipher} provides common abstraction for symmetric key's functions:
 * encrypt and decrypt
 */
public abstract class Cipher {
    /**
     * The state flag requesting the engine to encrypt data
     */
    public static final int ENCRYPT = 0;
    /**
     * The state flag requesting the engine to decrypt data
     */
    public static final int DECRYPT = 1;

    /**
     * Initializes this engine with a particular key, IV and state flag
     * @param mode ENCRYPT or DECRYPT
     * @param key symmetric key
     * @param IV in ECB mode must be null
     */
    public abstract void init(int mode, byte[] key, byte[] IV);

    /**
     * Encrypts or decrypts the input data
     * @param in input data
     * @return encrypted or decrypted data
     * @see #init
     */
    public byte[] crypt(byte[] in) {
        // Processes the whole array; a null input throws NullPointerException.
        return crypt(in, 0, in.length);
    }

    /**
     * Encrypts or decrypts the input data
     * @param in input data
     * @param inOff offset in input
     * @param length amount data bytes
     * @return encrypted or decrypted data
     * @see  #init
     */
    public byte[] crypt(byte[] in, int inOff, int length){
        // The output has the same length as the input, so implementations must not pad.
        byte[] out = new byte[length];
        crypt(in, inOff, out, 0, length);
        return out;
    }

    /**
     * Encrypts or decrypts the input data
     * @param in input buffer with data
     * @param inOff offset in input
     * @param out target buffer for encrypted or decrypted data
     * @param outOff offset in target
     * @param length data to process
     * @see #init
     */
    public abstract void crypt(
            byte[] in, int inOff, byte[] out, int outOff, int length);
}
