/*
 * Runs GOST 28147 in cipher feedback mode one byte at a time on top of the block engine. init
 * loads the key schedule and copies sync into the feedback register. crypt encrypts the register
 * to get eight gamma bytes, XORs each input byte with the next one and writes the resulting
 * ciphertext byte back into the register. The register and the gamma position carry over between
 * calls, so len need not be a multiple of 8.
 */
package com.melrinia.security.gost;

import bitis.WGost28147;

import com.melrinia.security.core.GOST28147CipherParams;

import unnamed.Gost28147;

final class BITISCipherCFB extends Cipher {
	
	private WGost28147 engine;
	private int opmode;
	private byte[] feed = new byte[8];
	private byte[] gamma = new byte[8];
	/**
	 * 8 means the current gamma block is used up and the next byte must trigger a fresh one.
	 */
	private int gammaOff = 8;
	private boolean initialized = false;

	public BITISCipherCFB(GOST28147CipherParams params) {
		engine = new WGost28147(BITISUtils.getParam(params));
	}
	
	public void init(int opmode, byte[] key, byte[] sync) {
		// 0 encrypts and 1 decrypts; crypt checks only whether opmode is 0.
		if ((opmode != 0) && (opmode != 1)) {
			throw new IllegalArgumentException("invalid mode: " + opmode);
		}
		this.opmode = opmode;
		
		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: " + key.length);
		}
		if (sync.length != 8) {
			throw new IllegalArgumentException("invalid sync length: " + sync.length);
		}
		int[] k = new int[8]; 
		for (int j = 0; j < k.length; j++) {
			// The key is read as eight 32-bit words at byte offsets 0, 4, ..., 28.
			k[j] = Utils.byte2int(key, j << 2);
		}
		((Gost28147) engine).CreateKeySchedule(k);

		Utils.copy(sync, 0, feed, 0, feed.length);		
		
		// Forces the next crypt to derive gamma from the new sync instead of reusing old gamma.
		gammaOff = 8;
		
		initialized = true;
	}
	
	public void crypt(byte[] src, int pos, byte[] dst, int off, int len) {
		if (!initialized) {
			throw new IllegalStateException("not initialized");
		}		
		
		int ipos = pos;
		int opos = off;
		int pos2 = 0;
		
		while(pos2 < len) {
			// next gamma block is the encrypted feedback register
			if (gammaOff == 8) {
				BITISUtils.long2byte(((Gost28147) engine).gost_ecb(BITISUtils.byte2long(feed, 0), Gost28147._encrypt), gamma, 0);
				gammaOff = 0;
			}
						
			// The register always takes the ciphertext byte: the output when encrypting and the
			// input when decrypting, so both sides advance the same way. Example: after 3 bytes
			// gammaOff is 3, so a 6-byte call uses gamma[3..7] and then encrypts the register for
			// its last byte.
			if (opmode == 0) {
				dst[opos] = (byte)(src[ipos] ^ gamma[gammaOff++]);
				feed[gammaOff-1] = dst[opos];
			} else {
				feed[gammaOff] = src[ipos];
				dst[opos] = (byte)(src[ipos] ^ gamma[gammaOff++]);
			}
			pos2++; ipos++; opos++;
		}
		
		
	}

}
