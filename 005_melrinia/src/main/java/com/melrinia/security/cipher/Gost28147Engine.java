/*
 * Implements a 32-round Feistel block cipher on 64-bit blocks held as pairs of 32-bit words, keyed
 * by 32 bytes split into eight little-endian key words. Each round adds a key word to one half
 * modulo 2^32, maps the four bytes of that sum through four caller-supplied 256-entry int tables,
 * ORs the four lookups together and XORs the result into the other half. The caller passes the
 * tables to every block call, so the engine itself holds only key state. The keyed flag is set by
 * loadKey or resetKey and cleared by clearKey, and it gates every block method and exportKey.
 * encryptBlock and decryptBlock run two independent blocks side by side through an IntQuad, while
 * the two IntPair methods each process one block, and one of them can stop after 16 rounds.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

final public class Gost28147Engine {
    /**
     * The eight key words hold the 32 key bytes four at a time: keyWord0 comes from bytes 0..3,
     * and so on up to keyWord7 from bytes 28..31. Each round adds one of them to a half-block with
     * wrapping int addition, so every int value is a valid key word, including negative ones.
     */
    private int keyWord0;
    private int keyWord1;
    private int keyWord2;
    private int keyWord3;
    private int keyWord4;
    private int keyWord5;
    private int keyWord6;
    private int keyWord7;
    /**
     * Starts false by field default. It is true only after loadKey or resetKey, and clearKey sets
     * it back to false. Every block method and exportKey throw IllegalStateException while it is
     * false, so an engine cannot run on a key that has been cleared.
     */
    private boolean keyed;

    /**
     * Builds a ready-to-use engine, with the same preconditions as loadKey: a null key fails on
     * key.length, and any length other than 32 throws before any field is set.
     */
    public Gost28147Engine(byte[] key) {
        loadKey(key);
    }

    /**
     * Replaces the whole key in one call. A null array raises NullPointerException at key.length.
     */
    final void loadKey(byte[] key) {
        // The check runs before clearKey, so a wrong-length array leaves the previous key words
        // and the keyed flag exactly as they were.
        if(key.length != 32) throw new IllegalArgumentException("key must be 32 byte long");

        // Zeroes the old words and drops keyed to false. keyed only turns true again below, once
        // all eight words have been filled.
        clearKey();

        // Little-endian packing: bytes 01 02 03 04 give keyWord0 = 0x04030201. The top byte needs
        // no & 0xff mask, because shifting left by 24 pushes any sign-extension bits of a negative
        // byte out of the int; for example key[3] = -128 gives exactly 0x80000000.
        keyWord0 = (key[0] & 0xff)|((key[1] & 0xff) << 8)|((key[2] & 0xff) << 16)|(key[3] << 24);
        keyWord1 = (key[4] & 0xff)|((key[5] & 0xff) << 8)|((key[6] & 0xff) << 16)|(key[7] << 24);
        keyWord2 = (key[8] & 0xff)|((key[9] & 0xff) << 8)|((key[10] & 0xff) << 16)|(key[11] << 24);
        keyWord3 = (key[12] & 0xff)|((key[13] & 0xff) << 8)|((key[14] & 0xff) << 16)|(key[15] << 24);
        keyWord4 = (key[16] & 0xff)|((key[17] & 0xff) << 8)|((key[18] & 0xff) << 16)|(key[19] << 24);
        keyWord5 = (key[20] & 0xff)|((key[21] & 0xff) << 8)|((key[22] & 0xff) << 16)|(key[23] << 24);
        keyWord6 = (key[24] & 0xff)|((key[25] & 0xff) << 8)|((key[26] & 0xff) << 16)|(key[27] << 24);
        keyWord7 = (key[28] & 0xff)|((key[29] & 0xff) << 8)|((key[30] & 0xff) << 16)|(key[31] << 24);

        // Set last, so the flag turns true only after all eight words hold the new key.
        keyed = true;
    }

    /**
     * Leaves every key word at 0 and keyed false, so block methods throw until resetKey or loadKey
     * is called on this instance.
     */
    Gost28147Engine() {
    }

    /**
     * Leaves all eight words at zero but marks the engine keyed. On an engine built with the
     * no-arg constructor, the setKeyWordN calls take effect only after this call, because the
     * setters never touch keyed and calling resetKey after them would zero their values again.
     */
    final void resetKey() {
        clearKey();
        keyed = true;
    }

    /**
     * Reverses loadKey, so feeding the result back to loadKey reproduces the same eight key words.
     * Each call returns a new 32-byte array, and the caller owns it.
     */
    public final byte[] exportKey() {
        if(!keyed) throw new IllegalStateException("key was deallocated");

        byte[] result = new byte[32];
        // Copies the fields into a temporary array so one loop can serialise them, and the copy is
        // passed to Utils.clean once the bytes are written.
        int[] words = new int[] {keyWord0, keyWord1, keyWord2, keyWord3, keyWord4, keyWord5, keyWord6, keyWord7};
        for(int i = 0; i < 8; ++i) {
            // Byte 4*i gets the lowest eight bits of word i and byte 4*i + 3 gets the highest,
            // which mirrors the shifts in loadKey. The (byte) cast keeps only the low eight bits,
            // so the arithmetic >> on the top byte yields the same value that >>> would.
            result[4*i] = (byte)(words[i]);
            result[4*i + 1] = (byte)(words[i]>>>8);
            result[4*i + 2] = (byte)(words[i]>>>16);
            result[4*i + 3] = (byte)(words[i]>>24);
        }

        // Runs after the loop because the loop still reads words. The returned array is separate
        // from words, so this call does not affect it.
        Utils.clean(words);

        return result;
    }

    /**
     * Does not check or change the array form of the key held by any caller. It only resets this
     * engine's fields, and it marks the engine unusable until loadKey or resetKey runs again.
     */
    private void clearKey() {
        keyWord0 = 0;
        keyWord1 = 0;
        keyWord2 = 0;
        keyWord3 = 0;
        keyWord4 = 0;
        keyWord5 = 0;
        keyWord6 = 0;
        keyWord7 = 0;

        keyed = false;
    }

    // 32 rounds on two blocks at once: key words 0..7 three times, then 7..0
    final void encryptBlock(int[][] tables, IntQuad in, IntQuad out) {
        // Runs before any table or word is read, so a cleared engine throws without touching out.
        if(!keyed) throw new IllegalStateException("key was deallocated");

        // Words 0 and 1 form the first 64-bit block and words 2 and 3 the second. The two blocks
        // never mix: each pair only reads and writes its own words below. All four inputs are
        // copied into locals before anything is written to out.
        int w0 = in.getWord0();
        int w1 = in.getWord1();
        int w2 = in.getWord2();
        int w3 = in.getWord3();

        // tables needs at least four rows, each with 256 entries, because every index below is one
        // byte of a 32-bit sum and so lies in 0..255. A shorter row raises
        // ArrayIndexOutOfBoundsException partway through, and out is then not written.
        int[] table0 = tables[0];
        int[] table1 = tables[1];
        int[] table2 = tables[2];
        int[] table3 = tables[3];

        // Round 1 for both blocks. The right-hand half of each block (w0 or w2) plus keyWord0
        // wraps on overflow: for example 0xFFFFFFFF + 2 gives 0x00000001.
        int subkey0 = w0 + keyWord0;
        int subkey1 = w2 + keyWord0;

        // Splits the sum into four bytes, from high to low. Sum 0x12345678 reads table3[0x12],
        // table2[0x34], table1[0x56] and table0[0x78]. The >>> 24 needs no mask, because an
        // unsigned shift leaves only eight bits. The ORed lookups are then XORed into the other
        // half of the same block.
        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // The halves are updated in turn rather than swapped: odd rounds change w1 and w3 from w0
        // and w2, and even rounds change w0 and w2 from the new w1 and w3. This ordering is what
        // stands in for the Feistel swap, so reordering these steps changes the cipher.
        subkey0 = w1 + keyWord1;
        subkey1 = w3 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord2;
        subkey1 = w2 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord3;
        subkey1 = w3 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord4;
        subkey1 = w2 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord5;
        subkey1 = w3 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord6;
        subkey1 = w2 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord7;
        subkey1 = w3 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Rounds 9 to 16 repeat keyWord0..keyWord7 in the same order as the first pass.
        subkey0 = w0 + keyWord0;
        subkey1 = w2 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord1;
        subkey1 = w3 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord2;
        subkey1 = w2 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord3;
        subkey1 = w3 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord4;
        subkey1 = w2 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord5;
        subkey1 = w3 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord6;
        subkey1 = w2 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord7;
        subkey1 = w3 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Rounds 17 to 24, the third pass with ascending key words.
        subkey0 = w0 + keyWord0;
        subkey1 = w2 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord1;
        subkey1 = w3 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord2;
        subkey1 = w2 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord3;
        subkey1 = w3 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord4;
        subkey1 = w2 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord5;
        subkey1 = w3 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord6;
        subkey1 = w2 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord7;
        subkey1 = w3 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Rounds 25 to 32 use the key words in descending order, so keyWord7 is used twice in a
        // row, in rounds 24 and 25.
        subkey0 = w0 + keyWord7;
        subkey1 = w2 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord6;
        subkey1 = w3 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord5;
        subkey1 = w2 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord4;
        subkey1 = w3 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord3;
        subkey1 = w2 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord2;
        subkey1 = w3 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord1;
        subkey1 = w2 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord0;
        subkey1 = w3 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Each block's halves are stored crossed over (w1 into word0, w0 into word1, and the same
        // for w3 and w2). Because of that final cross, feeding the output to decryptBlock with the
        // same tables runs the same alternating rounds backwards and returns the original words.
        out.setWord0(w1);
        out.setWord1(w0);
        out.setWord2(w3);
        out.setWord3(w2);
    }

    // 32 rounds on two blocks at once: key words 0..7 once, then 7..0 three times
    final void decryptBlock(int[][] tables, IntQuad in, IntQuad out) {
        // Same gate as encryptBlock, checked before any input is read.
        if(!keyed) throw new IllegalStateException("key was deallocated");

        int w0 = in.getWord0();
        int w1 = in.getWord1();
        int w2 = in.getWord2();
        int w3 = in.getWord3();

        int[] table0 = tables[0];
        int[] table1 = tables[1];
        int[] table2 = tables[2];
        int[] table3 = tables[3];

        // The round code is identical to encryptBlock; only the key-word order differs. The full
        // sequence 0..7, 7..0, 7..0, 7..0 is encryptBlock's sequence read backwards, which is what
        // undoes it. A two-round trace: encryption gives b' = b ^ F(a + k1) and a' = a ^ F(b' +
        // k2) and outputs (b', a'); running keys k2 then k1 on that output returns a and then b.
        int subkey0 = w0 + keyWord0;
        int subkey1 = w2 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord1;
        subkey1 = w3 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord2;
        subkey1 = w2 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord3;
        subkey1 = w3 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord4;
        subkey1 = w2 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord5;
        subkey1 = w3 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord6;
        subkey1 = w2 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord7;
        subkey1 = w3 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // The descending passes begin here, so keyWord7 appears twice in a row, in rounds 8 and 9.
        subkey0 = w0 + keyWord7;
        subkey1 = w2 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord6;
        subkey1 = w3 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord5;
        subkey1 = w2 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord4;
        subkey1 = w3 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord3;
        subkey1 = w2 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord2;
        subkey1 = w3 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord1;
        subkey1 = w2 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord0;
        subkey1 = w3 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Rounds 17 to 24, the second descending pass.
        subkey0 = w0 + keyWord7;
        subkey1 = w2 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord6;
        subkey1 = w3 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord5;
        subkey1 = w2 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord4;
        subkey1 = w3 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord3;
        subkey1 = w2 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord2;
        subkey1 = w3 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord1;
        subkey1 = w2 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord0;
        subkey1 = w3 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Rounds 25 to 32, the last descending pass, which ends on keyWord0.
        subkey0 = w0 + keyWord7;
        subkey1 = w2 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord6;
        subkey1 = w3 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord5;
        subkey1 = w2 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord4;
        subkey1 = w3 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord3;
        subkey1 = w2 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord2;
        subkey1 = w3 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w0 + keyWord1;
        subkey1 = w2 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w3 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        subkey0 = w1 + keyWord0;
        subkey1 = w3 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];
        w2 ^= table3[subkey1 >>> 24] | table2[(subkey1 >>> 16) & 255] | table1[(subkey1 >>> 8) & 255] | table0[subkey1 & 255];

        // Crossed halves again, as in encryptBlock, so the words come back in the order they had
        // before encryption.
        out.setWord0(w1);
        out.setWord1(w0);
        out.setWord2(w3);
        out.setWord3(w2);
    }

    // Key words 0..7 three times, then 7..0; with extraRound set only the first 16 rounds are applied
    final void encryptDualBlockFlagged(int[][] tables, IntPair in, IntPair out, boolean extraRound) {
        // Thrown even when extraRound would cut the work short.
        if(!keyed) throw new IllegalStateException("key was deallocated");

        // getLow supplies the half that is added to the key first, and getHigh the half that
        // receives the first table output.
        int w0 = in.getLow();
        int w1 = in.getHigh();

        int[] table0 = tables[0];
        int[] table1 = tables[1];
        int[] table2 = tables[2];
        int[] table3 = tables[3];

        // The first 16 rounds are shared by both settings of extraRound and use keyWord0..keyWord7
        // twice.
        int subkey0 = w0 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // Rounds 9 to 16, the second ascending pass, which ends by updating w0.
        subkey0 = w0 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // With extraRound set, the method returns after 16 rounds and stores the halves uncrossed:
        // low gets w0 and high gets w1, unlike the crossed store at the end of the full path.
        if(extraRound) {
            out.setLow(w0);
            out.setHigh(w1);
            return;
        }

        // Rounds 17 to 24, the third ascending pass, reached only when extraRound is false.
        subkey0 = w0 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // Rounds 25 to 32 descend from keyWord7, so keyWord7 drives rounds 24 and 25 back to back.
        subkey0 = w0 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // The full 32-round path ends with crossed halves, the same way encryptBlock does for each
        // of its blocks.
        out.setLow(w1);
        out.setHigh(w0);
    }

    // Key words 0..7 once, then 7..0 three times
    final void encryptDualBlock(int[][] tables, IntPair in, IntPair out) {
        // Same gate as the other block methods. Everything this method reads from in is taken
        // before out is written.
        if(!keyed) throw new IllegalStateException("key was deallocated");

        int w0 = in.getLow();
        int w1 = in.getHigh();

        int[] table0 = tables[0];
        int[] table1 = tables[1];
        int[] table2 = tables[2];
        int[] table3 = tables[3];

        // Same rounds as encryptDualBlockFlagged, but with the key order 0..7 followed by three
        // passes of 7..0. This is the reverse of that method's full 32-round schedule, so with the
        // same tables this method undoes encryptDualBlockFlagged(..., false). Output from the
        // 16-round extraRound path, which is not crossed, is not inverted by it.
        int subkey0 = w0 + keyWord0;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord1;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord2;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord3;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord4;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord5;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord6;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord7;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // The descending passes start here, and keyWord7 is used in both round 8 and round 9.
        subkey0 = w0 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // Rounds 17 to 24, the second descending pass.
        subkey0 = w0 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // Rounds 25 to 32, the final descending pass, ending on keyWord0.
        subkey0 = w0 + keyWord7;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord6;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord5;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord4;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord3;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord2;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w0 + keyWord1;

        w1 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        subkey0 = w1 + keyWord0;

        w0 ^= table3[subkey0 >>> 24] | table2[(subkey0 >>> 16) & 255] | table1[(subkey0 >>> 8) & 255] | table0[subkey0 & 255];

        // Crossed halves, matching the crossed store of the full path that this method reverses.
        out.setLow(w1);
        out.setHigh(w0);
    }

    /**
     * The eight setters each replace one word without checking or changing keyed. On an engine
     * built with the no-arg constructor, they must be called after resetKey, because resetKey
     * zeroes all words. After loadKey they overwrite only the word named, and the others keep
     * their loaded values.
     */
    final void setKeyWord0(int keyWord0) {
        this.keyWord0 = keyWord0;
    }

    final void setKeyWord1(int keyWord1) {
        this.keyWord1 = keyWord1;
    }

    final void setKeyWord2(int keyWord2) {
        this.keyWord2 = keyWord2;
    }

    final void setKeyWord3(int keyWord3) {
        this.keyWord3 = keyWord3;
    }

    final void setKeyWord4(int keyWord4) {
        this.keyWord4 = keyWord4;
    }

    final void setKeyWord5(int keyWord5) {
        this.keyWord5 = keyWord5;
    }

    final void setKeyWord6(int keyWord6) {
        this.keyWord6 = keyWord6;
    }

    /**
     * The last setter. Like the others, it takes any int, because every int is a valid round
     * addend.
     */
    final void setKeyWord7(int keyWord7) {
        this.keyWord7 = keyWord7;
    }
}
