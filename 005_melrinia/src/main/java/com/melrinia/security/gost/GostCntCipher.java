/*
 * Turns a block cipher into a byte-wise stream cipher. init must run first: it loads the 8-byte
 * sync value as two little-endian counter words and keys the core. transformInto then, at each
 * 8-byte boundary, steps the counter, encrypts it into a fresh keystream block and XORs input
 * bytes with it. keystreamPos survives between calls, so a message split across several
 * transformInto calls gives the same bytes as one call, and the same call both encrypts and
 * decrypts.
 */
package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
final class GostCntCipher
    extends CipherTransform
{
    private GostBlockCipher core;
    private int counterWords[];
    private int keystreamWords[];
    private byte keystream[];
    private int keystreamPos;
    private boolean initialized;

    public GostCntCipher(SBox blockCipher)
    {
        counterWords = new int[2];
        keystreamWords = new int[2];
        keystream = new byte[8];
        // Position 8 marks the keystream as used up, so the first byte processed triggers a new
        // block.
        keystreamPos = 8;
        initialized = false;
        core = new GostBlockCipher(blockCipher);
    }

    @Override
    public final void init(int mode, byte key[], byte sync[])
    {
        if(sync.length != 8)
            throw new IllegalArgumentException("invalid sync length: " + sync.length);
        for(int word = 0; word < 2; word++)
            counterWords[word] = GostCache.readIntLe(sync, word << 2);

        // The core only ever encrypts the counter, so it is keyed with mode 0 and the mode
        // argument is not passed on.
        core.init(0, key);
        // Discards any leftover keystream from an earlier key or sync, so the next byte starts a
        // block from the new counter.
        keystreamPos = 8;
        initialized = true;
    }

    @Override
    public final void transformInto(byte input[], int inOff, byte output[], int outOff, int length)
    {
        if(!initialized)
            throw new IllegalStateException("not initialized");
        int inPos = inOff;
        int outPos = outOff;
        for(int processed = 0; processed < length; processed++)
        {
            if(keystreamPos == 8)
            {
                // advance the counter and encrypt it to get the next keystream block
                counterWords[0] += 0x1010101;
                // The first addition wraps modulo 2^32; the second adds the end-around carry when
                // it wraps, keeping the sum modulo 2^32 - 1.
                counterWords[1] += 0x1010104;
                if(counterWords[1] < 0x1010104 && counterWords[1] >= 0)
                    counterWords[1]++;
                core.cryptWords(counterWords, keystreamWords);
                GostCache.writeIntLe(keystreamWords[0], keystream, 0);
                GostCache.writeIntLe(keystreamWords[1], keystream, 4);
                keystreamPos = 0;
            }
            // Each input byte is read before its output byte is written, so input and output may
            // be the same array at the same offset.
            output[outPos] = (byte)(input[inPos] ^ keystream[keystreamPos++]);
            inPos++;
            outPos++;
        }

    }
}
