/*
 * Allocates zero-filled CMalloc buffers of fixed byte sizes for each state kind, and offers a
 * helper that reverses byte order inside 4-byte groups.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CMalloc;

class CryptoCUtils {

	private CryptoCUtils() {}

	public static final String LIB_CRYPTO_C = "crypto-c";

	public static final int RET_OK = 0;
	public static final int RET_INCORRECTSIGN = 5;

	// rand
	public static CMalloc new_RND_State() {
		return malloc(76);
	}

	// com
	public static CMalloc new_COM_State() {
		return malloc(4225);
	}

	// hash
	public static CMalloc new_R34_11_1994() {
		return malloc(4413);
	}

	// sign
	public static CMalloc new_LR34_10_1994() {
		return malloc(1220);
	}

	public static CMalloc new_LR34_10_2001() {
		return malloc(748);
	}

	// cipher
	public static CMalloc new_G28147_1989_block() {
		return malloc(4373);
	}

	public static CMalloc new_G28147_1989_gamma() {
		return malloc(4393);
	}

	public static CMalloc new_G28147_1989_gamma_ofb() {
		return malloc(4393);
	}

	public static CMalloc new_G28147_1989_mac() {
		return malloc(4393);
	}

	// MAlloc
	public static CMalloc malloc(int size) {
		// Each byte is written with zero, so every buffer from the new_ methods starts all zero.
		CMalloc data = new CMalloc(size);

		for (int i = 0; i < size; i++) {
			data.setByte(i, (byte) 0);
		}

		return data;
	}

	// helpers
	public static void changeByteOrder4(CMalloc buf, int from,
		int length) {
		// Reverses each whole 4-byte group starting at from, and leaves the trailing length % 4
		// bytes as they are. Example: from 0 and length 10 give end 8, so bytes 0-3 and 4-7 are
		// each reversed and bytes 8-9 stay.
		int i = from;
		int end = from + length - length % 4;

		// j starts at the group's last byte. After two swaps i is at the group's third byte and j
		// at its second, so i += 2 and j += 6 move both to the next group.
		for (int j = i + 3; j < end; j += 6) {
			byte b = buf.getByte(i);
			buf.setByte(i, buf.getByte(j));
			buf.setByte(j, b);
			i++;
			j--;

			b = buf.getByte(i);
			buf.setByte(i, buf.getByte(j));
			buf.setByte(j, b);
			i++;
			j--;

			i += 2;
		}
	}

}
