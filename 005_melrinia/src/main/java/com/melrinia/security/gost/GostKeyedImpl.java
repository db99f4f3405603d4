package com.melrinia.security.gost;

/**
 * Генератор ключевых значений на основе нативного контекста.
 *
 */
class GostKeyedImpl extends GostKeyed {
	private long nativeContext;
	private static NativeKeyContext seeder;

	/** Конструктор */
	public GostKeyedImpl() {
		int result;
		synchronized (GostKeyedImpl.class) {
			if (seeder == null) {
				byte[] init = new byte[40];
				result = GostNative.allocSeed(init);
				GostNative.checkResult(result);

				seeder = new NativeKeyContext(this, init);
				// затираем начальное значение
				for (int i = init.length - 1; i >= 0; i--) {
					init[i] = 0;
				}
			}
		}

		byte[] key = new byte[40];
		seeder.setKey(key);

		nativeContext = GostNative.newContext();
		GostNative.checkHandle(nativeContext);
		result = GostNative.initSeed(nativeContext, key);

		GostNative.checkResult(result);
	}

	/**
	 * Назначение ключа.
	 *
	 * @param key
	 *            значение
	 */
	@Override
	public synchronized void setKey(byte[] key) {
		int result = GostNative.nativeSetKey(nativeContext, key);
		GostNative.checkResult(result);
	}

	/** Освобождение контекста. */
	@Override
	protected void finalize() {
		GostNative.freeContext(nativeContext);
	}
}
