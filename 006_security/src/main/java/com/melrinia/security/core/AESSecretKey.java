/*
 * Holds a private copy of a 16, 24 or 32 byte AES key. getValue returns a fresh copy on each call,
 * so callers cannot change the stored bytes. free overwrites them with 0xFF and drops them, after
 * which getValue throws IllegalStateException.
 */
package com.melrinia.security.core;

import java.util.Arrays;

public final class			AESSecretKey
{
	private byte[]         value = null;

	private boolean        valid;

	public AESSecretKey(byte[] key) {
		if (key.length == 16 || key.length == 24 || key.length == 32) {
			free();
			value = new byte[key.length];
			System.arraycopy(key, 0, value, 0, key.length);
			valid = true;
		} else throw new IllegalArgumentException("key must be 16/24/32 byte long");
	}

	/**
	 * Leaves value null and valid false, so getValue throws on such an instance.
	 */
	AESSecretKey() {
	}

	public final byte[]  getValue() {
		if (valid) {
			byte[] copy = new byte[value.length];
			System.arraycopy(value, 0, copy, 0, value.length);
			return copy;
		} throw new IllegalStateException("key is deallocated");
	}

	public final void    free() {
		if (value != null) Arrays.fill(value, (byte)0xFF);
		value = null;
		valid = false;
	}
}
