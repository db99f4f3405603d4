/*
 * Produces random bytes from a BITIS pseudo-random engine built over the DEFAULT_1 S-box;
 * nextBytes fills the array one engine byte at a time, from index 0 upward.
 */
package com.melrinia.security.gost;

import bitis.WDraftGostPRNG;

import com.melrinia.security.RandomCallback;
import com.melrinia.security.core.GOST28147CipherParams;

import unnamed.DraftGostPRNG;

class BITISRndGenerator extends RndGen {

	private WDraftGostPRNG engine;

	public BITISRndGenerator() {
		this.engine = new WDraftGostPRNG(BITISUtils
				.getParam(GOST28147CipherParams.DEFAULT_1));
	}

	public void init(RandomCallback callback) {
	}

	public void setSeed(byte[] seed) {
	}

	public void nextBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = ((DraftGostPRNG) engine).getRandomByte();
		}
	}

}
