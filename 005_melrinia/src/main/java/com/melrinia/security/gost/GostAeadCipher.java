package com.melrinia.security.gost;

/**
 * Класс реализует AEAD-шифрование.
 *
 */
final class GostAeadCipher extends AeadCipher {
	private final long nativeContext = GostNative.b();
	private final long macContext = GostNative.l();
	private final long keyContext;
	private long transportContext;
	private long diversifyContext;

	/**
	 * Основной конструктор.
	 *
	 * @param p8
	 *            параметры шифровального алгоритма
	 */
	public GostAeadCipher(final GostDomainParams p8) {
		GostNative.checkHandle(nativeContext);
		GostNative.checkHandle(macContext);

		int result;
		GostKeyedImpl seeder = new GostKeyedImpl();
		byte[] seed = new byte[40];
		seeder.setKey(seed);
		result = GostNative.a(nativeContext, seed);
		GostNative.checkErrorCode(result);

		keyContext = GostCache.createContextFor(p8);
		transportContext = 0;
		diversifyContext = 0;

		long[] vector = new long[1];
		GostCache.getInstance().transformBlocks(vector, keyContext);
		transportContext = vector[0];
		GostNative.checkHandle(transportContext);
	}

	/**
	 * Регистрация ключевого значения.
	 *
	 * @param key
	 *            значение
	 */
	@Override
	public void setKey(final byte[] key) {
		byte[] reducedKey = GostCache.reduceModOrder(key, keyContext);

		int result = GostNative.b(macContext, keyContext,
				reducedKey, nativeContext);
		GostNative.checkErrorCode(result);
	}

	/**
	 * Проверка блока данных.
	 *
	 * @param block
	 *            блок данных
	 * @return проверенные данные
	 */
	@Override
	public byte[] processBlock(final byte[] block) {
		byte[] output = new byte[64];
		int result = GostNative.d(macContext, transportContext,
				block, output);
		GostNative.checkErrorCode(result);
		return output;
	}

	/**
	 * Назначение гаммы.
	 *
	 * @param diversify
	 *            гамма
	 */
	@Override
	public void setNonce(byte[] diversify) {
		byte[] transport = GostCache
				.padLeft(diversify, 128);
		int result = GostNative.b(macContext, keyContext,
				transport);
		GostNative.checkErrorCode(result);

		long[] vector = new long[1];
		GostCache.getInstance()
				.transformBlocksKeyed(vector, keyContext, transport);
		diversifyContext = vector[0];
		GostNative.checkHandle(diversifyContext);
	}

	/**
	 * Проверка подписи.
	 *
	 * @param block
	 *            блок данных
	 * @param mac
	 *            код аутентификации
	 * @return false если с подписью что-то не так
	 */
	@Override
	public boolean verify(byte[] block, byte[] mac) {
		int result = GostNative.b(macContext, transportContext,
				diversifyContext, block, mac);
		// 8 - неверная подпись, 0 - успех
		if (result == 8)
			return false;
		if (result == 0)
			return true;
		GostNative.checkErrorCode(result);
		return false;
	}

	/**
	 * Освобождение контекста.
	 */
	@Override
	protected void finalize() {
		GostNative.b(nativeContext);
		GostNative.h(keyContext);
		GostNative.l(macContext);
		if (transportContext != 0)
			GostNative.j(transportContext);
		if (diversifyContext != 0)
			GostNative.j(diversifyContext);
	}
}
