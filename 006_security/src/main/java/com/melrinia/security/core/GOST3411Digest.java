/*
 * Computes a 256-bit message digest from a byte stream, compressing 256-bit blocks with a block
 * cipher that uses the substitution tables given to the constructor. init loads a 32-byte starting
 * value and clears the running state. update packs bytes into a little-endian block and compresses
 * each full block into hashValue, adding the block to a running checksum and adding 256 to a bit
 * counter. doFinal folds in the last partial block, the bit count and the checksum with three more
 * compressions, writes 32 bytes and resets. init must come before update and doFinal, and all
 * scratch arrays and keys are instance fields, so one instance serves one computation at a time.
 */
package com.melrinia.security.core;

/**
 * <dl>
 * <dt>Purpose:
 * <dd>GOST3411 Digest implementation
 * <dt>Description:
 * <dd>for updating digest use {@link #update} method and then retrieve hash value using {@link #doFinal()} or
 * {@link #doFinal(byte[], int)}. Call {@link #init} to reset digest.
 * </dl>
 */
public final class GOST3411Digest implements Digest {

    /**
     * length of digest in bytes
     */
    public static final int DIGEST_LENGTH = 32;
    /**
     * length of digest block in bytes
     */
    public static final int BLOCK_LENGTH = 32;

    /**
     * Eight little-endian 32-bit words encoding the 256-bit number 256; it is added to blockSum
     * once per full block, so blockSum counts message bits.
     */
    private static final int[] blockBits = {256, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eight zero words used only as an arraycopy source for clearing arrays; nothing in this class
     * writes to it.
     */
    private static final int[] zeros = new int[8];

    //substitution block
    private int[][] sBox;
    // IV // sync message
    private int[] sync = new int[8];
    // input block, unfilled block is filled with zeros
    // if block is filled, it is encrypted to hashValue
    private int[] block = new int[8];
    // number of bits in current not yet compressed block
    private int bitsInBlock;
    // current hash value
    private int[] hashValue = new int[8];
    // temporary buffer for encrypted words and the final length block
    private int[] temp = new int[8];
    // holds a 64-bit block as two words
    private WordPair halves = new WordPair();
    // control sum
    private int[] checksum = new int[8];
    // total length of compressed blocks in bits
    private int[] blockSum = new int[8];

    /**
     * block keys for generating hashValue
     */
    private GOST28147SecretKey firstKey = new GOST28147SecretKey();
    /**
     * block keys for generating hashValue
     */
    private GOST28147SecretKey secondKey = new GOST28147SecretKey();
    /**
     * block keys for generating hashValue
     */
    private GOST28147SecretKey thirdKey = new GOST28147SecretKey();
    /**
     * block keys for generating hashValue
     */
    private GOST28147SecretKey fourthKey = new GOST28147SecretKey();

    // whether init was called
    private boolean initialized = false;

    /**
     * Keeps the substitution tables for every encryption in compress; the digest stays unusable
     * until init is called.
     */
    public GOST3411Digest(GOST28147CipherParams params) {
        sBox = params.getTables();
    }

    /**
     * A null _sync fails on the length check with NullPointerException, and any length other than
     * 32 throws IllegalArgumentException before any state is touched.
     */
    public final void init(byte[] _sync) {
        //sync can be arbitrary
        if (_sync.length != 32) {
            throw new IllegalArgumentException("sync must be 32 byte long");
        }

        // Reads four bytes per word through Utils.byte2int at offsets 0, 4, ..., 28, filling
        // sync[0..7].
        for (int i = 0; i < 32; i += 4) {
            sync[i >>> 2] = Utils.byte2int(_sync, i);
        }
        // reset copies sync into hashValue, so a new starting value takes effect only through this
        // call; the flag is set after the length check, so a rejected sync leaves the flag and
        // state as they were.
        reset();
        initialized = true;
    }

    /**
     * Clears every running value and copies sync into hashValue; initialized is left unchanged, so
     * after doFinal calls this, the same instance can hash another message with the same starting
     * value without calling init again.
     */
    private void reset() {
        bitsInBlock = 0;
        System.arraycopy(zeros, 0, block, 0, 8);
        System.arraycopy(zeros, 0, checksum, 0, 8);
        System.arraycopy(zeros, 0, blockSum, 0, 8);
        System.arraycopy(zeros, 0, temp, 0, 8);
        firstKey.clear();
        secondKey.clear();
        thirdKey.clear();
        fourthKey.clear();
        System.arraycopy(sync, 0, hashValue, 0, 8);
    }

    public final void update(byte[] srcBuf, int srcOff, int srcLen) {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        // A full block is compressed only when the next byte arrives, not as soon as it fills, so
        // a final full block stays in block for doFinal. Example: a 32-byte message ends here with
        // bitsInBlock 256 and no compression, and doFinal compresses it. A srcLen of zero or less
        // leaves the state unchanged.
        for (int i = 0; i < srcLen; ++i) {
            if (bitsInBlock == 256) {
                compress(hashValue, block);
                addWithCarry(blockSum, blockBits);
                addWithCarry(checksum, block);
                // Clearing is needed because bytes are ORed into block; stale bits would otherwise
                // mix into the next block.
                System.arraycopy(zeros, 0, block, 0, 8);
                bitsInBlock = 0;
            }
            // Packs bytes little-endian: the target word is bitsInBlock / 32 and the shift is
            // bitsInBlock mod 32. Example: with bitsInBlock 40 the byte lands in block[1], bits
            // 8..15.
            block[bitsInBlock >>> 5] |= (srcBuf[srcOff++] & 0xff) << (bitsInBlock & 31);
            bitsInBlock += 8;
        }
    }

    /**
     * Compresses next 256 bits of message
     *
     * @param hashV   current hash value (256 bits), updated in place
     * @param message message to compress (256 bits)
     */
    private void compress(int hashV[], int message[]) {
        // Names follow wXYbZ for byte Z of hashV[2*Y+X] and hXYbZ likewise for message, so X picks
        // the even or odd word and Y the 64-bit pair; >>> 24 leaves no sign bits, so every byte is
        // 0..255. All of hashV and message is read into locals here, before hashV is overwritten
        // at the end.
        int sw0 = hashV[0];
        int w00b1 = sw0 >>> 8 & 255;
        int w00b2 = sw0 >>> 16 & 255;
        int w00b3 = sw0 >>> 24;
        int w00b0 = sw0 & 255;
        int sw1 = hashV[1];
        int w10b1 = sw1 >>> 8 & 255;
        int w10b2 = sw1 >>> 16 & 255;
        int w10b3 = sw1 >>> 24;
        int w10b0 = sw1 & 255;
        int sw2 = hashV[2];
        int w01b1 = sw2 >>> 8 & 255;
        int w01b2 = sw2 >>> 16 & 255;
        int w01b3 = sw2 >>> 24;
        int w01b0 = sw2 & 255;
        int sw3 = hashV[3];
        int w11b1 = sw3 >>> 8 & 255;
        int w11b2 = sw3 >>> 16 & 255;
        int w11b3 = sw3 >>> 24;
        int w11b0 = sw3 & 255;
        int sw4 = hashV[4];
        int w02b1 = sw4 >>> 8 & 255;
        int w02b2 = sw4 >>> 16 & 255;
        int w02b3 = sw4 >>> 24;
        int w02b0 = sw4 & 255;
        int sw5 = hashV[5];
        int w12b1 = sw5 >>> 8 & 255;
        int w12b2 = sw5 >>> 16 & 255;
        int w12b3 = sw5 >>> 24;
        int w12b0 = sw5 & 255;
        int sw6 = hashV[6];
        int w03b1 = sw6 >>> 8 & 255;
        int w03b2 = sw6 >>> 16 & 255;
        int w03b3 = sw6 >>> 24;
        int w03b0 = sw6 & 255;
        int sw7 = hashV[7];
        int w13b1 = sw7 >>> 8 & 255;
        int w13b2 = sw7 >>> 16 & 255;
        int w13b3 = sw7 >>> 24;
        int w13b0 = sw7 & 255;

        int sh0 = message[0];
        int h00b1 = sh0 >>> 8 & 255;
        int h00b2 = sh0 >>> 16 & 255;
        int h00b3 = sh0 >>> 24;
        int h00b0 = sh0 & 255;
        sh0 = message[1];
        int h10b1 = sh0 >>> 8 & 255;
        int h10b2 = sh0 >>> 16 & 255;
        int h10b3 = sh0 >>> 24;
        int h10b0 = sh0 & 255;
        sh0 = message[2];
        int h01b1 = sh0 >>> 8 & 255;
        int h01b2 = sh0 >>> 16 & 255;
        int h01b3 = sh0 >>> 24;
        int h01b0 = sh0 & 255;
        sh0 = message[3];
        int h11b1 = sh0 >>> 8 & 255;
        int h11b2 = sh0 >>> 16 & 255;
        int h11b3 = sh0 >>> 24;
        int h11b0 = sh0 & 255;
        sh0 = message[4];
        int h02b1 = sh0 >>> 8 & 255;
        int h02b2 = sh0 >>> 16 & 255;
        int h02b3 = sh0 >>> 24;
        int h02b0 = sh0 & 255;
        sh0 = message[5];
        int h12b1 = sh0 >>> 8 & 255;
        int h12b2 = sh0 >>> 16 & 255;
        int h12b3 = sh0 >>> 24;
        int h12b0 = sh0 & 255;
        sh0 = message[6];
        int h03b1 = sh0 >>> 8 & 255;
        int h03b2 = sh0 >>> 16 & 255;
        int h03b3 = sh0 >>> 24;
        int h03b0 = sh0 & 255;
        sh0 = message[7];
        int h13b1 = sh0 >>> 8 & 255;
        int h13b2 = sh0 >>> 16 & 255;
        int h13b3 = sh0 >>> 24;
        int h13b0 = sh0 & 255;

        // key generation for the four block encryptions
        firstKey.setKeyWord0(w00b0 ^ h00b0
				| (w01b0 ^ h01b0) << 8
				| (w02b0 ^ h02b0) << 16
				| (w03b0 ^ h03b0) << 24);
        // Each key byte is an XOR of values below 256, so the OR of shifted bytes never overlaps;
        // << binds tighter than ^, and ^ tighter than |. Key words 0..3 take bytes 0..3 from the
        // even words of pairs 0..3, and words 4..7 take the same bytes from the odd words; this
        // first key XORs hash and message bytes position by position.
        firstKey.setKeyWord1(w00b1 ^ h00b1
				| (w01b1 ^ h01b1) << 8
				| (w02b1 ^ h02b1) << 16
				| (w03b1 ^ h03b1) << 24);
        firstKey.setKeyWord2(w00b2 ^ h00b2
				| (w01b2 ^ h01b2) << 8
				| (w02b2 ^ h02b2) << 16
				| (w03b2 ^ h03b2) << 24);
        firstKey.setKeyWord3(w00b3 ^ h00b3
				| (w01b3 ^ h01b3) << 8
				| (w02b3 ^ h02b3) << 16
				| (w03b3 ^ h03b3) << 24);
        firstKey.setKeyWord4(w10b0 ^ h10b0
				| (w11b0 ^ h11b0) << 8
				| (w12b0 ^ h12b0) << 16
				| (w13b0 ^ h13b0) << 24);
        firstKey.setKeyWord5(w10b1 ^ h10b1
				| (w11b1 ^ h11b1) << 8
				| (w12b1 ^ h12b1) << 16
				| (w13b1 ^ h13b1) << 24);
        firstKey.setKeyWord6(w10b2 ^ h10b2
				| (w11b2 ^ h11b2) << 8
				| (w12b2 ^ h12b2) << 16
				| (w13b2 ^ h13b2) << 24);
        firstKey.setKeyWord7(w10b3 ^ h10b3
				| (w11b3 ^ h11b3) << 8
				| (w12b3 ^ h12b3) << 16
				| (w13b3 ^ h13b3) << 24);
        // The second key uses the same byte gather, but its low two bytes pair hash pair Y+1 with
        // message pair Y+2, and its upper bytes XOR several pairs, so each key mixes a different
        // combination of the two inputs.
        secondKey.setKeyWord0(w01b0 ^ h02b0
				| (w02b0 ^ h03b0) << 8
				| (w03b0 ^ h00b0 ^ h01b0) << 16
				| (w00b0 ^ w01b0 ^ h01b0 ^ h02b0) << 24);
        secondKey.setKeyWord1(w01b1 ^ h02b1
				| (w02b1 ^ h03b1) << 8
				| (w03b1 ^ h00b1 ^ h01b1) << 16
				| (w00b1 ^ w01b1 ^ h01b1 ^ h02b1) << 24);
        secondKey.setKeyWord2(w01b2 ^ h02b2
				| (w02b2 ^ h03b2) << 8
				| (w03b2 ^ h00b2 ^ h01b2) << 16
				| (w00b2 ^ w01b2 ^ h01b2 ^ h02b2) << 24);
        secondKey.setKeyWord3(w01b3 ^ h02b3
				| (w02b3 ^ h03b3) << 8
				| (w03b3 ^ h00b3 ^ h01b3) << 16
				| (w00b3 ^ w01b3 ^ h01b3 ^ h02b3) << 24);
        secondKey.setKeyWord4(w11b0 ^ h12b0
				| (w12b0 ^ h13b0) << 8
				| (w13b0 ^ h10b0 ^ h11b0) << 16
				| (w10b0 ^ w11b0 ^ h11b0 ^ h12b0) << 24);
        secondKey.setKeyWord5(w11b1 ^ h12b1
				| (w12b1 ^ h13b1) << 8
				| (w13b1 ^ h10b1 ^ h11b1) << 16
				| (w10b1 ^ w11b1 ^ h11b1 ^ h12b1) << 24);
        secondKey.setKeyWord6(w11b2 ^ h12b2
				| (w12b2 ^ h13b2) << 8
				| (w13b2 ^ h10b2 ^ h11b2) << 16
				| (w10b2 ^ w11b2 ^ h11b2 ^ h12b2) << 24);
        secondKey.setKeyWord7(w11b3 ^ h12b3
				| (w12b3 ^ h13b3) << 8
				| (w13b3 ^ h10b3 ^ h11b3) << 16
				| (w10b3 ^ w11b3 ^ h11b3 ^ h12b3) << 24);
        // In the third and fourth keys, some bytes are also XORed with 255, which flips all their
        // bits; which bytes are flipped differs from word to word, and every term must be kept
        // exactly as written or every digest changes.
        thirdKey.setKeyWord0(w02b0 ^ h00b0 ^ h01b0
				| (255 ^ w03b0 ^ h01b0 ^ h02b0) << 8
				| (w00b0 ^ w01b0 ^ h02b0 ^ h03b0) << 16
				| (255 ^ w01b0 ^ w02b0 ^ h00b0 ^ h01b0 ^ h03b0) << 24);
        thirdKey.setKeyWord1(255 ^ w02b1 ^ h00b1 ^ h01b1
				| (w03b1 ^ h01b1 ^ h02b1) << 8
				| (255 ^ w00b1 ^ w01b1 ^ h02b1 ^ h03b1) << 16
				| (w01b1 ^ w02b1 ^ h00b1 ^ h01b1 ^ h03b1) << 24);
        thirdKey.setKeyWord2(w02b2 ^ h00b2 ^ h01b2
				| (255 ^ w03b2 ^ h01b2 ^ h02b2) << 8
				| (255 ^ w00b2 ^ w01b2 ^ h02b2 ^ h03b2) << 16
				| (w01b2 ^ w02b2 ^ h00b2 ^ h01b2 ^ h03b2) << 24);
        thirdKey.setKeyWord3(255 ^ w02b3 ^ h00b3 ^ h01b3
				| (w03b3 ^ h01b3 ^ h02b3) << 8
				| (w00b3 ^ w01b3 ^ h02b3 ^ h03b3) << 16
				| (w01b3 ^ w02b3 ^ h00b3 ^ h01b3 ^ h03b3) << 24);
        thirdKey.setKeyWord4(w12b0 ^ h10b0 ^ h11b0
				| (255 ^ w13b0 ^ h11b0 ^ h12b0) << 8
				| (255 ^ w10b0 ^ w11b0 ^ h12b0 ^ h13b0) << 16
				| (255 ^ w11b0 ^ w12b0 ^ h10b0 ^ h11b0 ^ h13b0) << 24);
        thirdKey.setKeyWord5(255 ^ w12b1 ^ h10b1 ^ h11b1
				| (w13b1 ^ h11b1 ^ h12b1) << 8
				| (w10b1 ^ w11b1 ^ h12b1 ^ h13b1) << 16
				| (255 ^ w11b1 ^ w12b1 ^ h10b1 ^ h11b1 ^ h13b1) << 24);
        thirdKey.setKeyWord6(w12b2 ^ h10b2 ^ h11b2
				| (255 ^ w13b2 ^ h11b2 ^ h12b2) << 8
				| (w10b2 ^ w11b2 ^ h12b2 ^ h13b2) << 16
				| (w11b2 ^ w12b2 ^ h10b2 ^ h11b2 ^ h13b2) << 24);
        thirdKey.setKeyWord7(255 ^ w12b3 ^ h10b3 ^ h11b3
				| (w13b3 ^ h11b3 ^ h12b3) << 8
				| (255 ^ w10b3 ^ w11b3 ^ h12b3 ^ h13b3) << 16
				| (255 ^ w11b3 ^ w12b3 ^ h10b3 ^ h11b3 ^ h13b3) << 24);
        fourthKey.setKeyWord0(255 ^ w03b0 ^ h02b0 ^ h03b0
				| (w00b0 ^ w01b0 ^ h00b0 ^ h01b0 ^ h03b0) << 8
				| (255 ^ w01b0 ^ w02b0 ^ h00b0 ^ h02b0) << 16
				| (255 ^ w02b0 ^ w03b0 ^ h01b0 ^ h03b0) << 24);
        fourthKey.setKeyWord1(w03b1 ^ h02b1 ^ h03b1
				| (255 ^ w00b1 ^ w01b1 ^ h00b1 ^ h01b1 ^ h03b1) << 8
				| (w01b1 ^ w02b1 ^ h00b1 ^ h02b1) << 16
				| (255 ^ w02b1 ^ w03b1 ^ h01b1 ^ h03b1) << 24);
        fourthKey.setKeyWord2(255 ^ w03b2 ^ h02b2 ^ h03b2
				| (255 ^ w00b2 ^ w01b2 ^ h00b2 ^ h01b2 ^ h03b2) << 8
				| (w01b2 ^ w02b2 ^ h00b2 ^ h02b2) << 16
				| (255 ^ w02b2 ^ w03b2 ^ h01b2 ^ h03b2) << 24);
        fourthKey.setKeyWord3(w03b3 ^ h02b3 ^ h03b3
				| (w00b3 ^ w01b3 ^ h00b3 ^ h01b3 ^ h03b3) << 8
				| (w01b3 ^ w02b3 ^ h00b3 ^ h02b3) << 16
				| (255 ^ w02b3 ^ w03b3 ^ h01b3 ^ h03b3) << 24);
        fourthKey.setKeyWord4(255 ^ w13b0 ^ h12b0 ^ h13b0
				| (255 ^ w10b0 ^ w11b0 ^ h10b0 ^ h11b0 ^ h13b0) << 8
				| (255 ^ w11b0 ^ w12b0 ^ h10b0 ^ h12b0) << 16
				| (255 ^ w12b0 ^ w13b0 ^ h11b0 ^ h13b0) << 24);
        fourthKey.setKeyWord5(w13b1 ^ h12b1 ^ h13b1
				| (w10b1 ^ w11b1 ^ h10b1 ^ h11b1 ^ h13b1) << 8
				| (255 ^ w11b1 ^ w12b1 ^ h10b1 ^ h12b1) << 16
				| (255 ^ w12b1 ^ w13b1 ^ h11b1 ^ h13b1) << 24);
        fourthKey.setKeyWord6(255 ^ w13b2 ^ h12b2 ^ h13b2
				| (w10b2 ^ w11b2 ^ h10b2 ^ h11b2 ^ h13b2) << 8
				| (w11b2 ^ w12b2 ^ h10b2 ^ h12b2) << 16
				| (255 ^ w12b2 ^ w13b2 ^ h11b2 ^ h13b2) << 24);
        fourthKey.setKeyWord7(w13b3 ^ h12b3 ^ h13b3
				| (255 ^ w10b3 ^ w11b3 ^ h10b3 ^ h11b3 ^ h13b3) << 8
				| (255 ^ w11b3 ^ w12b3 ^ h10b3 ^ h12b3) << 16
				| (255 ^ w12b3 ^ w13b3 ^ h11b3 ^ h13b3) << 24);

        // encrypt the hash value words with the generated keys
        halves.setWord0(hashV[0]);
        // Each 64-bit pair of the old hash value, hashV[2k] and hashV[2k+1], is encrypted in place
        // in halves under key k+1, and the result is stored in temp[2k..2k+1].
        halves.setWord1(hashV[1]);
        firstKey.encryptBlock(sBox, halves, halves, false);
		temp[0] = halves.getWord0();
		temp[1] = halves.getWord1();
        halves.setWord0(hashV[2]);
        halves.setWord1(hashV[3]);
        secondKey.encryptBlock(sBox, halves, halves, false);
		temp[2] = halves.getWord0();
		temp[3] = halves.getWord1();
        halves.setWord0(hashV[4]);
        halves.setWord1(hashV[5]);
        thirdKey.encryptBlock(sBox, halves, halves, false);
		temp[4] = halves.getWord0();
		temp[5] = halves.getWord1();
        halves.setWord0(hashV[6]);
        halves.setWord1(hashV[7]);
        fourthKey.encryptBlock(sBox, halves, halves, false);
		temp[6] = halves.getWord0();
		temp[7] = halves.getWord1();

        // split previous hash value, message and encrypted words into 16-bit halves
        sh0 = hashV[0];
        // From here on, every input is handled as 16-bit halves, h for bits 16..31 and l for bits
        // 0..15, so every x value below stays under 65536.
        int s0h = sh0 >>> 16;
        int s0l = sh0 & 65535;
        sh0 = hashV[1];
        int s1h = sh0 >>> 16;
        int s1l = sh0 & 65535;
        sh0 = hashV[2];
        int s2h = sh0 >>> 16;
        int s2l = sh0 & 65535;
        sh0 = hashV[3];
        int s3h = sh0 >>> 16;
        int s3l = sh0 & 65535;
        sh0 = hashV[4];
        int s4h = sh0 >>> 16;
        int s4l = sh0 & 65535;
        sh0 = hashV[5];
        int s5h = sh0 >>> 16;
        int s5l = sh0 & 65535;
        sh0 = hashV[6];
        int s6h = sh0 >>> 16;
        int s6l = sh0 & 65535;
        sh0 = hashV[7];
        int s7h = sh0 >>> 16;
        int s7l = sh0 & 65535;
        sh0 = message[0];
        int m0h = sh0 >>> 16;
        int m0l = sh0 & 65535;
        sh0 = message[1];
        int m1h = sh0 >>> 16;
        int m1l = sh0 & 65535;
        sh0 = message[2];
        int m2h = sh0 >>> 16;
        int m2l = sh0 & 65535;
        sh0 = message[3];
        int m3h = sh0 >>> 16;
        int m3l = sh0 & 65535;
        sh0 = message[4];
        int m4h = sh0 >>> 16;
        int m4l = sh0 & 65535;
        sh0 = message[5];
        int m5h = sh0 >>> 16;
        int m5l = sh0 & 65535;
        sh0 = message[6];
        int m6h = sh0 >>> 16;
        int m6l = sh0 & 65535;
        sh0 = message[7];
        int m7h = sh0 >>> 16;
        int m7l = sh0 & 65535;
        sh0 = temp[0];
        int t0h = sh0 >>> 16;
        int t0l = sh0 & 65535;
        sh0 = temp[1];
        int t1h = sh0 >>> 16;
        int t1l = sh0 & 65535;
        sh0 = temp[2];
        int t2h = sh0 >>> 16;
        int t2l = sh0 & 65535;
        sh0 = temp[3];
        int t3h = sh0 >>> 16;
        int t3l = sh0 & 65535;
        sh0 = temp[4];
        int t4h = sh0 >>> 16;
        int t4l = sh0 & 65535;
        sh0 = temp[5];
        int t5h = sh0 >>> 16;
        int t5l = sh0 & 65535;
        sh0 = temp[6];
        int t6h = sh0 >>> 16;
        int t6l = sh0 & 65535;
        sh0 = temp[7];
        int t7h = sh0 >>> 16;
        int t7l = sh0 & 65535;

        // mixing transformation of encrypted words, message and previous hash value
        int x0 = m2h ^ s2l;
        // x0..x31 are shared XOR subterms of the 16-bit mixing of temp, message and the old hash
        // value; later ones build on earlier ones (x2 uses x0, x4 uses x2), and many feed more
        // than one output half.
        int x1 = m0l ^ m1h ^ m3h ^ m6h ^ s3l ^ s6l ^ s7h;
        int x2 = x0 ^ t7h ^ m5l ^ m6l ^ s4h;
        int x3 = t6h ^ m4l ^ s3h ^ s5h ^ s7l;
        int x4 = x2 ^ t1h ^ t3l ^ m3l ^ m4h ^ m5h ^ m6h ^ m7l ^ s0l ^ s2h ^ s4l ^ s5l ^ s6l ^ s6h ^ s7l;
        int x5 = x3 ^ t0h ^ t2h ^ t3l ^ t4h ^ t6l ^ t7l ^ m0h ^ m2l ^ m5h ^ m7l ^ s0h ^ s1h ^ s5l ^ s6h;
        int x6 = x1 ^ t0l ^ t2h ^ t4l ^ t6h ^ m3l ^ m5h ^ m7l ^ s0h ^ s2h ^ s5l ^ s6h;
        int x7 = x2 ^ t0h ^ t1l ^ t2l ^ t4l ^ t5h ^ m0l ^ m0h ^ m3l ^ s0h ^ s2h ^ s7h;
        int x8 = x1 ^ t1l ^ t7l ^ m1l ^ m2l ^ m4l ^ m7l ^ s1h ^ s3h ^ s6h;
        int x9 = x0 ^ t1h ^ t3h ^ t5l ^ t5h ^ m0h ^ m2l ^ m4h ^ m7h ^ s0l ^ s1h ^ s4l ^ s7l;
        int x10 = x0 ^ t0l ^ m1l ^ m3l ^ m3h ^ m5h ^ s0h ^ s2h ^ s3l ^ s5l;
        int x11 = x3 ^ t3h ^ m4h ^ m6h ^ s1l ^ s4l ^ s6l;
        int x12 = m0h ^ m5l ^ s4h;
        int x13 = t1l ^ t6l ^ m1h ^ m4l ^ m7l ^ s1l ^ s3h ^ s6h;
        int x14 = x12 ^ t4h ^ t7l ^ t7h;
        int x15 = t0h ^ t2l ^ m3h ^ m7h ^ s3l;
        int x16 = x12 ^ t2l ^ t6l;
        int x17 = t0h ^ t4h ^ t5l ^ s0l;
        int x18 = t4l ^ m1l ^ m6l;
        int x19 = t6h ^ m2l ^ s1h;
        int x20 = t5l ^ m0l ^ s7h;
        int x21 = t0l ^ t7l ^ s5h;
        int x22 = t5h ^ s5h ^ s7l;
        int x23 = m4h ^ m7h ^ s4l;
        int x24 = m6h ^ s6l;
        int x25 = t1h ^ m6l;
        int x26 = t5h ^ m1h;
        int x27 = t3l ^ s0h;
        int x28 = t4h ^ s1l;
        int x29 = t3h ^ t6l;
        int x30 = m2l ^ s1h;
        int x31 = m4l ^ s3h;
        // Each output word is the low half ORed with the high half shifted by 16; both halves are
        // below 65536, so they never overlap. hashV is written only here, after every read of its
        // old value.
        hashV[0] = x5 ^ x20 ^ x26 ^ t3h ^ t7h | (x9 ^ x18 ^ x21 ^ x27 ^ t0h ^ t6h) << 16;
        hashV[1] = x7 ^ x24 ^ x28 ^ x29 ^ t7l ^ m7h | (x6 ^ x17 ^ m6l ^ m7h) << 16;
        hashV[2] = x8 ^ x17 ^ x22 ^ t3l | (x9 ^ x13 ^ t7h) << 16;
        hashV[3] = x7 ^ x19 ^ t0l ^ m1h ^ m4h ^ s4l ^ s7l
                | (x10 ^ x14 ^ x24 ^ x30 ^ t2h ^ s0l) << 16;
        hashV[4] = x10 ^ x13 ^ x25 ^ t3l ^ t5l ^ s5h
                | (x11 ^ x15 ^ x25 ^ x26 ^ x30 ^ m3l ^ s2h) << 16;
        hashV[5] = x8 ^ x16 ^ x23 ^ x0 ^ t2h ^ t4l ^ m6l
                | (x4 ^ x19 ^ x28 ^ x31 ^ t2h ^ m0l ^ s0h ^ s7h) << 16;
        hashV[6] = x4 ^ x15 ^ x21 ^ x29 ^ t1l ^ t5l ^ m0h
                | (x6 ^ x16 ^ x22 ^ x31 ^ t3h) << 16;
        hashV[7] = x5 ^ x18 ^ x23 ^ m3h ^ s0l ^ s3l | (x11 ^ x14 ^ x20 ^ x27 ^ x0 ^ t1l) << 16;
    }

    /**
     * Allocates a 32-byte array and delegates. Because the state is reset afterwards, a second
     * call with no update in between returns the digest of an empty message under the same
     * starting value.
     */
    public final byte[] doFinal() {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        byte[] result = new byte[DIGEST_LENGTH];
        doFinal(result, 0);
        return result;
    }

    /**
     * Writes the digest into out[outOff..outOff+31] and resets; fewer than 32 bytes from outOff
     * throws IllegalArgumentException before any state changes.
     */
    public final void doFinal(byte[] out, int outOff) {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        if (out.length < outOff + DIGEST_LENGTH) {
            throw new IllegalArgumentException("invalid mode specified");
        }
        // temp becomes the 256-bit number bitsInBlock and is added to blockSum, so blockSum holds
        // the total message length in bits. Example: a 40-byte message gives 256 from update plus
        // 64 here, for 320. Reusing temp is fine because compress overwrites it only afterwards.
        System.arraycopy(zeros, 0, temp, 0, 8);
        temp[0] = bitsInBlock;
        addWithCarry(blockSum, temp);
        // The last block, zero beyond bitsInBlock, is added to the checksum and compressed even
        // when bitsInBlock is 0.
        addWithCarry(checksum, block);
        compress(hashValue, block);
        // The bit length is compressed, then the checksum; swapping this order changes every
        // digest.
        compress(hashValue, blockSum);
        compress(hashValue, checksum);
        // Writes the 256-bit hash value in reverse byte order: out[outOff+31] gets the low byte of
        // hashValue[0], and out[outOff] gets bits 24..31 of hashValue[7], since for i 248 the int
        // shift uses 248 mod 32 = 24.
        for (int i = 0, j = 31; i < 256; i += 8, --j) {
            out[j + outOff] = (byte) (hashValue[i >>> 5] >>> i);
        }
        // Clears the state so the instance is ready for a new message with the same starting
        // value.
        reset();
    }

    /**
     * Adds two 256-bit little-endian numbers modulo 2^256, writing the sum into dest.
     */
    private static void addWithCarry(int[] dest, int[] srcBuf) {
        long carry = 0;
        for (int i = 0; i < 8; ++i) {
            // The long holds up to a 33-bit sum; its upper part is the carry into the next word,
            // and its low 32 bits are stored. Example: dest[0] 0xFFFFFFFF plus srcBuf[0] 1 gives
            // 0x100000000, which stores 0 and carries 1 into word 1; a carry out of word 7 is
            // dropped.
            carry = (carry >>> 32) + (((long) (dest[i])) & 4294967295L) + ((long) (srcBuf[i]) & 4294967295L);
            dest[i] = (int) (carry);
        }
    }

    /**
     * Uses 32 zero bytes as the sync.
     */
    public final void init() {
        init(new byte[32]);
    }

    /**
     * Digest and block sizes are both 32 bytes, that is, 256 bits.
     */
    public final int getDigestSize() {
        return DIGEST_LENGTH;
    }

    public final int getBlockSize() {
        return BLOCK_LENGTH;
    }
}
