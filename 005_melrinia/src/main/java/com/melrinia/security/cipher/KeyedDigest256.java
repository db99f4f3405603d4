/*
 * Computes a 256-bit hash of a byte stream whose start value comes from a 32-byte sync value and
 * whose block cipher uses substitution tables expanded from the given SBox. Callers must call
 * setSync or clearSync first. update packs bytes into a 256-bit block, and compress folds each
 * full block into the running value key once the next byte arrives, while two 256-bit checksums
 * collect the block sum and the bit count. doFinal folds in the last block, then the bit-count
 * checksum, then the block sum, writes key out in reverse byte order and resets to the sync value
 * so the instance can hash again.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

/**
 * Хеш-функция с 256-битным результатом, использующая заданный блок замен.
 */
public final class KeyedDigest256 implements Digest {

    /**
     * All-zero source copied into the working arrays to clear them.
     */
    private static final int[] zeroVector = new int[8];

    /**
     * Added to checksumB for every full block, so checksumB counts message bits as a 256-bit
     * number whose word 0 is least significant.
     */
    private static final int[] padVector = new int[]{256, 0, 0, 0, 0, 0, 0, 0};

    /**
     * syncKey holds the sync value as eight words and is the start value of key after each reset;
     * state is the block being filled, its bytes packed from the low end of state[0] upward.
     */
    private int[] syncKey = new int[8], state = new int[8];
    /**
     * Number of bits already in state, from 0 to 256 and always a multiple of 8; 256 means a full
     * block that has not yet been compressed.
     */
    private int bitCount;
    /**
     * key is the running hash value that compress reads and rewrites; hashValue is scratch:
     * compress stores the four encrypted 64-bit blocks there, and doFinal briefly uses it for the
     * final bit count.
     */
    private int[] key = new int[8], hashValue = new int[8];
    /**
     * Reused 64-bit block holder for the four encryptions in compress.
     */
    private IntPair accumulator = new IntPair();
    /**
     * checksumA is the sum of all message blocks and checksumB the total bit count, both kept
     * modulo 2^256 by addModulo.
     */
    private int[] checksumA = new int[8], checksumB = new int[8];

    /**
     * Each engine is rekeyed on every compress call and encrypts one quarter of key.
     */
    private Gost28147Engine stageOne = new Gost28147Engine(), stageTwo = new Gost28147Engine();
    private Gost28147Engine stageThree = new Gost28147Engine(), stageFour = new Gost28147Engine();

    /**
     * Set by setSync; update, digest and doFinal throw IllegalStateException until it is true.
     */
    private boolean initialized = false;
    /**
     * Expanded substitution tables, built once in the constructor and passed to each of the four
     * encryptions.
     */
    private int[][] tables;

    /**
     * Конструирует хеш-функцию с заданным блоком замен.
     *
     * @param theSBox блок замен.
     */
    public KeyedDigest256(SBox theSBox) {
        tables = theSBox.expand();
    }

    /**
     * Устанавливает синхропосылку и сбрасывает состояние.
     *
     * @param sync синхропосылка длиной 32 байта.
     */
    public final void setSync(byte[] sync) {

        // Any other length is rejected before anything is changed, so a failed call leaves the
        // previous sync value and hash state as they were.
        if (sync.length != 32)
            throw new IllegalArgumentException("sync must be 32 byte long");

        // Each step reads four bytes starting at i into word i/4; for example, bytes 28 to 31
        // become syncKey[7], in the byte order Utils.byte2int uses.
        for (int i = 0; i < 32; i += 4)
            syncKey[i >>> 2] = Utils.byte2int(sync, i);

        // Discards any data hashed so far and starts key from the new sync value.
        reset();

        initialized = true;
    }

    /**
     * Сбрасывает состояние к значению синхропосылки.
     */
    private void reset() {
        bitCount = 0;

        System.arraycopy(zeroVector, 0, state, 0, 8);
        System.arraycopy(zeroVector, 0, checksumA, 0, 8);
        System.arraycopy(zeroVector, 0, checksumB, 0, 8);
        System.arraycopy(zeroVector, 0, hashValue, 0, 8);

        stageOne.resetKey();
        stageTwo.resetKey();
        stageThree.resetKey();
        stageFour.resetKey();

        // key starts as a copy of syncKey, not the same array, so compress rewriting key leaves
        // syncKey intact for the next reset.
        System.arraycopy(syncKey, 0, key, 0, 8);
    }

