/*
 * Computes a 256-bit hash of a byte stream in 256-bit blocks, using four block-cipher keys that
 * are rebuilt each round from the running hash and the current block. init must be called with a
 * 32-byte starting value before update or doFinal. update packs bytes into an eight-word buffer
 * and passes each full block to processBlock, which runs round on the hash and adds the block and
 * its 256-bit length into two 256-bit sums. doFinal folds in the last buffered block, runs round
 * over the length sum and then the block sum, writes 32 bytes and resets. Every scratch array and
 * key is an instance field reused across calls, so one instance serves one computation at a time.
 */
package com.melrinia.security.core;

public final class GOST3411Digest {
    /**
     * S-box table taken from the parameters at construction and passed unchanged to every key
     * encryption in encryptKeys.
     */
    private int[][] sBoxes;
    /**
     * key1 to key4 are rewritten by buildKeys on every round, and each encrypts one 64-bit quarter
     * of the hash.
     */
    private GOST28147SecretKey key1;
    private GOST28147SecretKey key2;
    private GOST28147SecretKey key3;
    private GOST28147SecretKey key4;
    private int stateA[]; //sum of message blocks
    private int stateB[]; //message length in bits
    private int block[]; //M
    private int hash[]; //H
    /**
     * Scratch pair reused for all four encryptions: fields a and b carry two hash words in and the
     * result back out.
     */
    private m halves;
    /**
     * Output of encryptKeys, passed to mixWords as s; doFinal also borrows it to hold the final
     * bit-count block before any round overwrites it.
     */
    private int transformed[];
    /**
     * Bits buffered in block, from 0 to 256. It stays at 256 after a full block until another byte
     * arrives or doFinal runs.
     */
    private int bitCount;
    /**
     * Set only by init. reset leaves it alone, so the instance stays usable after doFinal.
     */
    private boolean initialized;
    /**
     * Added to stateB for each full block: 256 in the low word is one block's length in bits.
     */
    private static final int[] lengthBlock = new int[]{256, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] zeroBlock = new int[8];
    /**
     * Starting hash as eight words, kept from init so that reset can restore hash for each new
     * message.
     */
    private int[] sync;

    public GOST3411Digest(GOST28147CipherParams params) {
        // Arrays are allocated once here and later only cleared or overwritten, so reset needs no
        // allocation.
        sync = new int[8];
        block = new int[8];
        hash = new int[8];
        transformed = new int[8];
        halves = new m();
        stateA = new int[8];
        stateB = new int[8];
        key1 = new GOST28147SecretKey();
        key2 = new GOST28147SecretKey();
        key3 = new GOST28147SecretKey();
        key4 = new GOST28147SecretKey();
        initialized = false;
        sBoxes = params.if_();
    }

    public final void init(byte sync[]) {
        // The starting value must be exactly eight 32-bit words.
        if (sync.length != 32)
            throw new IllegalArgumentException("sync must be 32 byte long");
        for (int i = 0; i < 32; i += 4)
            this.sync[i >>> 2] = f.a(sync, i);

        // reset copies the new sync into hash, so calling init again also abandons any computation
        // in progress.
        reset();
        initialized = true;
    }

    private void reset() {
        // Returns to the start of a message: empty buffer, zero sums and length, and hash set back
        // to sync.
        bitCount = 0;
        System.arraycopy(zeroBlock, 0, block, 0, 8);
        System.arraycopy(zeroBlock, 0, stateA, 0, 8);
        System.arraycopy(zeroBlock, 0, stateB, 0, 8);
        System.arraycopy(zeroBlock, 0, transformed, 0, 8);
        key1.a();
        key2.a();
        key3.a();
        key4.a();
        // hash must start from sync, because it is the chaining input of the first round.
        System.arraycopy(sync, 0, hash, 0, 8);
    }


