/*
 * Fills the padding with random bytes and stores the pad length in the last byte, which removal
 * reads back.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

final class RandomLengthPadding implements Padding {

	@Override
	public final int addPadding(final byte[] in, final int offset) {
		SecureRandom r = new SecureRandom();
		int v = in.length - offset;
		// For example, offset 10 in a 16-byte block stores 6 at index 15 and random bytes at
		// indexes 10 to 14.
		in[in.length - 1] = (byte) v;
		while (v > 1) {
			v--;
			in[(offset + v - 1)] = (byte) r.nextInt();
		}
		return in.length - offset;
	}
	
	@Override
	public final int removePadding(final byte[] in) {
		// CHECKSTYLE OFF: LineLength
		int last = in[in.length - 1] & 0xff;
		// CHECKSTYLE ON: LineLength
		if (last > in.length) {
			throw new IllegalStateException("pad block corrupted");
		}
		return last;
	}
}
