package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
/**
 * Класс реализует вычисление дайджеста средствами нативной библиотеки.
 * 
 */
final class GostHash extends GostDigest {
	private long nHash;
	private long nState;

	/**
	 * Конструктор.
	 * 
	 * @param cipher
	 *            параметры шифра
	 */
	public GostHash(SBox cipher) {
		int result;
		// The substitution table is flattened to bytes and passed to the native hash setup below.
		byte[] key = GostCache.flattenBlocks(cipher.copyTable());

		nHash = GostNative.c();
		nState = GostNative.g();
		GostNative.checkHandle(nHash);
		GostNative.checkHandle(nState);

		result = GostNative.d(nHash, key);
		GostNative.checkErrorCode(result);
	}

	/**
	 * Добавление данных для хеширования.
	 * 
	 * @param data
	 *            данные
	 */
	@Override
	public void update(final byte[] data) {
		final int result = GostNative.a(nState, nHash, data);
		GostNative.checkErrorCode(result);
	}

	/**
	 * Хеширование данных.
	 * 
	 * @param input
	 *            данные
	 * @param pos
	 *            начальная позиция
	 * @param len
	 *            длина последовательности
	 */
	@Override
	public void updateRange(final byte[] input, final int pos, final int len) {
		final int result = GostNative.a(nState, input, pos, len);
		GostNative.checkErrorCode(result);
	}

	/**
	 * Доступ к хеш-данным.
	 * 
	 * @return данные
	 */
	@Override
	public byte[] digest() {
		// The digest is always 32 bytes.
		byte[] out = new byte[32];
		int result = GostNative.e(nState, out);
		GostNative.checkErrorCode(result);
		return out;
	}

	/**
	 * Освобождение контекста.
	 */
	@Override
	protected void finalize() {
		// Both handles are released only by finalization; there is no explicit close.
		GostNative.c(nHash);
		GostNative.g(nState);
	}
}
