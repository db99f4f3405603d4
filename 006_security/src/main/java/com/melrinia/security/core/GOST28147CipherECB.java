/*
 * Encrypts or decrypts data in electronic codebook mode, each 8-byte block on its own, using the
 * key set by init and the tables from the constructor. crypt accepts only whole blocks and keeps
 * nothing between calls except mode and key. While more than 16 bytes remain, it handles two
 * blocks at once through the wide-block operations, then finishes with single blocks.
 */
package com.melrinia.security.core;

public final class GOST28147CipherECB {

 	public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;

    private int[][] sBoxes;

    private GOST28147SecretKey key;

    private boolean initialized = false;
    private int mode;
    private WordPair block = new WordPair();
    
    private IntQuad wideBlock = new IntQuad();
    
    public GOST28147CipherECB(GOST28147CipherParams params) {
        sBoxes = params.getTables();
    }

    public final void init(int mode, GOST28147SecretKey key){
        if (mode != ENCRYPT && mode != DECRYPT) throw new IllegalArgumentException("invalid mode specified");
        this.key = key;
        this.mode = mode;
        initialized = true;
    }

    public final void crypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        if (!initialized)
            throw new IllegalStateException("cipher was not initialized");
        // Length must be a multiple of 8. Zero passes and writes nothing.
        if ((len & 7) != 0)
            throw new IllegalArgumentException("wrong length specified");
        // Each pass reads all its input before writing, so in-place use works while the output
        // does not lead the input.
        if (in==out && outOff>inOff)
            throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
        
        int end = inOff + len;
        
        // two blocks at a time while more than 16 bytes remain
        while (end-inOff > 16) {
        	// The test is strictly greater, so the last 16 bytes go to the single-block loop. For
        	// example, len 24 runs one wide pass and one single block, and len 16 runs two
        	// singles. Words are built little-endian, and the top byte needs no mask because the
        	// shift by 24 drops its sign extension.
        	wideBlock.setFirst ((in[inOff++] & 0xff) | ( (in[inOff++] & 0xff) << 8) | ( (in[inOff++] & 0xff) << 16) | ( in[inOff++] << 24 ));
        	wideBlock.setSecond((in[inOff++] & 0xff) | ( (in[inOff++] & 0xff) << 8) | ( (in[inOff++] & 0xff) << 16) | ( in[inOff++] << 24 ));
        	wideBlock.setThird ((in[inOff++] & 0xff) | ( (in[inOff++] & 0xff) << 8) | ( (in[inOff++] & 0xff) << 16) | ( in[inOff++] << 24 ));
        	wideBlock.setFourth((in[inOff++] & 0xff) | ( (in[inOff++] & 0xff) << 8) | ( (in[inOff++] & 0xff) << 16) | ( in[inOff++] << 24 ));

        	if (mode == ENCRYPT) {key.encryptWideBlock(sBoxes, wideBlock, wideBlock);} 
        	else { key.decryptWideBlock(sBoxes, wideBlock, wideBlock);}

        	// The byte cast keeps only the low eight bits, so the signed shift does not matter.
        	out[outOff++] = (byte) wideBlock.getFirst();
        	out[outOff++] = (byte) (wideBlock.getFirst() >> 8);
        	out[outOff++] = (byte) (wideBlock.getFirst() >> 16);
        	out[outOff++] = (byte) (wideBlock.getFirst() >> 24);
        	out[outOff++] = (byte) wideBlock.getSecond();
        	out[outOff++] = (byte) (wideBlock.getSecond() >> 8);
        	out[outOff++] = (byte) (wideBlock.getSecond() >> 16);
        	out[outOff++] = (byte) (wideBlock.getSecond() >> 24);
        	out[outOff++] = (byte) wideBlock.getThird();
        	out[outOff++] = (byte) (wideBlock.getThird() >> 8);
        	out[outOff++] = (byte) (wideBlock.getThird() >> 16);
        	out[outOff++] = (byte) (wideBlock.getThird() >> 24);
        	out[outOff++] = (byte) wideBlock.getFourth();
        	out[outOff++] = (byte) (wideBlock.getFourth() >> 8);
        	out[outOff++] = (byte) (wideBlock.getFourth() >> 16);
        	out[outOff++] = (byte) (wideBlock.getFourth() >> 24);
        }
        
        while (inOff<end){
        	block.setWord0( (in[inOff++] & 0xff) | ( (in[inOff++] & 0xff) << 8) | ( (in[inOff++] & 0xff) << 16) | ( in[inOff++] << 24 ));
        	block.setWord1( (in[inOff++] & 0xff) | ( (in[inOff++] & 0xff) << 8) | ( (in[inOff++] & 0xff) << 16) | ( in[inOff++] << 24 ));

        	// Each block picks encryption or decryption from the mode fixed at init.
        	if (mode == ENCRYPT) {key.encryptBlock(sBoxes, block, block, false);} 
        	else {key.decryptBlock(sBoxes, block, block);}

        	out[outOff++] = (byte) block.getWord0();
        	out[outOff++] = (byte) (block.getWord0() >> 8);
        	out[outOff++] = (byte) (block.getWord0() >> 16);
        	out[outOff++] = (byte) (block.getWord0() >> 24);
        	out[outOff++] = (byte) block.getWord1();
        	out[outOff++] = (byte) (block.getWord1() >> 8);
        	out[outOff++] = (byte) (block.getWord1() >> 16);
        	out[outOff++] = (byte) (block.getWord1() >> 24);
        }
    }    
}
