package com.melrinia.security.gost;

/**
 * Нативная реализация генератора GostPrng.
 * 
 */
final class GostPrngImpl extends GostPrng {
	private final long nativeContext = GostNative.newContext();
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
		result = GostNative.initSeed(nativeContext, seed);
		GostNative.checkResult(result);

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
		int result = GostNative.nativeSetSeed(nativeContext, seed);
		GostNative.checkResult(result);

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
		result = GostNative.nativeDerive(cipherKey, nativeContext, seed, state);
		GostNative.checkResult(result);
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
		int result = GostNative.nativeGenerate(cipherKey, actual, state);
		GostNative.checkResult(result);

		return this.state;
	}
}
