/*
 * Computes a GOST R 34.11 hash through a native CryptoCom context. h0 holds the 32-byte starting
 * value, and initContext clears the context and reloads it with h0 and the S-box. This happens on
 * construction, on each init and after each doFinal, so every hash starts from the same h0 until
 * init changes it.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class CComDigestEngine extends Digest {

	private int sbox;

	private long context;

	private byte[] h0;

	public CComDigestEngine(GOST28147CipherParams cipherParams) {
		this.context = 0;
		this.h0 = new byte[0x20];
		this.sbox = CComParam.getParam(cipherParams);
		this.context = CryptoCom.GOSTH_new();
		// Starting from ZERO_SYNC lets update be called without a prior init.
		init(ZERO_SYNC);
	}

	public void init(byte[] sync) {
		if (sync.length != 0x20) {
			throw new IllegalArgumentException("invalid sync length: "
					+ sync.length);
		}
		// Copying into h0 means later changes to the caller's array do not alter the starting
		// value.
		System.arraycopy(sync, 0, h0, 0, sync.length);
		initContext();
	}

	public void update(byte[] b, int offset, int len) {
		CryptoCom.GOSTH_update(context, b, offset, len);
	}

	public byte[] doFinal() {
		byte[] result = CryptoCom.GOSTH_final(context);
		initContext();
		// The native result is rewritten in place by swapByteOrder over its full length before it
		// is returned.
		Utils.swapByteOrder(result, 0, result, 0, result.length, result.length);
		return result;
	}

	protected void finalize() {
		CryptoCom.GOSTH_free(context);
	}

	private void initContext() {
		CryptoCom.GOSTH_clean(context);
		CryptoCom.GOSTH_init(context, h0, sbox);
	}

	private static final byte[] ZERO_SYNC = new byte[] { (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00 };

}
