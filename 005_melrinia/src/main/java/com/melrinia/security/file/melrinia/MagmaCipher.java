/*
 * Packs bytes into big-endian 32-bit word pairs, runs each pair through the rounds with key words
 * chosen by a fixed index order, and serialises the words back to big-endian bytes. setKey must be
 * called before transform, because transform reads the keyWords and keyIndexes that setKey sets.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.cipher.SBox;

/**
 * Runs the 32 Feistel rounds of a 64-bit block cipher over 32-bit words, using the S-box tables of
 * the default SBox instance.
 */
final class MagmaCipher {

    private final byte[][] sBoxes;
    private final byte[] roundKeyOrder;
    private final int[] workBlock;
    private int[] keyWords;
    private byte[] keyIndexes;

    public MagmaCipher(GostKeyStore gost) {
        sBoxes = SBox.sboxSetA.copyTable();
        // Key word index for each round: 7 down to 0, then 0 up to 7 three times. A 32-byte key
        // supplies the eight words these indexes need.
        roundKeyOrder = new byte[]{7,6,5,4,3,2,1,0,0,1,2,3,4,5,6,7,0,1,2,3,4,5,6,7,0,1,2,3,4,5,6,7};
        workBlock = new int[2];
    }

    public final void setKey(byte[] key) {
        keyWords = toWords(key, 0, key.length);
        keyIndexes = roundKeyOrder;
    }

    public final byte[] transform(byte[] inputBuffer, int offset, int inputBytes) {
        int[] blocks = toWords(inputBuffer, 0, inputBytes);
        int blockCount = blocks.length >>> 1,
            cursor = 0;

        while (cursor < blockCount) {
            // The first word of each pair is the left half and the second is the right half.
            int rightHalf = blocks[(cursor << 1) + 1],
                leftHalf = blocks[cursor << 1],
                base = 0;
            cursor++;
            int keyCount = keyIndexes.length;

            // Feistel rounds: add the round key, substitute through the S-boxes, rotate left by 11
            for (int round = 0; round < keyCount; round++) {
                int spoil = leftHalf;
                leftHalf = rightHalf;
                // The sum wraps modulo 2^32 through int overflow. Nibble k of it is looked up in
                // S-box row k. base keeps the substituted word, so base << 11 | base >>> 21 is a
                // full 32-bit rotation before the XOR with the old left half.
                int state = rightHalf + keyWords[keyIndexes[round]];

                rightHalf = ((base = sBoxes[0][state & 0xf]
                    | (sBoxes[1][(state & 0xf0) >>> 4] << 4)
                    | (sBoxes[2][(state & 0xf00) >>> 8] << 8)
                    | (sBoxes[3][(state & 0xf000) >>> 12] << 12)
                    | (sBoxes[4][(state & 0xf0000) >>> 16] << 16)
                    | (sBoxes[5][(state & 0xf00000) >>> 20] << 20)
                    | (sBoxes[6][(state & 0xf000000) >>> 24] << 24)
                    | (sBoxes[7][(state & 0xf0000000) >>> 28] << 28)
                ) << 11 | base >>> 21) ^ spoil;
            }

            // The halves are written back with the right half first, which undoes the exchange
            // made by the last round.
            workBlock[0] = rightHalf;
            workBlock[1] = leftHalf;
            blocks[cursor - 1 << 1] = this.workBlock[0];
            blocks[(cursor - 1 << 1) + 1] = this.workBlock[1];
        }

        int wordCount = blocks.length,
            idx = 0,
            deadIdx = 0;
        byte[] decoded = new byte[wordCount << 2];

        // big-endian serialization of the words
        while (idx < wordCount) {
            // Word idx becomes bytes 4*idx to 4*idx+3, most significant byte first. Output length
            // is the padded word count times 4, so a 12-byte input gives 16 bytes.
            int token = blocks[idx + 0] & 0xFF000000,
                secondWord = idx + 0,
                thirdWord = idx + 0,
                fourthWord = idx + 0;
            int offsetByte = idx << 2;
            decoded[offsetByte] = (byte) (token >> 24);
            decoded[offsetByte + 1] = (byte) ((blocks[secondWord] >>> 16) & 0xFF);
            decoded[offsetByte + 2] = (byte) ((blocks[thirdWord] >>> 8) & 0xFF);
            decoded[offsetByte + 3] = (byte) ((blocks[fourthWord] >>> 0) & 0xFF);

            idx++;
        }

        return decoded;
    }

    private static int[] toWords(byte[] bytes, int position, int len) {
        // Pads to whole 8-byte blocks with zero bits: 12 bytes give 2 blocks, that is 4 words, and
        // the last word stays zero. Byte i goes into word i/4 at shift 24 - 8*(i%4), so the first
        // byte of each word lands in its top 8 bits.
        int correction = ((len % 8 == 0) ? 0 : 1);
        int intLength = (len >>> 3) + correction;

        int[] outWords = new int[intLength << 1];
        int wordOffset = 0,
            groupCursor = 0;

        int byteCursor = 0;
        while (byteCursor < len) {
            int siftIndex = byteCursor >>> 2;
            int intsRead = byteCursor % 4;
            int shiftQuan = (24 - (intsRead << 3));
            int decharged = bytes[position + byteCursor] & 0xFF;
            outWords[siftIndex] |= (decharged << shiftQuan);
            byteCursor++;
        }

        return outWords;
    }
}
