package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
import java.util.Hashtable;

/**
 * Блочный шифр на основе сети Фейстеля с таблицами подстановки.
 * 
 */
final class GostBlockCipher {
	/**
	 * These are the key-word order over 32 rounds: words 0 to 7 three times, then 7 to 0. init
	 * always picks roundRemap, so isForEncryption does not change the order.
	 */
	private static final byte[] roundRemap = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1,
			2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 0 };
	private static final byte[] roundRemapInv = { 0, 1, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 0, 7,
			6, 5, 4, 3, 2, 1, 0, 7, 6, 5, 4, 3, 2, 1, 0 };
	private static final byte[] defaultRemap = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * Tables are cached per SBox through Hashtable equals and hashCode. Two threads may build
	 * tables for the same SBox, and the later put is kept.
	 */
	private static final Hashtable tableCache = new Hashtable();

	private int[] roundKeys;
	private char[][] sbox;
	private byte[] roundRemapCurrent;

	/**
	 * The working buffer is shared per instance, so one instance must not encrypt on two threads
	 * at once.
	 */
	private int[] cryptBuf = new int[2];

	/**
	 * Основной конструктор.
	 * 
	 * @param blockCipher
	 *            параметры шифра
	 */
	public GostBlockCipher(SBox blockCipher) {
		if (blockCipher == null) {
			throw new IllegalArgumentException("null param");
		}
		roundKeys = new int[8];
		sbox = buildTables(blockCipher);
	}

	/**
	 * Инициализация блочного шифра.
	 * 
	 * @param isForEncryption
	 *            режим (не используется)
	 * @param key
	 *            ключ
	 */
	public void init(int isForEncryption, final byte[] key) {
		roundRemapCurrent = roundRemap;

		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: " + key.length);
		}
		for (int a = 0; a < 8; a++) {
			// Key word a comes from key bytes 4a to 4a+3.
			roundKeys[a] = GostCache.readIntLe(key, a << 2);
		}
	}

	/**
	 * Шифрование блока данных. Блок всегда берётся из начала входного массива
	 * и записывается в начало выходного.
	 * 
	 * @param input
	 *            входные данные
	 * @param inOffset
	 *            смещение во входном массиве (не используется)
	 * @param output
	 *            выходные данные
	 * @param outOffset
	 *            смещение в выходном массиве (не используется)
	 */
	final void encryptBlock(final byte[] input, int inOffset, final byte[] output, int outOffset) {
		cryptBuf[0] = GostCache.readIntLe(input, 0);
		cryptBuf[1] = GostCache.readIntLe(input, 4);
		cryptWords(cryptBuf, cryptBuf);
		GostCache.writeIntLe(cryptBuf[0], output, 0);
		GostCache.writeIntLe(cryptBuf[1], output, 4);
	}

	/**
	 * Применение полученных данных.
	 * 
	 * @param input
	 *            входные данные
	 * @param out
	 *            выходные данные
	 */
	final void cryptWords(final int[] input, int[] out) {
		int left, right;
		int N1, N2, val, i;

		left = input[0];
		right = input[1];

		for (i = 0; i < roundRemapCurrent.length; i++) {
			N1 = left;
			/////////////////////////////////////////////////////
			// f(K, X) = ROL11(S(X + K))
			val = (((sbox[1][(left + roundKeys[roundRemapCurrent[i]]) >>> 16] << 16) | sbox[0][(left
					+ roundKeys[roundRemapCurrent[i]] & 0xffff)]));
			N2 = ((val << 11) | (val >>> (32 - 11)));
			/////////////////////////////////////////////////////
			left = (N2 ^ right);
			right = N1;
		}
		// The halves are swapped on output to undo the swap made by the last round.
		out[0] = right;
		out[1] = left;
	}

	// таблицы подстановки кэшируются для каждого набора параметров
	private static char[][] buildTables(SBox blockCipher) {
		char[][] ret = (char[][]) tableCache.get(blockCipher);
		if (ret != null) {
			return ret;
		}

		ret = new char[2][65536];

		byte[][] param = blockCipher.copyTable();

		for (int a = 0; a < 2; a++) {
			for (int v = 0; v < 65536; v++) {
				final int a2 = a << 2;
				char val;

				// Nibble j of v goes through row 4a+j, where a=0 is the low table and a=1 the high
				// table. Example: for a=1, the top nibble uses param[7]. param needs 8 rows of 16
				// entries.
				val = (char) (param[a2 + 3][(v & 0xf000) >> 12]);
				val = (char) ((val << 4) | param[a2 + 2][(v & 0x0f00) >> 8]);
				val = (char) ((val << 4) | param[a2 + 1][(v & 0x00f0) >> 4]);
				val = (char) ((val << 4) | param[a2][v & 0x000f]);

				ret[a][v] = val;
			}
		}

		tableCache.put(blockCipher, ret);
		return ret;
	}
}
