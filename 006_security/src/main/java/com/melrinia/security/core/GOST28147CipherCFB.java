/*
 * Encrypts or decrypts a byte stream in cipher feedback mode over 64-bit blocks, and keeps state
 * between crypt calls so data may arrive in pieces of any length. init loads the IV into the
 * register and sets bufferPos to 64, so the first crypt call turns the IV into the first keystream
 * block before any byte uses it. Each output byte is the input XORed with the next keystream byte.
 * Each ciphertext byte is gathered into the register, and once eight have gathered, the register
 * is encrypted into the next keystream block.
 */
package com.melrinia.security.core;

public final class GOST28147CipherCFB {
	public static final int ENCRYPT = 0;
	public static final int DECRYPT = 1;

	private int[][] sBoxes;

	private WordPair register = new WordPair();
	private WordPair keystream = new WordPair();

	private GOST28147SecretKey key;

	private int mode;
	/**
	 * Bits of the current keystream block already used, in steps of 8. A value of 64 means the
	 * register holds a full block still to be encrypted.
	 */
	private int bufferPos = 64;

	private boolean initialized = false;

	public GOST28147CipherCFB(GOST28147CipherParams params) {
		sBoxes = params.getTables();
	}

	public final void init(int mode, GOST28147SecretKey key, byte[] iv){
		if (iv.length != 8) throw new IllegalArgumentException("sync must be 8 byte long");
		if (mode != ENCRYPT && mode != DECRYPT) throw new IllegalArgumentException("invalid mode specified");
		this.mode = mode; 
		register.readFrom(iv, 0);
		bufferPos = 64;
		initialized = true;
		this.key = key;
	}

	public final void crypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
		if (!initialized) throw new IllegalStateException("cipher was not initialized");
		// Output may lag the input in a shared array but not lead it, or a write would overwrite
		// input bytes not yet read.
		if (in==out && outOff>inOff) throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
		
		if (mode == ENCRYPT) {
			if (bufferPos!=0) {
				// Finishes a partly used keystream block. Java takes int shift distances mod 32,
				// so in the second loop bufferPos 40 shifts word1 by 8 and picks its byte 1.
				while (bufferPos < 32 && len-- > 0) {
					out[outOff] = (byte)(in[inOff++] ^ keystream.getWord0() >>> bufferPos);
					register.setWord0(register.getWord0() | ((out[outOff++]&0xff) << bufferPos));
					bufferPos += 8;
				}
				while (bufferPos < 64 && len-- > 0) {
					out[outOff] = (byte)(in[inOff++] ^ keystream.getWord1() >>> bufferPos);
					register.setWord1(register.getWord1() | ((out[outOff++]&0xff) << bufferPos));
					bufferPos += 8;
				}
				if (bufferPos==64) { // if we're at the end of buffer
					// The register now holds the last eight ciphertext bytes, so encrypting it
					// gives the next keystream. Clearing it readies it for the bytes to be OR-ed
					// in.
					key.encryptBlock(sBoxes, register, keystream, false);
					register.clear();
					bufferPos=0;
				}
			}
			
			// if anything left for encryption
			if (len > 0) {
				// If len is still positive here, bufferPos is 0, because a prefix loop that stops
				// short leaves len at zero or below. For example, len 19 sends 16 bytes through
				// this loop and 3 to the tail.
				int end = inOff + (len & ~7);
				while (inOff < end) {
					// Sn = gamma_n XOR Xn
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0());
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 8);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 16);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 24);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1());
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 8);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 16);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 24);
					// the ciphertext block just written feeds the next keystream block
					register.readFrom(out, outOff - 8);
					key.encryptBlock(sBoxes, register, keystream, false);
				}
				
				int rest = len & 7;
				// Tail bytes are OR-ed into a zeroed register and leave bufferPos at most 56, so
				// the next call resumes in the prefix loops.
				register.setWord0(0); register.setWord1(0);
				
				while (bufferPos < 32 && rest-- > 0) {
					out[outOff] = (byte)(in[inOff++] ^ keystream.getWord0() >>> bufferPos);
					register.setWord0(register.getWord0() | ((out[outOff++]&0xff) << bufferPos));
					bufferPos += 8;
				}
				while (bufferPos < 64 && rest-- > 0) {
					out[outOff] = (byte)(in[inOff++] ^ keystream.getWord1() >>> bufferPos);
					register.setWord1(register.getWord1() | ((out[outOff++]&0xff) << bufferPos));
					bufferPos += 8;
				}
			}	
		} else { // DECRYPT
			if (bufferPos!=0) {
				while (bufferPos < 32 && len-- > 0) {
					// The ciphertext byte enters the register before the output is written, so
					// in-place decryption with equal offsets still feeds back ciphertext.
					register.setWord0(register.getWord0() | ((in[inOff]&0xff) << bufferPos));
					out[outOff++] = (byte)(in[inOff++] ^ keystream.getWord0() >>> bufferPos);
					bufferPos += 8;
				}
				while (bufferPos < 64 && len-- > 0) {
					register.setWord1(register.getWord1() | ((in[inOff]&0xff) << bufferPos));
					out[outOff++] = (byte)(in[inOff++] ^ keystream.getWord1() >>> bufferPos);
					bufferPos += 8;
				}
				if (bufferPos==64) { 
					key.encryptBlock(sBoxes, register, keystream, false);
					register.clear();
					bufferPos=0;
				}
			}
		
			// if anything left for decryption
			if (len >0) {
				int end = inOff + (len & ~7);
				while (inOff < end) {
					// Reads the ciphertext block before in-place output can overwrite it.
					register.readFrom(in, inOff);
					
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0());
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 8);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 16);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 24);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1());
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 8);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 16);
					out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 24);
					key.encryptBlock(sBoxes, register, keystream, false);
				}
				
				int rest = len & 7;
				register.clear();
				
				while (bufferPos < 32 && rest-- > 0) {
					register.setWord0(register.getWord0() | (in[inOff]&0xff) << bufferPos);
					out[outOff++] = (byte)(in[inOff++] ^ keystream.getWord0() >>> bufferPos);
					bufferPos += 8;
				}
				while (bufferPos < 64 && rest-- > 0) {
					register.setWord1(register.getWord1() | (in[inOff]&0xff) << bufferPos);
					out[outOff++] = (byte)(in[inOff++] ^ keystream.getWord1() >>> bufferPos);
					bufferPos += 8;
				}
			}
		}
	}

	public final void clean(){
		register.clear();
		initialized = false;
	}
}
