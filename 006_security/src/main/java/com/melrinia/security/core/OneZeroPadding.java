/*
 * Pads a block with one 0x80 byte followed by zeros, and finds that marker again on removal.
 */
package com.melrinia.security.core;

final class OneZeroPadding implements Padding {

	@Override
	public final int addPadding(final byte[] in, final int offset) {
		int off = offset;
		int v = in.length - off;
		in[off++] = (byte) 0x80;
		while (off < in.length) {
			in[off++] = (byte) 0x00;
		}
		return v;
	}
	
	@Override
	public final int removePadding(final byte[] in) {
		int i = in.length - 1;
		while (i > 0 && in[i] == 0) {
			i--;
		}
		if (in[i] != (byte) 0x80) {
			throw new IllegalStateException("pad block corrupted");
		}
		// The returned pad length counts the marker, so a block ending in 0x80 gives 1.
		return in.length - i;
	}
}