    /**
     * Appends length bytes from input starting at offset. A full block is compressed only when a
     * further byte arrives, so a message of exactly 32 bytes leaves bitCount at 256 and its block
     * is handled in doFinal; a length of 0 or less changes nothing.
     */
    public final void update(byte[] input, int offset, int length) {
        if (!initialized) throw new IllegalStateException("digest was not initialized");

        for (int i = 0; i < length; i++) {
            // With a 40-byte message, byte 33 finds bitCount at 256, so block one is compressed,
            // checksumB gains 256 and checksumA gains the block, and the last 8 bytes stay in
            // state for doFinal.
            if (bitCount == 256) {
                // Must run before state is cleared, since compress reads the full block from
                // state.
                compress(key, state);

                addModulo(checksumB, padVector);
                addModulo(checksumA, state);

                // Bytes are ORed in, so leftover bits would mix into the next block and spoil the
                // zero tail that doFinal sums as padding.
                System.arraycopy(zeroVector, 0, state, 0, 8);

                bitCount = 0;
            }

            // Byte n of the block goes to word n/4 at bit 8*(n%4); with bitCount 40 the byte lands
            // in state[1], bits 8 to 15. The 0xff mask stops a negative byte from sign-extending
            // over its neighbours.
            state[bitCount >>> 5] |= (0xff & input[offset++]) << (bitCount & 31);
            bitCount += 8;
        }
    }

