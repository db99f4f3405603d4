package com.melrinia.security.gost;

/** Генератор ключевых значений из драйвера. */
final class NativeKeyContext {
	/**
	 * One instance serves every GostKeyedImpl. The keys argument of the constructor is ignored.
	 */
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
		nativeContext = GostNative.b();
		GostNative.checkHandle(nativeContext);
		result = GostNative.a(nativeContext, init);
		GostNative.checkErrorCode(result);
	}

	/**
	 * Назначение ключа.
	 *
	 * @param key
	 *            значение
	 */
	public synchronized void setKey(byte[] key) {
		int result = GostNative.c(nativeContext, key);
		GostNative.checkErrorCode(result);
	}

	/** Освобождение контекста. */
	@Override
	protected void finalize() {
		GostNative.b(nativeContext);
	}
}
