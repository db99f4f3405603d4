package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.security.RandomCallback;

/**
 *	Генератор случайных чисел.
 */
final class CryptoCRndGenerator extends RndGen {

	/**
	 *	Функция <libre>crypto-c</libre> для генерации случайных данных.
	 */
	private CFunc generator = new CFunc("crypto-c", "CrypC_Random_Fill");

	private CMalloc state;

	/**
	 *	Создает генератор и его состояние.
	 */
	public CryptoCRndGenerator() {
		this.state = CryptoCUtils.new_RND_State();
	}

	/**
	 *	Ничего не выполняет.
	 */
	public void init(final RandomCallback callback) {
	}

	/**
	 *	Ничего не выполняет.
	 */
	public void setSeed(final byte[] seed) {
	}

	/**
	 *	Аналогичен вызову <code>"CrypC_Random_Fill"</code>
	 *	и последующему <code>free</code> для <code>cm_random</code>.
	 */
	public void nextBytes(final byte[] buf) {
		// Native memory is allocated for each call and freed in finally, even when the fill fails.
		CMalloc cm_random = new CMalloc(buf.length);
		try {
			int status = this.generator.callInt(new Object[] {this.state, cm_random, new Integer(buf.length)});
			if(status != CryptoCUtils.RET_OK) {
	           	// The message names a different function than the one actually called,
	           	// CrypC_Random_Fill; searching logs for it will not find that name.
	           	throw new RuntimeException("Fill_Field_By_Random: " + status);
			}
			cm_random.copyOut(0, buf, 0, buf.length);
		} finally {
			cm_random.free();
		}
	}

	/**
	 *	Аналогичен вызову <code>free</code> для <code>state</code>.
	 */
	protected void finalize() {
		// The native random state lives as long as this object and is released only when it is
		// finalized.
		this.state.free();
	}

}
