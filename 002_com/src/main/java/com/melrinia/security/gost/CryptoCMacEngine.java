/*
 * Computes a GOST 28147-89 MAC through native crypto-c functions. Only whole 8-byte blocks go to
 * the native context, and any tail is kept in rem between update calls. init copies the key in and
 * calls initContext, which must happen before update or doFinal. doFinal zero-pads a pending tail
 * to one block, finalizes, and calls initContext again, so the instance can compute the next MAC
 * under the same key. finalize releases all native memory.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.security.core.GOST28147CipherParams;

/**
 *	Реализация имитовставки ГОСТ 28147.
 */
final class CryptoCMacEngine extends Mac {

	/**
	 *	Функции <libre>crypto-c</libre>
	 */
	private CFunc engineClear = new CFunc("crypto-c", "CrypC_G28147_1989_mac_clear");

	private CFunc engineInit = new CFunc("crypto-c", "CrypC_G28147_1989_mac_init");

	private CFunc engineUpdate = new CFunc("crypto-c", "CrypC_G28147_1989_mac_update");

	private CFunc engineFinal = new CFunc("crypto-c", "CrypC_G28147_1989_mac_final");

	private CMalloc context;

	private CMalloc pe;

	private CMalloc state;

	private CMalloc key;

	private CMalloc sync;

	/**
	 *	Длина формируемой имитовставки.
	 */
	public static final int MAC_LENGTH = 8;

	/**
	 *	Длина остатка.
	 */
	private int remLen = 0;

	/**
	 *	Остаток - необработанные буферы длины меньшей блока (8 байт).
	 */
	private byte[] rem = new byte[8];

	/**
	 *	Создает экземпляр Mac для вычисления хеша на заданных параметрах.
	 */
	public CryptoCMacEngine(final GOST28147CipherParams params) {
		this.context = CryptoCUtils.new_G28147_1989_mac();
		this.pe = CryptoCUtils.new_COM_State();
		this.state = CryptoCUtils.new_RND_State();
		this.sync = CryptoCUtils.malloc(8);
		this.key = CryptoCUtils.malloc(32);
		byte[][] sBox = params.getSBox();
		// S-box rows go into pe in reverse order, 16 bytes each, filling 128 consecutive bytes:
		// sBox[7][0] lands at byte 0 and sBox[0][15] at byte 127.
		for(int i = 7, k = 0; i >= 0; i--) {
			for(int j = 0; j < 16; j++, k++) {
				this.pe.setByte(k, sBox[i][j]);
			}
		}
	}

	/**
	 *	Задает ключ.
	 */
	public void init(final byte[] key) {
		this.key.copyIn(0, key, 0, key.length);
		// The key bytes are converted by changeByteOrder4 over their full length before
		// initContext hands key to mac_init.
		CryptoCUtils.changeByteOrder4(this.key,0,key.length);
		this.initContext();
	}

	/**
	 *	Добавляет блок данных к хешуемому тексту.
	 */
	public void update(final byte[] data, final int offset, final int length) {
		CMalloc buf = null;
		try {
			// Only a multiple of 8 bytes is sent: remLen 3 and length 10 give total 13, mod 5,
			// byteLength 8 and start 5, so the 3 saved bytes plus data[offset..offset+5) are sent.
			int totalLength = this.remLen + length;
			int mod = totalLength % 8;
			int byteLength = totalLength - mod;
			int start = 0;
			if(byteLength != 0) {
				buf = new CMalloc(byteLength);

				buf.copyIn(0, this.rem, 0, this.remLen);

				start = byteLength - this.remLen;

				buf.copyIn(this.remLen, data, offset, start);
				CryptoCUtils.changeByteOrder4(buf,0,byteLength);

				int status = this.engineUpdate.callInt(new Object[] {this.context, buf, new Integer(byteLength)});
				if(status != CryptoCUtils.RET_OK) {
					throw new RuntimeException("CrypC_G28147_1989_mac_update: " + status);
				}
				this.remLen = 0;
			}
			if(mod != 0) {
				// With remLen 2 and length 3, byteLength is 0, so 3 bytes are appended at
				// rem[2..5) and remLen becomes 5; after a send, remLen is 0 and the tail starts at
				// rem[0].
				Utils.copy(data, offset + start, this.rem, this.remLen, mod - this.remLen);
				this.remLen = mod;
			}
		} finally {
			if(buf != null) {
				buf.free();
			}
		}
	}

	/**
	 *	Возвращает вычисленный вектор с имитовставкой.
	 */
	public byte[] doFinal() {
		CMalloc buf = new CMalloc(MAC_LENGTH);
		try {
			if(this.remLen != 0) {
				for(int i = this.remLen; i < MAC_LENGTH; i++) {
					this.rem[i] = 0;
				}
				buf.copyIn(0, this.rem, 0, MAC_LENGTH);
				CryptoCUtils.changeByteOrder4(buf,0,MAC_LENGTH);
				int status = this.engineUpdate.callInt(new Object[] {this.context, buf, new Integer(MAC_LENGTH)});
				if(status != CryptoCUtils.RET_OK) {
					throw new RuntimeException("CrypC_G28147_1989_mac_update: " + status);
				}
			}
			int status = this.engineFinal.callInt(new Object[] {this.context, buf});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_G28147_1989_mac_final: " + status);
			}
			// The byte order of the native result is converted back, and only its first 4 bytes
			// are copied into the returned array.
			CryptoCUtils.changeByteOrder4(buf,0,MAC_LENGTH);
			byte[] result = new byte[4];
			buf.copyOut(0, result, 0, result.length);
			this.initContext();
			return result;
		} finally {
			buf.free();
		}
	}

	/**
	 *	Аналогичен вызовам <code>"CrypC_G28147_1989_mac_clear"</code>
	 *	и по одному <code>free</code> для каждой из структур <code>key</code>,
	 *	<code>sync</code>, <code>state</code>, <code>pe</code> и <code>context</code>.
	 */
	protected void finalize() {
		this.engineClear.callInt(new Object[] {this.context});
		this.key.free();
		this.sync.free();
		this.state.free();
		this.pe.free();
		this.context.free();
	}

	/**
	 *	Аналогичен вызовам <code>"CrypC_G28147_1989_mac_clear"</code> и
	 *	<code>"CrypC_G28147_1989_mac_init"</code> с последющим обнулением <code>remLen</code>.
	 */
	private void initContext() {
		int status = this.engineClear.callInt(new Object[] {this.context});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_G28147_1989_mac_clear: " + status);
		}
		status = this.engineInit.callInt(new Object[] {this.context, this.pe, this.state, this.key, this.sync});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_G28147_1989_mac_init: " + status);
		}
		this.remLen = 0;
	}

}
