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
		byte[] key = GostCache.bitLength(cipher.copyTable());

		nHash = GostNative.newHashContext();
		nState = GostNative.newStateContext();
		GostNative.checkHandle(nHash);
		GostNative.checkHandle(nState);

		result = GostNative.nativeInitHash(nHash, key);
		GostNative.checkResult(result);
	}

	/**
	 * Добавление данных для хеширования.
	 * 
	 * @param data
	 *            данные
	 */
	@Override
	public void update(final byte[] data) {
		final int result = GostNative.nativeUpdate(nState, nHash, data);
		GostNative.checkResult(result);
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
		final int result = GostNative.nativeUpdateRange(nState, input, pos, len);
		GostNative.checkResult(result);
	}

	/**
	 * Доступ к хеш-данным.
	 * 
	 * @return данные
	 */
	@Override
	public byte[] digest() {
		byte[] out = new byte[4];
		int result = GostNative.nativeFinal(nState, out);
		GostNative.checkResult(result);
		return out;
	}

	/**
	 * Освобождение контекста.
	 */
	@Override
	protected void finalize() {
		GostNative.freeHash(nHash);
		GostNative.freeState(nState);
	}
}
