/*
 * Byte conversions for the BITIS engines: little-endian packing between longs and 8-byte runs, and
 * flattening of a GOST 28147 S-box into 128 bytes.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

class BITISUtils {

	private BITISUtils() {
		// no-op
	}

	/**
	 * Byte offset+i supplies bits 8i to 8i+7, so bytes 01 02 00 00 00 00 00 00 give 0x0201;
	 * masking with 0xFF stops sign extension from a negative byte.
	 */
	public static long byte2long(byte[] buffer, int offset) {
		long result = 0;
		for (int i = 0; i < 8; i++) {
			result |= (((long) buffer[offset + i]) & 0xFF) << (i << 3);
		}
		return result;
	}

	/**
	 * This is the inverse of byte2long: the lowest byte goes to dst[offset] and the highest to
	 * dst[offset + 7].
	 */
	public static void long2byte(long src, byte[] dst, int offset) {
		dst[offset] = (byte) src;
		dst[offset + 1] = (byte) (src >> 8);
		dst[offset + 2] = (byte) (src >> 16);
		dst[offset + 3] = (byte) (src >> 24);
		dst[offset + 4] = (byte) (src >> 32);
		dst[offset + 5] = (byte) (src >> 40);
		dst[offset + 6] = (byte) (src >> 48);
		dst[offset + 7] = (byte) (src >> 56);
	}

	/**
	 * Row i of the 8x16 S-box lands at index 16*i+j, so param[2][5] goes to index 37.
	 */
	public static byte[] getParam(GOST28147CipherParams cipherParams) {
		byte[] result = new byte[0x80];
		byte[][] param = cipherParams.getSBox();
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 16; j++) {
				result[(i * 0x10) + j] = param[i][j];
			}
		}
		return result;
	}

}