    public final void update(byte data[], int offset, int count) {
        if (!initialized)
            throw new IllegalStateException("digest was not initialized");
        // Appends count bytes starting at offset, and does nothing when count is 0 or less. offset
        // and count are not checked here, so an out-of-range pair throws
        // ArrayIndexOutOfBoundsException after earlier bytes were already absorbed.
        int i = 0;
        while (i < count) {
            // A full block is hashed only when a further byte arrives, never at the end of update,
            // so the message's last full block is left for doFinal.
            if (bitCount == 256) {
                processBlock();
                // The buffer must be zeroed because bytes are ORed into it.
                System.arraycopy(zeroBlock, 0, block, 0, 8);
                bitCount = 0;
            }
            // Byte n of the block goes to word n/4 at shift 8*(n%4): with bitCount 40, the sixth
            // byte lands in word 1 at bits 8 to 15.
            block[bitCount >>> 5] |= (data[offset++] & 255) << (bitCount & 31);
            bitCount += 8;
            i++;
        }
    }

    private void processBlock() {
        // stateB grows by 256 per block, and stateA accumulates each block as a 256-bit number;
        // both wrap modulo 2^256.
        round(hash, block);
        addInto(stateB, lengthBlock);
        addInto(stateA, block);
    }

    private void round(int h[], int m[]) {
        // buildKeys must run first, because encryptKeys uses the keys it sets. mixWords comes last
        // because it overwrites h, which both earlier steps read.
        buildKeys(h, m);
        mixWords(h, m, encryptKeys(h));
    }

    // Encrypts each 64-bit part of h with its own key
    private int[] encryptKeys(int h[]) {
        // Words 0 and 1 go through key1, words 2 and 3 through key2, and so on. transformed is
        // shared, so its contents hold only until the next round.
        halves.a = h[0];
        halves.b = h[1];
        key1.a(sBoxes, halves, halves, false);
        transformed[0] = halves.a;
        transformed[1] = halves.b;
        halves.a = h[2];
        halves.b = h[3];
        key2.a(sBoxes, halves, halves, false);
        transformed[2] = halves.a;
        transformed[3] = halves.b;
        halves.a = h[4];
        halves.b = h[5];
        key3.a(sBoxes, halves, halves, false);
        transformed[4] = halves.a;
        transformed[5] = halves.b;
        halves.a = h[6];
        halves.b = h[7];
        key4.a(sBoxes, halves, halves, false);
        transformed[6] = halves.a;
        transformed[7] = halves.b;
        return transformed;
    }