    /**
     * Шаговая функция: строит четыре ключа из key и input, шифрует ими слова key
     * и перемешивает результат; новое значение записывается в key.
     */
    private void compress(int[] key, int[] input) {
        // key is both read and overwritten. Every byte and 16-bit half of key is copied into
        // locals before the first write to key at the end, so callers can pass the field key
        // itself, as update and doFinal do.
        int word;

        word = key[0];
        // Byte j of key is byte j%4 of word j/4, counting from the low end; the unsigned shift
        // keeps the top byte in 0..255.
        int key_0 = word & 0xff, key_1 = word >>> 8 & 0xff, key_2 = word >>> 16 & 0xff, key_3 = word >>> 24;
        word = key[1];
        int key_4 = word & 0xff, key_5 = word >>> 8 & 0xff, key_6 = word >>> 16 & 0xff, key_7 = word >>> 24;
        word = key[2];
        int key_8 = word & 0xff, key_9 = word >>> 8 & 0xff, key_10 = word >>> 16 & 0xff, key_11 = word >>> 24;
        word = key[3];
        int key_12 = word & 0xff, key_13 = word >>> 8 & 0xff, key_14 = word >>> 16 & 0xff, key_15 = word >>> 24;
        word = key[4];
        int key_16 = word & 0xff, key_17 = word >>> 8 & 0xff, key_18 = word >>> 16 & 0xff, key_19 = word >>> 24;
        word = key[5];
        int key_20 = word & 0xff, key_21 = word >>> 8 & 0xff, key_22 = word >>> 16 & 0xff, key_23 = word >>> 24;
        word = key[6];
        int key_24 = word & 0xff, key_25 = word >>> 8 & 0xff, key_26 = word >>> 16 & 0xff, key_27 = word >>> 24;
        word = key[7];
        int key_28 = word & 0xff, key_29 = word >>> 8 & 0xff, key_30 = word >>> 16 & 0xff, key_31 = word >>> 24;

        // input is split into bytes the same way.
        word = input[0];
        int in_0 = word & 0xff, in_1 = word >>> 8 & 0xff, in_2 = word >>> 16 & 0xff, in_3 = word >>> 24;
        word = input[1];
        int in_4 = word & 0xff, in_5 = word >>> 8 & 0xff, in_6 = word >>> 16 & 0xff, in_7 = word >>> 24;
        word = input[2];
        int in_8 = word & 0xff, in_9 = word >>> 8 & 0xff, in_10 = word >>> 16 & 0xff, in_11 = word >>> 24;
        word = input[3];
        int in_12 = word & 0xff, in_13 = word >>> 8 & 0xff, in_14 = word >>> 16 & 0xff, in_15 = word >>> 24;
        word = input[4];
        int in_16 = word & 0xff, in_17 = word >>> 8 & 0xff, in_18 = word >>> 16 & 0xff, in_19 = word >>> 24;
        word = input[5];
        int in_20 = word & 0xff, in_21 = word >>> 8 & 0xff, in_22 = word >>> 16 & 0xff, in_23 = word >>> 24;
        word = input[6];
        int in_24 = word & 0xff, in_25 = word >>> 8 & 0xff, in_26 = word >>> 16 & 0xff, in_27 = word >>> 24;
        word = input[7];
        int in_28 = word & 0xff, in_29 = word >>> 8 & 0xff, in_30 = word >>> 16 & 0xff, in_31 = word >>> 24;

        // The first engine key is a byte transposition of key XOR input: its word w takes byte w
        // of each 8-byte column, so word 0 uses bytes 0, 8, 16 and 24. An XOR of values in 0..255,
        // including with 0xff, stays in 0..255, so the four shifted bytes never overlap.
        stageOne.setKeyWord0(key_0 ^ in_0 | (key_8 ^ in_8) << 8 | (key_16 ^ in_16) << 16 | (key_24 ^ in_24) << 24);
        stageOne.setKeyWord1(key_1 ^ in_1 | (key_9 ^ in_9) << 8 | (key_17 ^ in_17) << 16 | (key_25 ^ in_25) << 24);
        stageOne.setKeyWord2(key_2 ^ in_2 | (key_10 ^ in_10) << 8 | (key_18 ^ in_18) << 16 | (key_26 ^ in_26) << 24);
        stageOne.setKeyWord3(key_3 ^ in_3 | (key_11 ^ in_11) << 8 | (key_19 ^ in_19) << 16 | (key_27 ^ in_27) << 24);
        stageOne.setKeyWord4(key_4 ^ in_4 | (key_12 ^ in_12) << 8 | (key_20 ^ in_20) << 16 | (key_28 ^ in_28) << 24);
        stageOne.setKeyWord5(key_5 ^ in_5 | (key_13 ^ in_13) << 8 | (key_21 ^ in_21) << 16 | (key_29 ^ in_29) << 24);
        stageOne.setKeyWord6(key_6 ^ in_6 | (key_14 ^ in_14) << 8 | (key_22 ^ in_22) << 16 | (key_30 ^ in_30) << 24);
        stageOne.setKeyWord7(key_7 ^ in_7 | (key_15 ^ in_15) << 8 | (key_23 ^ in_23) << 16 | (key_31 ^ in_31) << 24);

        // The second to fourth keys mix bytes from different columns and flip selected bytes with
        // 0xff, giving each stage its own key derived from the same key and input.
        stageTwo.setKeyWord0(key_8 ^ in_16 | (key_16 ^ in_24) << 8 | (key_24 ^ in_0 ^ in_8) << 16 | (key_0 ^ key_8 ^ in_8 ^ in_16) << 24);
        stageTwo.setKeyWord1(key_9 ^ in_17 | (key_17 ^ in_25) << 8 | (key_25 ^ in_1 ^ in_9) << 16 | (key_1 ^ key_9 ^ in_9 ^ in_17) << 24);
        stageTwo.setKeyWord2(key_10 ^ in_18 | (key_18 ^ in_26) << 8 | (key_26 ^ in_2 ^ in_10) << 16 | (key_2 ^ key_10 ^ in_10 ^ in_18) << 24);
        stageTwo.setKeyWord3(key_11 ^ in_19 | (key_19 ^ in_27) << 8 | (key_27 ^ in_3 ^ in_11) << 16 | (key_3 ^ key_11 ^ in_11 ^ in_19) << 24);
        stageTwo.setKeyWord4(key_12 ^ in_20 | (key_20 ^ in_28) << 8 | (key_28 ^ in_4 ^ in_12) << 16 | (key_4 ^ key_12 ^ in_12 ^ in_20) << 24);
        stageTwo.setKeyWord5(key_13 ^ in_21 | (key_21 ^ in_29) << 8 | (key_29 ^ in_5 ^ in_13) << 16 | (key_5 ^ key_13 ^ in_13 ^ in_21) << 24);
        stageTwo.setKeyWord6(key_14 ^ in_22 | (key_22 ^ in_30) << 8 | (key_30 ^ in_6 ^ in_14) << 16 | (key_6 ^ key_14 ^ in_14 ^ in_22) << 24);
        stageTwo.setKeyWord7(key_15 ^ in_23 | (key_23 ^ in_31) << 8 | (key_31 ^ in_7 ^ in_15) << 16 | (key_7 ^ key_15 ^ in_15 ^ in_23) << 24);

        stageThree.setKeyWord0(key_16 ^ in_0 ^ in_8 | (0xff ^ key_24 ^ in_8 ^ in_16) << 8 | (key_0 ^ key_8 ^ in_16 ^ in_24) << 16
                | (0xff ^ key_8 ^ key_16 ^ in_0 ^ in_8 ^ in_24) << 24);
        stageThree.setKeyWord1(0xff ^ key_17 ^ in_1 ^ in_9 | (key_25 ^ in_9 ^ in_17) << 8 | (0xff ^ key_1 ^ key_9 ^ in_17 ^ in_25) << 16
                | (key_9 ^ key_17 ^ in_1 ^ in_9 ^ in_25) << 24);
        stageThree.setKeyWord2(key_18 ^ in_2 ^ in_10 | (0xff ^ key_26 ^ in_10 ^ in_18) << 8 | (0xff ^ key_2 ^ key_10 ^ in_18 ^ in_26) << 16
                | (key_10 ^ key_18 ^ in_2 ^ in_10 ^ in_26) << 24);
        stageThree.setKeyWord3(0xff ^ key_19 ^ in_3 ^ in_11 | (key_27 ^ in_11 ^ in_19) << 8 | (key_3 ^ key_11 ^ in_19 ^ in_27) << 16
                | (key_11 ^ key_19 ^ in_3 ^ in_11 ^ in_27) << 24);
        stageThree.setKeyWord4(key_20 ^ in_4 ^ in_12 | (0xff ^ key_28 ^ in_12 ^ in_20) << 8 | (0xff ^ key_4 ^ key_12 ^ in_20 ^ in_28) << 16
                | (0xff ^ key_12 ^ key_20 ^ in_4 ^ in_12 ^ in_28) << 24);
        stageThree.setKeyWord5(0xff ^ key_21 ^ in_5 ^ in_13 | (key_29 ^ in_13 ^ in_21) << 8 | (key_5 ^ key_13 ^ in_21 ^ in_29) << 16
                | (0xff ^ key_13 ^ key_21 ^ in_5 ^ in_13 ^ in_29) << 24);
        stageThree.setKeyWord6(key_22 ^ in_6 ^ in_14 | (0xff ^ key_30 ^ in_14 ^ in_22) << 8 | (key_6 ^ key_14 ^ in_22 ^ in_30) << 16
                | (key_14 ^ key_22 ^ in_6 ^ in_14 ^ in_30) << 24);
        stageThree.setKeyWord7(0xff ^ key_23 ^ in_7 ^ in_15 | (key_31 ^ in_15 ^ in_23) << 8 | (0xff ^ key_7 ^ key_15 ^ in_23 ^ in_31) << 16
                | (0xff ^ key_15 ^ key_23 ^ in_7 ^ in_15 ^ in_31) << 24);

        stageFour.setKeyWord0(0xff ^ key_24 ^ in_16 ^ in_24 | (key_0 ^ key_8 ^ in_0 ^ in_8 ^ in_24) << 8 | (0xff ^ key_8 ^ key_16 ^ in_0 ^ in_16) << 16
                | (0xff ^ key_16 ^ key_24 ^ in_8 ^ in_24) << 24);
        stageFour.setKeyWord1(key_25 ^ in_17 ^ in_25 | (0xff ^ key_1 ^ key_9 ^ in_1 ^ in_9 ^ in_25) << 8 | (key_9 ^ key_17 ^ in_1 ^ in_17) << 16
                | (0xff ^ key_17 ^ key_25 ^ in_9 ^ in_25) << 24);
        stageFour.setKeyWord2(0xff ^ key_26 ^ in_18 ^ in_26 | (0xff ^ key_2 ^ key_10 ^ in_2 ^ in_10 ^ in_26) << 8 | (key_10 ^ key_18 ^ in_2 ^ in_18) << 16
                | (0xff ^ key_18 ^ key_26 ^ in_10 ^ in_26) << 24);
        stageFour.setKeyWord3(key_27 ^ in_19 ^ in_27 | (key_3 ^ key_11 ^ in_3 ^ in_11 ^ in_27) << 8 | (key_11 ^ key_19 ^ in_3 ^ in_19) << 16
                | (0xff ^ key_19 ^ key_27 ^ in_11 ^ in_27) << 24);
        stageFour.setKeyWord4(0xff ^ key_28 ^ in_20 ^ in_28 | (0xff ^ key_4 ^ key_12 ^ in_4 ^ in_12 ^ in_28) << 8 | (0xff ^ key_12 ^ key_20 ^ in_4 ^ in_20) << 16
                | (0xff ^ key_20 ^ key_28 ^ in_12 ^ in_28) << 24);
        stageFour.setKeyWord5(key_29 ^ in_21 ^ in_29 | (key_5 ^ key_13 ^ in_5 ^ in_13 ^ in_29) << 8 | (0xff ^ key_13 ^ key_21 ^ in_5 ^ in_21) << 16
                | (0xff ^ key_21 ^ key_29 ^ in_13 ^ in_29) << 24);
        stageFour.setKeyWord6(0xff ^ key_30 ^ in_22 ^ in_30 | (key_6 ^ key_14 ^ in_6 ^ in_14 ^ in_30) << 8 | (key_14 ^ key_22 ^ in_6 ^ in_22) << 16
                | (0xff ^ key_22 ^ key_30 ^ in_14 ^ in_30) << 24);
        stageFour.setKeyWord7(key_31 ^ in_23 ^ in_31 | (0xff ^ key_7 ^ key_15 ^ in_7 ^ in_15 ^ in_31) << 8 | (0xff ^ key_15 ^ key_23 ^ in_7 ^ in_23) << 16
                | (0xff ^ key_23 ^ key_31 ^ in_15 ^ in_31) << 24);

        // Word 0 of key is the low half of the 64-bit block and word 1 the high half; the result
        // is read back from accumulator, so the same holder serves as source and destination.
        accumulator.setLow(key[0]);
        accumulator.setHigh(key[1]);

        stageOne.encryptDualBlockFlagged(tables, accumulator, accumulator, false);

        // hashValue[2k] and hashValue[2k+1] keep the encryption of key[2k] and key[2k+1] under the
        // stage for quarter k.
        hashValue[0]=accumulator.getLow();
        hashValue[1]=accumulator.getHigh();

        accumulator.setLow(key[2]);
        accumulator.setHigh(key[3]);

        stageTwo.encryptDualBlockFlagged(tables, accumulator, accumulator, false);

        hashValue[2]=accumulator.getLow();
        hashValue[3]=accumulator.getHigh();

        accumulator.setLow(key[4]);
        accumulator.setHigh(key[5]);

        stageThree.encryptDualBlockFlagged(tables, accumulator, accumulator, false);

        hashValue[4]=accumulator.getLow();
        hashValue[5]=accumulator.getHigh();

        accumulator.setLow(key[6]);
        accumulator.setHigh(key[7]);

        stageFour.encryptDualBlockFlagged(tables, accumulator, accumulator, false);

        hashValue[6]=accumulator.getLow();
        hashValue[7]=accumulator.getHigh();

        // перемешивание 16-битными словами
        word = key[0];
        // Each word splits into its low half (even index) and high half (odd index), each in
        // 0..0xffff.
        int keyHalf_0 = word & 0xffff, keyHalf_1 = word >>> 16;
        word = key[1];
        int keyHalf_2 = word & 0xffff, keyHalf_3 = word >>> 16;
        word = key[2];
        int keyHalf_4 = word & 0xffff, keyHalf_5 = word >>> 16;
        word = key[3];
        int keyHalf_6 = word & 0xffff, keyHalf_7 = word >>> 16;
        word = key[4];
        int keyHalf_8 = word & 0xffff, keyHalf_9 = word >>> 16;
        word = key[5];
        int keyHalf_10 = word & 0xffff, keyHalf_11 = word >>> 16;
        word = key[6];
        int keyHalf_12 = word & 0xffff, keyHalf_13 = word >>> 16;
        word = key[7];
        int keyHalf_14 = word & 0xffff, keyHalf_15 = word >>> 16;

        word = input[0];
        int inHalf_0 = word & 0xffff, inHalf_1 = word >>> 16;
        word = input[1];
        int inHalf_2 = word & 0xffff, inHalf_3 = word >>> 16;
        word = input[2];
        int inHalf_4 = word & 0xffff, inHalf_5 = word >>> 16;
        word = input[3];
        int inHalf_6 = word & 0xffff, inHalf_7 = word >>> 16;
        word = input[4];
        int inHalf_8 = word & 0xffff, inHalf_9 = word >>> 16;
        word = input[5];
        int inHalf_10 = word & 0xffff, inHalf_11 = word >>> 16;
        word = input[6];
        int inHalf_12 = word & 0xffff, inHalf_13 = word >>> 16;
        word = input[7];
        int inHalf_14 = word & 0xffff, inHalf_15 = word >>> 16;

        // The encrypted words are split the same way, so the mixing below sees the halves of key,
        // input and encrypted value side by side.
        word = hashValue[0];
        int encHalf_0 = word & 0xffff, encHalf_1 = word >>> 16;
        word = hashValue[1];
        int encHalf_2 = word & 0xffff, encHalf_3 = word >>> 16;
        word = hashValue[2];
        int encHalf_4 = word & 0xffff, encHalf_5 = word >>> 16;
        word = hashValue[3];
        int encHalf_6 = word & 0xffff, encHalf_7 = word >>> 16;
        word = hashValue[4];
        int encHalf_8 = word & 0xffff, encHalf_9 = word >>> 16;
        word = hashValue[5];
        int encHalf_10 = word & 0xffff, encHalf_11 = word >>> 16;
        word = hashValue[6];
        int encHalf_12 = word & 0xffff, encHalf_13 = word >>> 16;
        word = hashValue[7];
        int encHalf_14 = word & 0xffff, encHalf_15 = word >>> 16;

        // t0 to t31 are shared XOR terms reused by several output halves; because only XOR is
        // used, each new half is a fixed XOR combination of the 48 halves.
        int t0 = inHalf_5 ^ keyHalf_4;
        int t1 = inHalf_0 ^ inHalf_3 ^ inHalf_7 ^ inHalf_13 ^ keyHalf_6 ^ keyHalf_12 ^ keyHalf_15;
        int t2 = t0 ^ encHalf_15 ^ inHalf_10 ^ inHalf_12 ^ keyHalf_9;
        int t3 = encHalf_13 ^ inHalf_8 ^ keyHalf_7 ^ keyHalf_11 ^ keyHalf_14;
        int t4 = t2 ^ encHalf_3 ^ encHalf_6 ^ inHalf_6 ^ inHalf_9 ^ inHalf_11 ^ inHalf_13 ^ inHalf_14
                ^ keyHalf_0 ^ keyHalf_5 ^ keyHalf_8 ^ keyHalf_10 ^ keyHalf_12 ^ keyHalf_13 ^ keyHalf_14;
        int t5 = t3 ^ encHalf_1 ^ encHalf_5 ^ encHalf_6 ^ encHalf_9 ^ encHalf_12 ^ encHalf_14
                ^ inHalf_1 ^ inHalf_4 ^ inHalf_11 ^ inHalf_14 ^ keyHalf_1 ^ keyHalf_3 ^ keyHalf_10 ^ keyHalf_13;
        int t6 = t1 ^ encHalf_0 ^ encHalf_5 ^ encHalf_8 ^ encHalf_13 ^ inHalf_6 ^ inHalf_11 ^ inHalf_14
                ^ keyHalf_1 ^ keyHalf_5 ^ keyHalf_10 ^ keyHalf_13;
        int t7 = t2 ^ encHalf_1 ^ encHalf_2 ^ encHalf_4 ^ encHalf_8 ^ encHalf_11 ^ inHalf_0 ^ inHalf_1 ^ inHalf_6
                ^ keyHalf_1 ^ keyHalf_5 ^ keyHalf_15;
        int t8 = t1 ^ encHalf_2 ^ encHalf_14 ^ inHalf_2 ^ inHalf_4 ^ inHalf_8 ^ inHalf_14 ^ keyHalf_3 ^ keyHalf_7 ^ keyHalf_13;
        int t9 = t0 ^ encHalf_3 ^ encHalf_7 ^ encHalf_10 ^ encHalf_11 ^ inHalf_1 ^ inHalf_4 ^ inHalf_9 ^ inHalf_15
                ^ keyHalf_0 ^ keyHalf_3 ^ keyHalf_8 ^ keyHalf_14;
        int t10 = t0 ^ encHalf_0 ^ inHalf_2 ^ inHalf_6 ^ inHalf_7 ^ inHalf_11 ^ keyHalf_1 ^ keyHalf_5 ^ keyHalf_6 ^ keyHalf_10;
        int t11 = t3 ^ encHalf_7 ^ inHalf_9 ^ inHalf_13 ^ keyHalf_2 ^ keyHalf_8 ^ keyHalf_12;
        int t12 = inHalf_1 ^ inHalf_10 ^ keyHalf_9;
        int t13 = encHalf_2 ^ encHalf_12 ^ inHalf_3 ^ inHalf_8 ^ inHalf_14 ^ keyHalf_2 ^ keyHalf_7 ^ keyHalf_13;
        int t14 = t12 ^ encHalf_9 ^ encHalf_14 ^ encHalf_15;
        int t15 = encHalf_1 ^ encHalf_4 ^ inHalf_7 ^ inHalf_15 ^ keyHalf_6;
        int t16 = t12 ^ encHalf_4 ^ encHalf_12;
        int t17 = encHalf_1 ^ encHalf_9 ^ encHalf_10 ^ keyHalf_0;
        int t18 = encHalf_8 ^ inHalf_2 ^ inHalf_12;
        int t19 = encHalf_13 ^ inHalf_4 ^ keyHalf_3;
        int t20 = encHalf_10 ^ inHalf_0 ^ keyHalf_15;
        int t21 = encHalf_0 ^ encHalf_14 ^ keyHalf_11;
        int t22 = encHalf_11 ^ keyHalf_11 ^ keyHalf_14;
        int t23 = inHalf_9 ^ inHalf_15 ^ keyHalf_8;
        int t24 = inHalf_13 ^ keyHalf_12;
        int t25 = encHalf_3 ^ inHalf_12;
        int t26 = encHalf_11 ^ inHalf_3;
        int t27 = encHalf_6 ^ keyHalf_1;
        int t28 = encHalf_9 ^ keyHalf_2;
        int t29 = encHalf_7 ^ encHalf_12;
        int t30 = inHalf_4 ^ keyHalf_3;
        int t31 = inHalf_8 ^ keyHalf_7;

        // Each output word is a low half ORed with a high half shifted by 16; every term is at
        // most 0xffff, so the halves never overlap. These writes are the first changes to key in
        // this method.
        key[0] = t5 ^ t20 ^ t26 ^ encHalf_7 ^ encHalf_15
                | (t9 ^ t18 ^ t21 ^ t27 ^ encHalf_1 ^ encHalf_13) << 16;

        key[1] = t7 ^ t24 ^ t28 ^ t29 ^ encHalf_14 ^ inHalf_15
                | (t6 ^ t17 ^ inHalf_12 ^ inHalf_15) << 16;

        key[2] = t8 ^ t17 ^ t22 ^ encHalf_6
                | (t9 ^ t13 ^ encHalf_15) << 16;

        key[3] = t7 ^ t19 ^ encHalf_0 ^ inHalf_3 ^ inHalf_9 ^ keyHalf_8 ^ keyHalf_14
                | (t10 ^ t14 ^ t24 ^ t30 ^ encHalf_5 ^ keyHalf_0) << 16;

        key[4] = t10 ^ t13 ^ t25 ^ encHalf_6 ^ encHalf_10 ^ keyHalf_11
                | (t11 ^ t15 ^ t25 ^ t26 ^ t30 ^ inHalf_6 ^ keyHalf_5) << 16;

        key[5] = t8 ^ t16 ^ t23 ^ t0 ^ encHalf_5 ^ encHalf_8 ^ inHalf_12
                | (t4 ^ t19 ^ t28 ^ t31 ^ encHalf_5 ^ inHalf_0 ^ keyHalf_1 ^ keyHalf_15) << 16;

        key[6] = t4 ^ t15 ^ t21 ^ t29 ^ encHalf_2 ^ encHalf_10 ^ inHalf_1
                | (t6 ^ t16 ^ t22 ^ t31 ^ encHalf_7) << 16;

        key[7] = t5 ^ t18 ^ t23 ^ inHalf_7 ^ keyHalf_0 ^ keyHalf_6
                | (t11 ^ t14 ^ t20 ^ t27 ^ t0 ^ encHalf_2) << 16;
    }

