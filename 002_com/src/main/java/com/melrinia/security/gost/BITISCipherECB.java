/*
 * Runs GOST 28147 in simple replacement mode: each 8-byte block goes through the engine on its
 * own, with no state between blocks. init sets the direction and loads the key schedule; the
 * three-argument form ignores iv. crypt needs len to be a multiple of 8.
 */
package com.melrinia.security.gost;

import bitis.WGost28147;

import com.melrinia.security.core.GOST28147CipherParams;

import unnamed.Gost28147;

final class BITISCipherECB extends Cipher {

	private WGost28147 engine;
	private int opmode;
	private boolean initialized = false;

	public BITISCipherECB(GOST28147CipherParams params) {
		engine = new WGost28147(BITISUtils.getParam(params));
	}
	
	public void init(int mode, byte[] key) {
		// Maps 0 and 1 onto the engine's encrypt and decrypt constants, which crypt passes to
		// gost_ecb.
		switch (mode) {
			case 0:
				opmode = Gost28147._encrypt;
				break;
			case 1:
				opmode = Gost28147._decrypt;
				break;
			default:
				throw new IllegalArgumentException("invalid mode: " + mode);
			
		}		

		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: " + key.length);
		}
		int[] k = new int[8]; 
		// The key is read as eight 32-bit words at byte offsets 0, 4, ..., 28.
		for (int j = 0; j < k.length; j++) {
			k[j] = Utils.byte2int(key, j << 2);
		}
		((Gost28147) engine).CreateKeySchedule(k);
		
		initialized = true;
	}

	public void init(int opmode, byte[] key, byte[] iv) {
		init(opmode, key);
	}
	
	public void crypt(byte[] src, int pos, byte[] dst, int off, int len) {
		if (!initialized) {
			throw new IllegalStateException("not initialized");
		}		

		// Example: len 16 is two blocks; len 12 is rejected before anything is written to dst.
		if ((len % 8) != 0) {
			throw new IllegalArgumentException("(len % 8) != 0");
		}
		
		for (int i = 0; i < len; i += 8) {
			// Block i/8 is read from src at pos+i and written to dst at off+i.
			long x = BITISUtils.byte2long(src, pos + i);
			long y = ((Gost28147) engine).gost_ecb(x, opmode);
			BITISUtils.long2byte(y, dst, off + i);
		}
	}
	
}
