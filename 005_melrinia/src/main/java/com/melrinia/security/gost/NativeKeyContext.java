package com.melrinia.security.gost;

/** Генератор ключевых значений из драйвера. */
final class NativeKeyContext {
	private long nativeContext;

	/**
	 * Конструктор.
	 *
	 * @param keys
	 *            владелец контекста (не используется)
	 * @param init
	 *            значение инициализации
	 */
	public NativeKeyContext(GostKeyedImpl keys, byte[] init) {
		int result;
		nativeContext = GostNative.newContext();
		GostNative.checkHandle(nativeContext);
		result = GostNative.initSeed(nativeContext, init);
		GostNative.checkResult(result);
	}

	/**
	 * Назначение ключа.
	 *
	 * @param key
	 *            значение
	 */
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