    // Derives the four encryption keys from h and m
    private void buildKeys(int h[], int m[]) {
        // Locals are named hWB and mWB for byte B of word W, where byte 0 is the lowest 8 bits.
        int h0 = h[0];
        int h01 = h0 >>> 8 & 0xff;
        int h02 = h0 >>> 16 & 0xff;
        int h03 = h0 >>> 24;
        int h00 = h0 & 0xff;
        int h1 = h[1];
        int h11 = h1 >>> 8 & 0xff;
        int h12 = h1 >>> 16 & 0xff;
        int h13 = h1 >>> 24;
        int h10 = h1 & 0xff;
        int h2 = h[2];
        int h21 = h2 >>> 8 & 0xff;
        int h22 = h2 >>> 16 & 0xff;
        int h23 = h2 >>> 24;
        int h20 = h2 & 0xff;
        int h3 = h[3];
        int h31 = h3 >>> 8 & 0xff;
        int h32 = h3 >>> 16 & 0xff;
        int h33 = h3 >>> 24;
        int h30 = h3 & 0xff;
        int h4 = h[4];
        int h41 = h4 >>> 8 & 0xff;
        int h42 = h4 >>> 16 & 0xff;
        int h43 = h4 >>> 24;
        int h40 = h4 & 0xff;
        int h5 = h[5];
        int h51 = h5 >>> 8 & 0xff;
        int h52 = h5 >>> 16 & 0xff;
        int h53 = h5 >>> 24;
        int h50 = h5 & 0xff;
        int h6 = h[6];
        int h61 = h6 >>> 8 & 0xff;
        int h62 = h6 >>> 16 & 0xff;
        int h63 = h6 >>> 24;
        int h60 = h6 & 0xff;
        int h7 = h[7];
        int h71 = h7 >>> 8 & 0xff;
        int h72 = h7 >>> 16 & 0xff;
        int h73 = h7 >>> 24;
        int h70 = h7 & 0xff;
        int m0 = m[0];
        int m01 = m0 >>> 8 & 0xff;
        int m02 = m0 >>> 16 & 0xff;
        int m03 = m0 >>> 24;
        int m00 = m0 & 0xff;
        int m1 = m[1];
        int m11 = m1 >>> 8 & 0xff;
        int m12 = m1 >>> 16 & 0xff;
        int m13 = m1 >>> 24;
        int m10 = m1 & 0xff;
        int m2 = m[2];
        int m21 = m2 >>> 8 & 0xff;
        int m22 = m2 >>> 16 & 0xff;
        int m23 = m2 >>> 24;
        int m20 = m2 & 0xff;
        int m3 = m[3];
        int m31 = m3 >>> 8 & 0xff;
        int m32 = m3 >>> 16 & 0xff;
        int m33 = m3 >>> 24;
        int m30 = m3 & 0xff;
        int m4 = m[4];
        int m41 = m4 >>> 8 & 0xff;
        int m42 = m4 >>> 16 & 0xff;
        int m43 = m4 >>> 24;
        int m40 = m4 & 0xff;
        int m5 = m[5];
        int m51 = m5 >>> 8 & 0xff;
        int m52 = m5 >>> 16 & 0xff;
        int m53 = m5 >>> 24;
        int m50 = m5 & 0xff;
        int m6 = m[6];
        int m61 = m6 >>> 8 & 0xff;
        int m62 = m6 >>> 16 & 0xff;
        int m63 = m6 >>> 24;
        int m60 = m6 & 0xff;
        int m7 = m[7];
        int m71 = m7 >>> 8 & 0xff;
        int m72 = m7 >>> 16 & 0xff;
        int m73 = m7 >>> 24;
        int m70 = m7 & 0xff;

        // key1 is h XOR m regrouped: each field packs one byte index from words 0, 2, 4 and 6, low
        // to high. key1.case_ takes byte 0 of each of those words, and the last four fields do the
        // same with words 1, 3, 5 and 7.
        key1.case_ = h00 ^ m00 | (h20 ^ m20) << 8 | (h40 ^ m40) << 16 | (h60 ^ m60) << 24;
        key1.byte_ = h01 ^ m01 | (h21 ^ m21) << 8 | (h41 ^ m41) << 16 | (h61 ^ m61) << 24;
        key1.try_ = h02 ^ m02 | (h22 ^ m22) << 8 | (h42 ^ m42) << 16 | (h62 ^ m62) << 24;
        key1.new_ = h03 ^ m03 | (h23 ^ m23) << 8 | (h43 ^ m43) << 16 | (h63 ^ m63) << 24;
        key1.int_ = h10 ^ m10 | (h30 ^ m30) << 8 | (h50 ^ m50) << 16 | (h70 ^ m70) << 24;
        key1.for_ = h11 ^ m11 | (h31 ^ m31) << 8 | (h51 ^ m51) << 16 | (h71 ^ m71) << 24;
        key1.do_ = h12 ^ m12 | (h32 ^ m32) << 8 | (h52 ^ m52) << 16 | (h72 ^ m72) << 24;
        key1.if_ = h13 ^ m13 | (h33 ^ m33) << 8 | (h53 ^ m53) << 16 | (h73 ^ m73) << 24;

        // key2 to key4 keep the same layout but XOR further bytes of h and m into each position.
        // key3 and key4 also XOR 0xff into selected positions.
        key2.case_ = h20 ^ m40 | (h40 ^ m60) << 8 | (h60 ^ m00 ^ m20) << 16 | (h00 ^ h20 ^ m20 ^ m40) << 24;
        key2.byte_ = h21 ^ m41 | (h41 ^ m61) << 8 | (h61 ^ m01 ^ m21) << 16 | (h01 ^ h21 ^ m21 ^ m41) << 24;
        key2.try_ = h22 ^ m42 | (h42 ^ m62) << 8 | (h62 ^ m02 ^ m22) << 16 | (h02 ^ h22 ^ m22 ^ m42) << 24;
        key2.new_ = h23 ^ m43 | (h43 ^ m63) << 8 | (h63 ^ m03 ^ m23) << 16 | (h03 ^ h23 ^ m23 ^ m43) << 24;
        key2.int_ = h30 ^ m50 | (h50 ^ m70) << 8 | (h70 ^ m10 ^ m30) << 16 | (h10 ^ h30 ^ m30 ^ m50) << 24;
        key2.for_ = h31 ^ m51 | (h51 ^ m71) << 8 | (h71 ^ m11 ^ m31) << 16 | (h11 ^ h31 ^ m31 ^ m51) << 24;
        key2.do_ = h32 ^ m52 | (h52 ^ m72) << 8 | (h72 ^ m12 ^ m32) << 16 | (h12 ^ h32 ^ m32 ^ m52) << 24;
        key2.if_ = h33 ^ m53 | (h53 ^ m73) << 8 | (h73 ^ m13 ^ m33) << 16 | (h13 ^ h33 ^ m33 ^ m53) << 24;

        key3.case_ = h40 ^ m00 ^ m20 | (0xff ^ h60 ^ m20 ^ m40) << 8 | (h00 ^ h20 ^ m40 ^ m60) << 16 | (0xff ^ h20 ^ h40 ^ m00 ^ m20 ^ m60) << 24;
        key3.byte_ = 0xff ^ h41 ^ m01 ^ m21 | (h61 ^ m21 ^ m41) << 8 | (0xff ^ h01 ^ h21 ^ m41 ^ m61) << 16 | (h21 ^ h41 ^ m01 ^ m21 ^ m61) << 24;
        key3.try_ = h42 ^ m02 ^ m22 | (0xff ^ h62 ^ m22 ^ m42) << 8 | (0xff ^ h02 ^ h22 ^ m42 ^ m62) << 16 | (h22 ^ h42 ^ m02 ^ m22 ^ m62) << 24;
        key3.new_ = 0xff ^ h43 ^ m03 ^ m23 | (h63 ^ m23 ^ m43) << 8 | (h03 ^ h23 ^ m43 ^ m63) << 16 | (h23 ^ h43 ^ m03 ^ m23 ^ m63) << 24;
        key3.int_ = h50 ^ m10 ^ m30 | (0xff ^ h70 ^ m30 ^ m50) << 8 | (0xff ^ h10 ^ h30 ^ m50 ^ m70) << 16 | (0xff ^ h30 ^ h50 ^ m10 ^ m30 ^ m70) << 24;
        key3.for_ = 0xff ^ h51 ^ m11 ^ m31 | (h71 ^ m31 ^ m51) << 8 | (h11 ^ h31 ^ m51 ^ m71) << 16 | (0xff ^ h31 ^ h51 ^ m11 ^ m31 ^ m71) << 24;
        key3.do_ = h52 ^ m12 ^ m32 | (0xff ^ h72 ^ m32 ^ m52) << 8 | (h12 ^ h32 ^ m52 ^ m72) << 16 | (h32 ^ h52 ^ m12 ^ m32 ^ m72) << 24;
        key3.if_ = 0xff ^ h53 ^ m13 ^ m33 | (h73 ^ m33 ^ m53) << 8 | (0xff ^ h13 ^ h33 ^ m53 ^ m73) << 16 | (0xff ^ h33 ^ h53 ^ m13 ^ m33 ^ m73) << 24;

        key4.case_ = 0xff ^ h60 ^ m40 ^ m60 | (h00 ^ h20 ^ m00 ^ m20 ^ m60) << 8 | (0xff ^ h20 ^ h40 ^ m00 ^ m40) << 16 | (0xff ^ h40 ^ h60 ^ m20 ^ m60) << 24;
        key4.byte_ = h61 ^ m41 ^ m61 | (0xff ^ h01 ^ h21 ^ m01 ^ m21 ^ m61) << 8 | (h21 ^ h41 ^ m01 ^ m41) << 16 | (0xff ^ h41 ^ h61 ^ m21 ^ m61) << 24;
        key4.try_ = 0xff ^ h62 ^ m42 ^ m62 | (0xff ^ h02 ^ h22 ^ m02 ^ m22 ^ m62) << 8 | (h22 ^ h42 ^ m02 ^ m42) << 16 | (0xff ^ h42 ^ h62 ^ m22 ^ m62) << 24;
        key4.new_ = h63 ^ m43 ^ m63 | (h03 ^ h23 ^ m03 ^ m23 ^ m63) << 8 | (h23 ^ h43 ^ m03 ^ m43) << 16 | (0xff ^ h43 ^ h63 ^ m23 ^ m63) << 24;
        key4.int_ = 0xff ^ h70 ^ m50 ^ m70 | (0xff ^ h10 ^ h30 ^ m10 ^ m30 ^ m70) << 8 | (0xff ^ h30 ^ h50 ^ m10 ^ m50) << 16 | (0xff ^ h50 ^ h70 ^ m30 ^ m70) << 24;
        key4.for_ = h71 ^ m51 ^ m71 | (h11 ^ h31 ^ m11 ^ m31 ^ m71) << 8 | (0xff ^ h31 ^ h51 ^ m11 ^ m51) << 16 | (0xff ^ h51 ^ h71 ^ m31 ^ m71) << 24;
        key4.do_ = 0xff ^ h72 ^ m52 ^ m72 | (h12 ^ h32 ^ m12 ^ m32 ^ m72) << 8 | (h32 ^ h52 ^ m12 ^ m52) << 16 | (0xff ^ h52 ^ h72 ^ m32 ^ m72) << 24;
        key4.if_ = h73 ^ m53 ^ m73 | (0xff ^ h13 ^ h33 ^ m13 ^ m33 ^ m73) << 8 | (0xff ^ h33 ^ h53 ^ m13 ^ m53) << 16 | (0xff ^ h53 ^ h73 ^ m33 ^ m73) << 24;
    }


