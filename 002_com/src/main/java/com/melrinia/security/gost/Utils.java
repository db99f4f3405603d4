package com.melrinia.security.gost;

public class Utils {
	private Utils() {
	}

	/**
	 * Reads four bytes little-endian: {0x01,0x02,0x03,0x04} gives 0x04030201. The top byte needs
	 * no mask since it fills the sign bits.
	 */
	public static int byte2int(byte[] data, int offset) {
		return ((data[offset++] & 0xff) | ((data[offset++] & 0xff) << 8) | ((data[offset++] & 0xff) << 16) | (data[offset] << 24));
	}

	/**
	 * Writes little-endian, the inverse of byte2int.
	 */
	public static void int2byte(int value, byte[] data, int offset) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
		data[offset + 2] = (byte) (value >> 16);
		data[offset + 3] = (byte) (value >> 24);
	}

	/**
	 * Copies forward byte by byte, so overlapping ranges with dst after src repeat earlier bytes.
	 */
	public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int length) {
		for (int i = 0; i < length; i++) {
			dst[dstOff + i] = src[srcOff + i];
		}
	}

	/**
	 * Поменять обратный блочный порядок байтов
	 * 
	 * @param src
	 *            массив байтов
	 * @param srcOff
	 *            смещение в массиве байтов
	 * @param dst
	 *            куда записать
	 * @param dstOff
	 *            смещение для записи
	 * @param length
	 *            длина данных
	 * @param blockSize
	 *            размер блока
	 * @throws IllegalArgumentException
	 *             в случае неверно заданой величины размера блока или когда длина данных не кратна размеру блока
	 */
	public static void swapByteOrder(byte[] src, int srcOff, byte[] dst, int dstOff, int length, int blockSize) {
		// A block of 1 would not change order, so sizes of 1 or less are rejected.
		if (blockSize <= 1) {
			throw new IllegalArgumentException("block size: " + blockSize);
		}
		if ((length % blockSize) != 0) {
			throw new IllegalArgumentException("(Length % BlockSize) != 0");
		}

		int lo = srcOff;
		int hi = srcOff + blockSize - 1;
		int i = dstOff;
		int j = dstOff + blockSize - 1;

		// Skips the unswapped middle byte of odd blocks: for size 5, lo advances 2 swaps then 3
		// more to reach the next block.
		int blockOffset = blockSize / 2 + blockSize % 2;
		int end = srcOff + length;
		// Length 0 does no work. src and dst may be the same array at the same offset, since each
		// pair is read before writing.
		while (hi < end) {
			for (int k = 0; k < blockSize / 2; k++) {
				byte b = src[lo];
				dst[i] = src[hi];
				dst[j] = b;
				lo++;
				i++;
				hi--;
				j--;
			}
			lo += blockOffset;
			i += blockOffset;
			hi = lo + blockSize - 1;
			j = i + blockSize - 1;
		}
	}

	/**
	 * Проверка массивов на содержание одинаковых данных
	 * 
	 * @param a
	 *            первый массив
	 * @param aOff
	 *            стартовое смещение для первого массива
	 * @param b
	 *            второй массив
	 * @param bOff
	 *            стартовое смещение для второго массива
	 * @param len
	 *            длина сравниваемых данных в байтах
	 * @return <code>true</code> в случае успеха
	 */
	public static boolean equals(byte[] a, int aOff, byte[] b, int bOff, int len) {
		// Any out-of-range index or null array yields false rather than an exception.
		try {
			for (int i = 0; i < len; i++) {
				if (a[aOff + i] != b[bOff + i]) {
					return false;
				}
			}
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	/**
	 * Проверка массивов на содержание одинаковых данных
	 * 
	 * @param a
	 *            первый массив
	 * @param b
	 *            второй массив
	 * @return <code>true</code> в случае успеха
	 */
	public static boolean equals(byte[] a, byte[] b) {
		// Compares only a.length bytes, so a longer b with a matching prefix returns true; a null
		// a throws.
		return equals(a, 0, b, 0, a.length);
	}
}
