/*
 * Runs GOST 28147 in output feedback mode. init loads the key schedule, gives the sync to the
 * engine and switches it to OFB. crypt then draws 8-byte gamma blocks from gost_OFB and XORs them
 * byte by byte. The same operation encrypts and decrypts, so opmode is ignored. Unused gamma bytes
 * carry over to the next call.
 */
package com.melrinia.security.gost;

import bitis.WGost28147;

import com.melrinia.security.core.GOST28147CipherParams;

import unnamed.Gost28147;

final class BITISCipherOFB extends Cipher {

	private WGost28147 engine;
	/**
	 * Latest gamma block from the engine; null until the first crypt call fills it.
	 */
	private byte[] gammaB;
	/**
	 * 8 means the current block is used up and a new one is needed before the next byte.
	 */
	private int gammaOff = 8;
	private boolean initialized = false;

	public BITISCipherOFB(GOST28147CipherParams params) {
		engine = new WGost28147(BITISUtils.getParam(params));
	}

	public void init(byte[] key, byte[] iv) {
		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: " + key.length);
		}
		if (iv.length != 8) {
			throw new IllegalArgumentException("invalid sync length: " + iv.length);
		}
		int[] k = new int[8]; 
		for (int j = 0; j < k.length; j++) {
			k[j] = Utils.byte2int(key, j << 2);
		}
		((Gost28147) engine).CreateKeySchedule(k);

		((Gost28147) engine).SetSynchro(BITISUtils.byte2long(iv, 0));
		((Gost28147) engine).SetOFB();
		
		// Drops any leftover gamma so output restarts from the new sync.
		gammaOff = 8;
		
		initialized = true;
	}
	
	public void init(int opmode, byte[] key, byte[] iv) {
		init(key, iv);
	}
	
	/**
	 * Example: two 5-byte calls; the second uses gamma bytes 5 to 7 of the first block and then
	 * fetches a new block for its last two bytes.
	 */
	public void crypt(byte[] src, int pos, byte[] dst, int off, int len) {
		if (!initialized) {
			throw new IllegalStateException("not initialized");
		}		
		
		int ipos = pos;
		int opos = off;
		int pos2 = 0;
		
		while(pos2 < len) {
			if (gammaOff == 8) {
				gammaB = ((Gost28147) engine).gost_OFB();
				gammaOff = 0;
			}
						
			dst[opos] = (byte)(src[ipos] ^ gammaB[gammaOff++]);

			pos2++; ipos++; opos++;
		}
		
	}

}