    // Mixes the encrypted words s with m and h into the new h, on 16-bit halves
    private static void mixWords(int h[], int m[], int s[]) {
        // Each word is split into its high half (suffix 1) and its low half (suffix 2), so h02 is
        // bits 0 to 15 of h[0].
        int h0 = h[0];
        int h01 = h0 >>> 16;
        int h02 = h0 & 0xffff;
        int h1 = h[1];
        int h11 = h1 >>> 16;
        int h12 = h1 & 0xffff;
        int h2 = h[2];
        int h21 = h2 >>> 16;
        int h22 = h2 & 0xffff;
        int h3 = h[3];
        int h31 = h3 >>> 16;
        int h32 = h3 & 0xffff;
        int h4 = h[4];
        int h41 = h4 >>> 16;
        int h42 = h4 & 0xffff;
        int h5 = h[5];
        int h51 = h5 >>> 16;
        int h52 = h5 & 0xffff;
        int h6 = h[6];
        int h61 = h6 >>> 16;
        int h62 = h6 & 0xffff;
        int h7 = h[7];
        int h71 = h7 >>> 16;
        int h72 = h7 & 0xffff;
        int m0 = m[0];
        int m01 = m0 >>> 16;
        int m02 = m0 & 0xffff;
        int m1 = m[1];
        int m11 = m1 >>> 16;
        int m12 = m1 & 0xffff;
        int m2 = m[2];
        int m21 = m2 >>> 16;
        int m22 = m2 & 0xffff;
        int m3 = m[3];
        int m31 = m3 >>> 16;
        int m32 = m3 & 0xffff;
        int m4 = m[4];
        int m41 = m4 >>> 16;
        int m42 = m4 & 0xffff;
        int m5 = m[5];
        int m51 = m5 >>> 16;
        int m52 = m5 & 0xffff;
        int m6 = m[6];
        int m61 = m6 >>> 16;
        int m62 = m6 & 0xffff;
        int m7 = m[7];
        int m71 = m7 >>> 16;
        int m72 = m7 & 0xffff;
        int s0 = s[0];
        int s01 = s0 >>> 16;
        int s02 = s0 & 0xffff;
        int s1 = s[1];
        int s11 = s1 >>> 16;
        int s12 = s1 & 0xffff;
        int s2 = s[2];
        int s21 = s2 >>> 16;
        int s22 = s2 & 0xffff;
        int s3 = s[3];
        int s31 = s3 >>> 16;
        int s32 = s3 & 0xffff;
        int s4 = s[4];
        int s41 = s4 >>> 16;
        int s42 = s4 & 0xffff;
        int s5 = s[5];
        int s51 = s5 >>> 16;
        int s52 = s5 & 0xffff;
        int s6 = s[6];
        int s61 = s6 >>> 16;
        int s62 = s6 & 0xffff;
        int s7 = s[7];
        int s71 = s7 >>> 16;
        int s72 = s7 & 0xffff;
        // a00 to a32 are XOR terms shared by several outputs. Each is a XOR of 16-bit halves, so
        // it stays below 0x10000.
        int a00 = m21 ^ h22;
        int a01 = m02 ^ m11 ^ m31 ^ m61 ^ h32 ^ h62 ^ h71;
        int a02 = a00 ^ s71 ^ m52 ^ m62 ^ h41;
        int a03 = s61 ^ m42 ^ h31 ^ h51 ^ h72;
        int a04 = a02 ^ s11 ^ s32 ^ m32 ^ m41 ^ m51 ^ m61 ^ m72 ^ h02 ^ h21 ^ h42 ^ h52 ^ h62 ^ h61 ^ h72;
        int a05 = a03 ^ s01 ^ s21 ^ s32 ^ s41 ^ s62 ^ s72 ^ m01 ^ m22 ^ m51 ^ m72 ^ h01 ^ h11 ^ h52 ^ h61;
        int a06 = a01 ^ s02 ^ s21 ^ s42 ^ s61 ^ m32 ^ m51 ^ m72 ^ h01 ^ h21 ^ h52 ^ h61;
        int a07 = a02 ^ s01 ^ s12 ^ s22 ^ s42 ^ s51 ^ m02 ^ m01 ^ m32 ^ h01 ^ h21 ^ h71;
        int a08 = a01 ^ s12 ^ s72 ^ m12 ^ m22 ^ m42 ^ m72 ^ h11 ^ h31 ^ h61;
        int a09 = a00 ^ s11 ^ s31 ^ s52 ^ s51 ^ m01 ^ m22 ^ m41 ^ m71 ^ h02 ^ h11 ^ h42 ^ h72;
        int a10 = a00 ^ s02 ^ m12 ^ m32 ^ m31 ^ m51 ^ h01 ^ h21 ^ h32 ^ h52;
        int a11 = a03 ^ s31 ^ m41 ^ m61 ^ h12 ^ h42 ^ h62;
        int a12 = m01 ^ m52 ^ h41;
        int a13 = s12 ^ s62 ^ m11 ^ m42 ^ m72 ^ h12 ^ h31 ^ h61;
        int a14 = a12 ^ s41 ^ s72 ^ s71;
        int a15 = s01 ^ s22 ^ m31 ^ m71 ^ h32;
        int a16 = a12 ^ s22 ^ s62;
        int a17 = s01 ^ s41 ^ s52 ^ h02;
        int a18 = s42 ^ m12 ^ m62;
        int a19 = s61 ^ m22 ^ h11;
        int a20 = s52 ^ m02 ^ h71;
        int a21 = s02 ^ s72 ^ h51;
        int a22 = s51 ^ h51 ^ h72;
        int a23 = m41 ^ m71 ^ h42;
        int a24 = m61 ^ h62;
        int a25 = s11 ^ m62;
        int a26 = s51 ^ m11;
        int a27 = s32 ^ h01;
        int a28 = s41 ^ h12;
        int a29 = s31 ^ s62;
        int a30 = m22 ^ h11;
        int a31 = m21 ^ h22;
        int a32 = m42 ^ h31;
        // Every input was read into locals first, so writing h[0] here does not change the later
        // words. Each result is the low half ORed with the high half shifted left by 16, and these
        // cannot overlap because every term fits in 16 bits.
        h[0] = a05 ^ a20 ^ a26 ^ s31 ^ s71 | (a09 ^ a18 ^ a21 ^ a27 ^ s01 ^ s61) << 16;
        h[1] = a07 ^ a24 ^ a28 ^ a29 ^ s72 ^ m71 | (a06 ^ a17 ^ m62 ^ m71) << 16;
        h[2] = a08 ^ a17 ^ a22 ^ s32 | (a09 ^ a13 ^ s71) << 16;
        h[3] = a07 ^ a19 ^ s02 ^ m11 ^ m41 ^ h42 ^ h72 | (a10 ^ a14 ^ a24 ^ a30 ^ s21 ^ h02) << 16;
        h[4] = a10 ^ a13 ^ a25 ^ s32 ^ s52 ^ h51 | (a11 ^ a15 ^ a25 ^ a26 ^ a30 ^ m32 ^ h21) << 16;
        h[5] = a08 ^ a16 ^ a23 ^ a31 ^ s21 ^ s42 ^ m62 | (a04 ^ a19 ^ a28 ^ a32 ^ s21 ^ m02 ^ h01 ^ h71) << 16;
        h[6] = a04 ^ a15 ^ a21 ^ a29 ^ s12 ^ s52 ^ m01 | (a06 ^ a16 ^ a22 ^ a32 ^ s31) << 16;
        h[7] = a05 ^ a18 ^ a23 ^ m31 ^ h02 ^ h32 | (a11 ^ a14 ^ a20 ^ a27 ^ a31 ^ s12) << 16;
    }


