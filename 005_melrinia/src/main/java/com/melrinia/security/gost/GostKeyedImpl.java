/*
 * Each instance sets up its own native context from 40 bytes drawn out of one shared
 * NativeKeyContext, created lazily under a class lock from a 40-byte native-initialized buffer
 * that is zeroed afterwards; setKey passes arrays to that context and finalize releases it.
 */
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
		// The class lock keeps concurrent constructors from creating the shared seeder twice.
		synchronized (GostKeyedImpl.class) {
			if (seeder == null) {
				byte[] init = new byte[40];
				result = GostNative.a(init);
				GostNative.checkErrorCode(result);

				seeder = new NativeKeyContext(this, init);
				// затираем начальное значение
				for (int i = init.length - 1; i >= 0; i--) {
					init[i] = 0;
				}
			}
		}

		byte[] key = new byte[40];
		seeder.setKey(key);

		nativeContext = GostNative.b();
		GostNative.checkHandle(nativeContext);
		result = GostNative.a(nativeContext, key);

		GostNative.checkErrorCode(result);
	}

	/**
	 * Назначение ключа.
	 *
	 * @param key
	 *            значение
	 */
	@Override
	public synchronized void setKey(byte[] key) {
		// Synchronized, so calls on this instance's native context never overlap.
		int result = GostNative.c(nativeContext, key);
		GostNative.checkErrorCode(result);
	}

	/** Освобождение контекста. */
	@Override
	protected void finalize() {
		GostNative.b(nativeContext);
	}
}
