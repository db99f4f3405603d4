/*
 * Holds a private copy of HMAC key bytes: init and getValue each copy the array, and free
 * overwrites and drops it, after which getValue throws until init is called again.
 */
package com.melrinia.security.core;

import java.util.Arrays;

public class HMacKey {

	private byte[] keyBytes;
	private boolean valid;

	/**
	 * Leaves the key invalid, so getValue throws until init is called.
	 */
	public HMacKey() {}
	
	public HMacKey(byte[] keyBytes) {
		init(keyBytes);
	}
	
	public void init(byte[] keyBytes) {
		this.keyBytes = new byte[keyBytes.length];
		System.arraycopy(keyBytes, 0, this.keyBytes, 0, keyBytes.length);
		valid = true;
	}

	public byte[] getValue() {
		if (!valid) throw new IllegalStateException("key is deallocated");
		byte[] out = new byte[keyBytes.length];
		System.arraycopy(keyBytes, 0, out, 0, keyBytes.length);
		return out;
	}

	public void free() {
		if(keyBytes!=null) Arrays.fill(keyBytes, (byte)0xFF);
		keyBytes = null;
		valid = false;
	}

}
