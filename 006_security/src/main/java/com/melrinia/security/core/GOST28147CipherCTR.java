/*
 * Builds a keystream by encrypting pairs of counter values 128 bits at a time and XORs it with the
 * data, so one call serves both directions. init encrypts the IV into the starting counter, kept
 * in the third and fourth words, and sets bufferPos to 128. That makes the first crypt call step
 * the counter and fill the keystream before any byte is used. bufferPos counts the keystream bits
 * consumed across calls. nextSync turns the current counter back into an 8-byte sync value.
 */
package com.melrinia.security.core;

public final class GOST28147CipherCTR {
	private int[][] sBoxes;
	private GOST28147SecretKey key;
	
	private IntQuad counter = new IntQuad();
	private IntQuad keystream = new IntQuad();
	
	
	private int bufferPos = 128;

	private boolean initialized = false;

	public GOST28147CipherCTR(GOST28147CipherParams params) {
		sBoxes = params.getTables();
	}

	public final void init(GOST28147SecretKey key, byte[] iv){
		if (iv.length != 8) throw new IllegalArgumentException("sync must be 8 byte long");

		WordPair c;
		(c = new WordPair()).readFrom(iv, 0);
		bufferPos = 128;
		this.key = key;
		
		key.encryptBlock(sBoxes, c, c, false);
		counter.setThird(c.getWord0());
		counter.setFourth(c.getWord1());
		
		initialized = true;
    }

	
	public final void crypt(byte[] in, int inOff, byte[] out, int outOff, int len)
	{
		if (!initialized) throw new IllegalStateException("cipher was not initialized");
		if (in==out && outOff>inOff) throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
		
		
		
		if (bufferPos != 0) { // keystream has leftovers (didn't used fully before)
			while (bufferPos < 32 && len-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getFirst() >>> bufferPos);
				bufferPos += 8;
			}
			while (bufferPos < 64 && len-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getSecond() >>> bufferPos);
				bufferPos += 8;
			}
			while (bufferPos < 96 && len-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getThird() >>> bufferPos);
				bufferPos += 8;
			}
			// The shift is taken mod 32, so bufferPos 104 picks byte 1 of the fourth word.
			while (bufferPos < 128 && len-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getFourth() >>> bufferPos);
				bufferPos += 8;
			}
			if (bufferPos == 128) { // if we're at the end of buffer
				// step the counter: low word + 0x01010101, high word + 0x01010104 with the carry added back
				counter.setFirst(counter.getThird() + 0x01010101);
			    counter.setSecond(counter.getFourth() + 0x01010104);
				// A signed result from 0 up to 0x01010103 means the 32-bit sum wrapped. For
				// example, 0xFEFEFEFC plus 0x01010104 wraps to 0 and becomes 1.
				if ((counter.getSecond() < 0x01010101+3) && (counter.getSecond()>=0)) {counter.setSecond(counter.getSecond() + 1);}

				// The second counter value follows the first, so third and fourth always hold the
				// newest counter, and the next step starts from them.
				counter.setThird(counter.getFirst() + 0x01010101);
				counter.setFourth(counter.getSecond() + 0x01010104);
				if ((counter.getFourth() < 0x01010101+3) && (counter.getFourth()>=0)) {counter.setFourth(counter.getFourth() + 1);}
				
				
				key.encryptWideBlock(sBoxes, counter, keystream);
				
				bufferPos = 0;
			}
		}
		
		if (len > 0) {
			// bufferPos is 0 whenever len is still positive here. For example, len 37 sends 32
			// bytes through whole 16-byte blocks and 5 to the tail.
			int end = inOff + (len & ~15);
			while (inOff < end) {
				// Sn = gamma_n XOR Xn
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFirst());
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFirst() >>> 8);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFirst() >>> 16);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFirst() >>> 24);
				
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getSecond());
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getSecond() >>> 8);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getSecond() >>> 16);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getSecond() >>> 24);
				
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getThird());
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getThird() >>> 8);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getThird() >>> 16);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getThird() >>> 24);
				
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFourth());
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFourth() >>> 8);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFourth() >>> 16);
				out[outOff++] = (byte) (in[inOff++] ^ keystream.getFourth() >>> 24);
				
				counter.setFirst(counter.getThird() + 0x01010101);
			    counter.setSecond(counter.getFourth() + 0x01010104);
				if ((counter.getSecond() < 0x01010101+3) && (counter.getSecond()>=0)) {counter.setSecond(counter.getSecond() + 1);}

				counter.setThird(counter.getFirst() + 0x01010101);
				counter.setFourth(counter.getSecond() + 0x01010104);
				if ((counter.getFourth() < 0x01010101+3) && (counter.getFourth()>=0)) {counter.setFourth(counter.getFourth() + 1);}

				key.encryptWideBlock(sBoxes, counter, keystream);
			}
			
			int rest = len & 15;
			while (bufferPos < 32 && rest-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getFirst() >>> bufferPos);
				bufferPos += 8;
			}
			while (bufferPos < 64 && rest-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getSecond() >>> bufferPos);
				bufferPos += 8;
			}
			while (bufferPos < 96 && rest-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getThird() >>> bufferPos);
				bufferPos += 8;
			}
			// This loop needs no upper bound: the tail starts at bufferPos 0 and rest is at most
			// 15, so bufferPos ends at most 120.
			while (rest-- > 0) {
				out[outOff++] = (byte)(in[inOff++] ^ keystream.getFourth() >>> bufferPos);
				bufferPos += 8;
			}
		}	
			
	}

	public final byte[] nextSync(){
		if (!initialized) throw new IllegalStateException("cipher was not initialized");
		WordPair c = new WordPair();
		// If fewer than 64 keystream bits were used, the counter in first and second is the
		// current one, so it becomes the point to resume from.
		if (bufferPos < 64) {counter.setThird(counter.getFirst()); counter.setFourth(counter.getSecond());}
		c.setWord0(counter.getThird());
		c.setWord1(counter.getFourth());
		// Forces the next crypt call to step the counter and build a fresh keystream.
		bufferPos = 128;
		// init applies encryptBlock to a sync, and here decryptBlock is applied to the counter.
		key.decryptBlock(sBoxes, c, c);
		
		byte[] b = new byte[8];
		c.writeTo(b);
		return b;
	}
}
