/*
 * Abstract digest engine with a DIGEST_LENGTH of 32; subclasses implement init, the ranged update
 * and doFinal.
 */
package com.melrinia.security.gost;

public abstract class Digest {

	public static final int DIGEST_LENGTH = 32;

	public abstract void init(byte[] iv);
	
	/**
	 * Wraps the byte in a one-element array so that both convenience updates end in the ranged
	 * one.
	 */
	public void update(byte b) {
		byte[] data = new byte[1];
		data[0] = b;
		update(data, 0, 1);
	}
	
	public void update(byte[] data) {
		update(data, 0, data.length);
	}
	
	public abstract void update(byte[] data, int offset, int length);

	public abstract byte[] doFinal();
	
}
