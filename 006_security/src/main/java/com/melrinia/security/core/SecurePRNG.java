/*
 * Generates random bytes by repeatedly encrypting a 64-bit counter with a GOST28147SecretKey
 * cipher. Seeding splits a 40-byte seed into a 32-byte cipher key and an 8-byte start value for
 * the counter, and key1 is set from the clock and encrypted. nextByte XORs key1 into the counter
 * before each encryption and builds each byte one bit at a time. updateSeed rehashes the current
 * key, counter and key1 with new material through GOST3411Digest. Generation and reseeding are
 * synchronized; after free, both throw.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;
import java.util.Date;

public final class SecurePRNG {

    /**
     * Нулевой стартовый вектор хеширования.
     */
    private static final byte[] zeroKey = new byte[32];

    private GOST28147SecretKey cipher = new GOST28147SecretKey();

    /**
     * Round tables from the cipher parameters, passed to every encryptBlock call.
     */
    private int[][] subKeys;

    /**
     * Расчет ключа рандомного зашумления
     */
    private GOST3411Digest digest;

    /**
     * регистр рандомного зашумления
     */
    private WordPair key1 = new WordPair();

    /**
     * стартовый вектор
     */
    private WordPair key2 = new WordPair();

    /**
     * счетчик гаммы
     */
    private WordPair counter;

    public SecurePRNG(RandomSource randomSource) {
        // 32 key bytes followed by 8 counter start bytes. The start value for key1 comes from the
        // clock, not from this buffer.
        byte[] newKey = new byte[32 + 8];

        randomSource.nextBytes(newKey);

        this.seedFromBytes(newKey);

        // Wipes the local seed once it has been split and used.
        Utils.clean(newKey);
    }

    /**
     * newKey must hold at least 40 bytes, or System.arraycopy throws. The caller's array is read
     * but not wiped here.
     */
    public SecurePRNG(byte[] newKey) {
        seedFromBytes(newKey);
    }

    /**
     * Seeds the generator from the platform's entropy source (SecureRandom.getSeed).
     */
    public SecurePRNG() {
        this(SecureRandom.getSeed(32 + 8));
    }

    /**
     * Builds sync from the current time in milliseconds. Two generators given the same 40 bytes
     * therefore start with different key1 values unless they are created in the same millisecond.
     */
    private void seedFromBytes(byte[] newKey) {
        byte[] k = new byte[32];
        byte[] init = new byte[8];
        byte[] sync = new byte[8];
        byte[][] sBox = GOST28147CipherParams.DEFAULT_8.getSBox();

        System.arraycopy(newKey, 0, k, 0, 32);
        System.arraycopy(newKey, 32, init, 0, 8);

        long ts = new Date().getTime();

        // Big-endian: sync[7] gets the lowest byte of the time and sync[0] the highest.
        for (int i = sync.length - 1; i >= 0; i--) {
            sync[i] = (byte) ts;

            ts >>>= 8;
        }

        initFromParams(sBox, k, init, sync);

        Utils.clean(k);
        Utils.clean(init);
        Utils.clean(sync);
    }

    /**
     * The caller supplies the S-box, the 32-byte key and both 8-byte blocks, and no clock value is
     * mixed in.
     */
    public SecurePRNG(byte[][] s, byte[] k, byte[] init, byte[] sync) {
        initFromParams(s, k, init, sync);
    }

    private void initFromParams(
            byte[][] s, byte[] k, byte[] init, byte[] sync) {
        GOST28147CipherParams params = GOST28147CipherParams.getParams(s);

        subKeys = params.getTables();

        digest = new GOST3411Digest(params);
        digest.init(zeroKey);

        cipher.setKey(k);

        counter = new WordPair();

        // Little-endian: init[0] becomes the low byte of word 0, so init bytes 01 02 03 04 give
        // 0x04030201.
        key2.setWord0((init[3] & 0xFF) << 24 | (init[2] & 0xFF) << 16 |
                (init[1] & 0xFF) << 8 | (init[0] & 0xFF));

        key2.setWord1((init[7] & 0xFF) << 24 | (init[6] & 0xFF) << 16 |
                (init[5] & 0xFF) << 8 | (init[4] & 0xFF));

        // The counter starts equal to key2, and nextByte throws if it ever returns to that value.
        counter.setWord0(key2.getWord0());
        counter.setWord1(key2.getWord1());

        key1.setWord0((sync[3] & 0xFF) << 24 | (sync[2] & 0xFF) << 16 |
                (sync[1] & 0xFF) << 8 | (sync[0] & 0xFF));

        key1.setWord1((sync[7] & 0xFF) << 24 | (sync[6] & 0xFF) << 16 |
                (sync[5] & 0xFF) << 8 | (sync[4] & 0xFF));

        // key1 holds the encrypted sync block, not the raw bytes.
        cipher.encryptBlock(subKeys, key1, key1, false);
    }

    /**
     * Derives 40 new bytes from the seed, the current key, the counter and key1. It then rekeys
     * the cipher and restarts the counter and key1 as seeding does, with key1 taken from the
     * clock. A null seed fails at seed.length.
     */
    public synchronized final void updateSeed(byte[] seed) {
        if (cipher == null) {
            throw new IllegalStateException("prng was deallocated");
        }

        byte[] point = new byte[32 + 8];
        byte[] key = cipher.getValue();
        byte[] ctr = new byte[8];

        counter.writeTo(ctr);

        byte[] reg = new byte[8];

        key1.writeTo(reg);

        // Pass 0 fills point bytes 0 to 31. Pass 1 also hashes those bytes first and keeps 8 bytes
        // of its digest as bytes 32 to 39.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                digest.update(point, 0, 32);
            }
            digest.update(seed, 0, seed.length);
            digest.update(key, 0, 32);
            digest.update(ctr, 0, ctr.length);
            digest.update(reg, 0, reg.length);

            if (i == 0) {
                System.arraycopy(digest.doFinal(), 0, point, 0, 32);
            } else {
                System.arraycopy(digest.doFinal(), 0, point, 32, 8);
            }
        }

        byte[] k = new byte[32];

        System.arraycopy(point, 0, k, 0, 32);

        cipher.setKey(k);

        key2.setWord0(Utils.byte2int(point, 32));
        key2.setWord1(Utils.byte2int(point, 36));

        counter.setWord0(key2.getWord0());
        counter.setWord1(key2.getWord1());

        long ts = new Date().getTime();

        // The high 32 bits of the millisecond time go to word 0 and the low 32 bits to word 1,
        // then the pair is encrypted under the new key.
        key1.setWord0((int)(ts >>> 32));
        key1.setWord1((int)ts);

        cipher.encryptBlock(subKeys, key1, key1, false);

        Utils.clean(k);
        Utils.clean(point);
        Utils.clean(key);
        Utils.clean(ctr);
    }

    /**
     * The lock is taken once per byte, so concurrent callers can interleave draws. An empty array
     * draws nothing.
     */
    public final void nextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = nextByte();
        }
    }

    final void fillWords(int[] words) {
        fillWordRange(words, 0, words.length);
    }

    /**
     * Packs four bytes per word, most significant first, so 0x12, 0x34, 0x56, 0x78 gives
     * 0x12345678. It fills words[from] through words[from + len - 1].
     */
    final void fillWordRange(int[] words, int from, int len) {
        for (int i = from, to = from + len; i < to; i++) {
            int word = 0;

            for (int j = 0; j < 4; j++) {
                byte b = nextByte();

                word = word << 8 | (b & 0xFF);
            }

            words[i] = word;
        }
    }

    /**
     * Each output bit costs two block encryptions, so one byte costs 16.
     */
    private synchronized byte nextByte() {
        if (cipher == null) {
            throw new IllegalStateException("prng was deallocated");
        }

        byte out = 0;

        for (int i = 0; i < 8; i++) {
            counter.setWord0(counter.getWord0() ^ key1.getWord0());
            counter.setWord1(counter.getWord1() ^ key1.getWord1());

            cipher.encryptBlock(subKeys, counter, counter, false);

            // Bit i is the low bit of word 0 after the first encryption, least significant bit
            // first; low bits 1, 0, 1 for i = 0, 1, 2 give 0x05. The compound assignment narrows
            // the result back to byte.
            out |= (counter.getWord0() & 0x01) << i;

            counter.setWord0(counter.getWord0() ^ key1.getWord0());
            counter.setWord1(counter.getWord1() ^ key1.getWord1());

            cipher.encryptBlock(subKeys, counter, counter, false);

            // If the counter returns to its start value from the latest seeding, a
            // RuntimeException is thrown.
            if (counter.getWord0() == key2.getWord0() &&
                    counter.getWord1() == key2.getWord1()) {
                throw new RuntimeException("prng have gotten into a loop");
            }
        }

        return out;
    }

    /**
     * Освобождает ключевой материал.
     */
    public synchronized final void free() {
        if (counter != null) {
            counter.clear();
            counter = null;
        }

        key2.clear();
        cipher.free();
        // With cipher null, nextByte and updateSeed then throw IllegalStateException.
        cipher = null;
    }
}