    /**
     * Returns a fresh 32-byte array and, through doFinal, resets the instance to its sync value,
     * so each call ends the current message.
     */
    public final byte[] digest() {
        if (!initialized) throw new IllegalStateException("digest was not initialized");

        byte[] res = new byte[getDigestSize()];

        doFinal(res, 0);

        return res;
    }

    /**
     * Копирует хэш-код в начало <I>out</I> и сбрасывает состояние.
     * Смещение <I>outOff</I> не используется.
     */
    public final void doFinal(byte[] out, int outOff) {

        if (!initialized)
            throw new IllegalStateException("digest was not initialized");

        // Only the length is checked; the digest always goes to out[0..31].
        if (out.length < getDigestSize())
            throw new IllegalArgumentException("invalid mode specified");

        // hashValue is borrowed as a 256-bit number holding the bit count of the last, possibly
        // partial, block; it must be added before compress below overwrites hashValue.
        System.arraycopy(zeroVector, 0, hashValue, 0, 8);

        // For a 40-byte message bitCount is 64 here, so checksumB becomes 256 + 64 = 320, the
        // total number of bits.
        hashValue[0] = bitCount;

        addModulo(checksumB, hashValue);
        // state holds the last bytes with zeros after them, so the partial block is summed as if
        // zero-padded.
        addModulo(checksumA, state);

        // The last block is compressed even when no bytes were added, and a message whose length
        // is a multiple of 32 ends here with a full block.
        compress(key, state);

        // The bit-count checksum is folded in first and the block sum second; this order is part
        // of how the digest is computed.
        compress(key, checksumB);
        compress(key, checksumA);

        // i walks the 256 bits of key in steps of 8 while j runs from 31 down to 0, so out[31] is
        // the low byte of key[0] and out[0] the high byte of key[7]; the int shift uses only i mod
        // 32 to pick the byte within the word.
        for (int i = 0, j = getDigestSize() - 1; i < 256; i += 8, j--)
            out[j] = (byte) (key[i >>> 5] >>> i);

        // Returns key to the sync value so the next message can be hashed without calling setSync
        // again.
        reset();
    }

    /**
     * Прибавляет "state" к "acc" по модулю 2^256.
     */
    private static void addModulo(int[] acc, int[] state) {
        // Word 0 is least significant, and the masks with 0xffffffffL make each word add as an
        // unsigned value inside the long.
        long sum = 0;
        for (int i = 0; i < 8; i++) {
            // The carry is sum >>> 32 from the previous word: acc[0] = 0xFFFFFFFF plus state[0] =
            // 1 gives sum 0x100000000, so acc[0] becomes 0 and 1 carries into acc[1]. The carry
            // out of word 7 is dropped, which reduces the result modulo 2^256.
            sum = (sum >>> 32) + (acc[i] & 0xffffffffL) + (state[i] & 0xffffffffL);
            acc[i] = (int) sum;
        }
    }

    /**
     * Устанавливает нулевую синхропосылку.
     */
    public final void clearSync() {
        // 32 zero bytes pass the length check, so this sets a zero syncKey and resets just as
        // setSync does.
        setSync(new byte[32]);
    }

    public final int getDigestSize() {
        // Fixed at 32 bytes, matching the eight key words that doFinal writes out.
        return 32;
    }
}
