package com.melrinia.security.gost;

/**
 * Нативная реализация генератора GostPrng.
 * 
 */
final class GostPrngImpl extends GostPrng {
	private final long nativeContext = GostNative.b();
	private final long cipherKey;
	private byte[] state;
	private byte[] seed;

	/**
	 * Основной конструктор.
	 * 
	 * @param p8
	 *            параметры алгоритма
	 */
	public GostPrngImpl(GostDomainParams p8) {
		GostNative.checkHandle(nativeContext);
		int result;

		GostKeyedImpl seeder = new GostKeyedImpl();
		byte[] seed = new byte[40];
		seeder.setKey(seed);
		result = GostNative.a(nativeContext, seed);
		GostNative.checkErrorCode(result);

		cipherKey = GostCache.createContextFor(p8);
	}

	/**
	 * Регистрация зерна гаммы.
	 * 
	 * @param seed
	 *            гамма
	 */
	@Override
	public void setSeed(byte[] seed) {
		int result = GostNative.b(nativeContext, seed);
		GostNative.checkErrorCode(result);

		this.seed = null;
		this.state = null;
	}

	/**
	 * Установка последовательности псевдослучайных чисел.
	 */
	@Override
	public void reseed() {
		int result;
		seed = new byte[32];
		state = new byte[128];
		result = GostNative.e(cipherKey, nativeContext, seed, state);
		GostNative.checkErrorCode(result);
	}

	/**
	 * Доступ к гамме.
	 * 
	 * @return гамма
	 */
	@Override
	public byte[] getSeed() {
		return seed;
	}

	/**
	 * Доступ к состоянию.
	 * 
	 * @return состояние
	 */
	@Override
	public byte[] getState() {
		return state;
	}

	/**
	 * Расчет зерна.
	 * 
	 * @param seed
	 *            гамма
	 * @return результат вычисления
	 */
	@Override
	public byte[] generate(final byte[] seed) {
		this.state = new byte[128];

		byte[] actual = GostCache.reduceModOrder(seed, cipherKey);
		int result = GostNative.a(cipherKey, actual, state);
		GostNative.checkErrorCode(result);

		return this.state;
	}

	/**
	 * Освобождение контекста.
	 */
	@Override
	protected void finalize() {
		GostNative.b(nativeContext);
		GostNative.h(cipherKey);
	}
}