    public final byte[] doFinal() {
        if (!initialized)
            throw new IllegalStateException("digest was not initialized");
        // transformed is cleared so that only word 0, the bits still buffered, is added to the
        // length sum; with 10 bytes pending it adds 80.
        System.arraycopy(zeroBlock, 0, transformed, 0, 8);
        transformed[0] = bitCount;
        addInto(stateB, transformed);
        // When the message length is a multiple of 32 bytes, block still holds the last full block
        // with bitCount 256, and that block is summed and hashed here.
        addInto(stateA, block);
        // The last block goes in first, then the length sum, then the block sum, so both totals
        // enter the hash after all the data.
        round(hash, block);
        round(hash, stateB);
        round(hash, stateA);
        byte out[] = new byte[32];
        int i = 0;
        // Output bytes run in reverse of the little-endian words. i=0 writes the low byte of
        // hash[0] to out[31]. i=248 shifts hash[7] by 248, which Java reduces to 24, putting its
        // top byte in out[0].
        for (int counter = 31; i < 256; i += 8) {
            out[counter] = (byte) (hash[i >>> 5] >>> i);
            counter--;
        }

        // Resetting after output lets the same instance hash a new message from the same sync
        // without calling init again.
        reset();
        return out;
    }


    // 256-bit addition of b into a, modulo 2^256
    private static void addInto(int a[], int b[]) {
        // tmp carries each word's overflow past bit 31 into the next word. For example,
        // a[0]=0xFFFFFFFF plus b[0]=1 gives tmp 0x100000000, so a[0] becomes 0 and 1 is added into
        // a[1]; a carry out of a[7] is dropped.
        long tmp = 0L;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xffffffffL makes both words count as unsigned values before they are
            // added.
            tmp = (tmp >>> 32) + (a[i] & 0xffffffffL) + (b[i] & 0xffffffffL);
            a[i] = (int) tmp;
        }

    }
}
