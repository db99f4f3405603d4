/*
 * Computes a 32-bit message authentication code over 64-bit blocks. Each block is XORed into the
 * state, and the state is then encrypted. update accepts pieces of any length, and a partial block
 * stays in the state while bufferPos counts its bits. doFinal encrypts any partial block, returns
 * the low word as four bytes and resets, so the next message starts fresh with the same key.
 */
package com.melrinia.security.core;

public final class GOST28147CipherMAC {
	private WordPair state = new WordPair();
	private int bufferPos;
	
	private int[][] sBoxes;
    private GOST28147SecretKey key;
    
    private boolean initialized = false;
    
    public GOST28147CipherMAC(GOST28147CipherParams params) {
		sBoxes = params.getTables();
	}
    
	public final void init(GOST28147SecretKey key){
		this.key = key;
		reset();
		initialized = true;
	}
	
	private void reset() {
		state.clear();
		bufferPos = 0;
	}
	
	public final void update(byte[] in, int inOff, int len){
		if (!initialized) throw new IllegalStateException("cipher was not initialized");
		if (bufferPos != 0) {
			// Bytes are XORed into the state little-endian, and the block is encrypted only once
			// all eight are in.
			while (bufferPos < 32 && len-- > 0) {state.setWord0(state.getWord0() ^ ((in[inOff++]& 0xff) << bufferPos)); bufferPos += 8;}
			while (bufferPos < 64 && len-- > 0) {state.setWord1(state.getWord1() ^ ((in[inOff++]& 0xff) << bufferPos)); bufferPos += 8;}
			if (bufferPos == 64) {
				key.encryptBlock(sBoxes, state, state, true);
				bufferPos = 0;
			}
		}
		
		if (len > 0) {
			int end = inOff + (len & ~7);
			while (inOff < end) {
				// state = encrypt(state ^ x)
				
				state.setWord0(state.getWord0() ^ ((in[inOff++]& 0xff) | ((in[inOff++]& 0xff) << 8) | ((in[inOff++]& 0xff) << 16) | (in[inOff++] << 24) ));
				state.setWord1(state.getWord1() ^ ((in[inOff++]& 0xff) | ((in[inOff++]& 0xff) << 8) | ((in[inOff++]& 0xff) << 16) | (in[inOff++] << 24) ));	
				key.encryptBlock(sBoxes, state, state, true);
			}
				
			int rest = len & 7;
			
			while (bufferPos < 32 && rest-- > 0) {
				state.setWord0(state.getWord0() ^ (in[inOff++]& 0xff) << bufferPos);
				bufferPos += 8;
			}
			// rest alone bounds this loop, because bufferPos is 0 at the tail and rest is at most
			// 7.
			while (rest-- > 0) {
				state.setWord1(state.getWord1() ^ (in[inOff++]& 0xff) << bufferPos);
				bufferPos += 8;
			}
				
		}
	}

	public final byte[] doFinal(){
		if (!initialized) throw new IllegalStateException("cipher was not initialized");
		
		// Missing bytes of a partial block leave their state bits unchanged, as zero padding
		// would. With no input at all, nothing is encrypted and four zero bytes come out.
		if (bufferPos!=0) { key.encryptBlock(sBoxes, state, state, true); }
		byte[] out = new byte[4];
		out[0] = (byte)state.getWord0();
		out[1] = (byte)(state.getWord0() >> 8);
		out[2] = (byte)(state.getWord0() >> 16);
		out[3] = (byte)(state.getWord0() >> 24);
		
		reset();
		return out;
	}
	
}
