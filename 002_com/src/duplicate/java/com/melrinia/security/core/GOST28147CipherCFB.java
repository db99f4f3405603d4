package com.melrinia.security.core;

/**
 * Implements GOST 28147-89 in CFB mode (with 64 bit feedback) encryption.
 */
public final class GOST28147CipherCFB {

    /*
     * Encryption and decryption modes
     */
    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;
    /*
     * Encryption cycle
     */
    private GOST28147CipherCycle cipherCycle;
    /*
     * Encryption mode
     */
    private int mode;
    /*
     * Initialize CFB properties
     */
    private GOST28147CipherBlock feed = new GOST28147CipherBlock(); // shifting
    // register.
    // will be
    // initialized
    // with
    // syncronization
    // block
    private GOST28147CipherBlock gamma = new GOST28147CipherBlock(); // gamma
    // register.
    // will be
    // empty
    // for now
    private int gammaOff = 64; // no bit is ready
    private boolean initialized = false;

    /**
     * Creates new instance
     *
     * @param params cipher parameters
     */
    public GOST28147CipherCFB(GOST28147CipherParams params) {
        cipherCycle = new GOST28147CipherCycle(params);
    }

    /**
     * Initializes algorithm
     *
     * @param mode ENCRYPT or DECRYPT
     * @param key  secret key
     * @param sync 8-bytes array with syncannonsing block
     */
    public void init(int mode, GOST28147SecretKey key, byte[] sync) {
        if (sync.length != 8)
            throw new IllegalArgumentException("sync must be 8 byte long");
        if ((mode != ENCRYPT) && (mode != DECRYPT))
            throw new IllegalArgumentException("invalid mode specified");
        this.mode = mode;
        // copy sync data to feed
        feed.fromBytes(sync, 0);
        // clear gamma flag
        gammaOff = 64;
        initialized = true;
        // Init cipher cycle
        cipherCycle.init(key.getIntValue());
    }

    /**
     * Encrypts or decrypts (if CFB low-level core)
     */
    public void crypt(
            byte[] in,
            int inOff,
            byte[] out,
            int outOff,
            int len) throws IllegalStateException {
        if (!initialized)
            throw new IllegalStateException("cipher was not initialized");
        // Init destination block
        byte[] dst;
        int dstOff;
        // Feedback always uses ciphertext: the output when encrypting and the input when
        // decrypting.
        if (mode == ENCRYPT) {
            dst = out;
            dstOff = outOff;
        } else {
            dst = (in == out) ? in.clone() : in;
            dstOff = inOff;
        }
        // 1st. Check remained gamma part
        if (gammaOff != 0) {
            // Here in the cycle encrypt with feedback loop while
            // gamma array is ready. It is not many fill while less than int.
            while (gammaOff < 32 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N1 >>> gammaOff));
                // Ciphertext bytes are collected into feed at the same bit position until 8 are
                // gathered for the next gamma.
                feed.N1 |= (dst[dstOff++] & 0x000000FF) << gammaOff;
                gammaOff += 8;
            }
            // Here fill second part of gamma
            while (gammaOff < 64 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N2 >>> gammaOff));
                feed.N2 |= (dst[dstOff++] & 0x000000FF) << gammaOff;
                gammaOff += 8;
            }
            // check if gamma array is over and recalculate it
            if (gammaOff == 64) {
                // A full 8-byte feedback block is ready; encrypt it to get the next gamma and
                // clear feed for the next partial block.
                cipherCycle.encrypt(feed, gamma, false);
                feed.N1 = feed.N2 = 0;
                gammaOff = 0;
            }
        }
        // 2nd. encrypt 64 bit blocks without saving gamma
        if (len > 0) {
            // Handles only whole 8-byte blocks, and only when gammaOff is 0; with leftover gamma,
            // len is 0 here.
            for (int i = inOff + (len & (~7)); inOff < i; ) {
                // encrypt data
                out[outOff++] = (byte) (in[inOff++] ^ gamma.N1);
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N1 >>> 8));
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N1 >>> 16));
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N1 >>> 24));
                out[outOff++] = (byte) (in[inOff++] ^ gamma.N2);
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N2 >>> 8));
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N2 >>> 16));
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N2 >>> 24));
                // do feedback switch from dst block and encrypt it again
                feed.fromBytes(dst, dstOff);
                cipherCycle.encrypt(feed, gamma, false);
                dstOff += 8;
            }
            // 3d. Finalize processing. We fill gamma again and save it for next
            // call.
            len &= 7;
            // Recalc gamma again by empty feed.
            feed.N1 = feed.N2 = 0;
            // Here fill first part of gamma
            while (gammaOff < 32 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N1 >>> gammaOff));
                feed.N1 |= (dst[dstOff++] & 0x000000FF) << gammaOff;
                gammaOff += 8;
            }
            // Here fill second part of gamma
            while (gammaOff < 64 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ (gamma.N2 >>> gammaOff));
                feed.N2 |= (dst[dstOff++] & 0x000000FF) << gammaOff;
                gammaOff += 8;
            }
        }
    }

}
