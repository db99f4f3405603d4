/*
 * Signs a hash through the MultiSoftToolkit singleton; verification throws
 * UnsupportedOperationException. initSign ignores its key, so signing uses whichever key the
 * toolkit currently holds.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;

public class MultiSoftECSignEngine extends Sign {

	@Override
	public void initSign(PrivateKey privateKey) {
	}

	@Override
	public byte[] sign(byte[] hash) {
		// Byte reversal is done on a copy, so the caller's hash array stays unchanged.
		byte[] m = new byte[hash.length];
		System.arraycopy(hash, 0, m, 0, hash.length);
		// порядок байт хэша и обеих половин подписи меняется на обратный
		Utils.swapByteOrder(m, 0, m, 0, 32, 32);
		byte[] sign = MultiSoftToolkit.getInstance().sign(m);
		Utils.swapByteOrder(sign, 0, sign, 0, 32, 32);
		Utils.swapByteOrder(sign, 32, sign, 32, 32, 32);
		return sign;
	}

	@Override
	public void initVerify(PublicKey publicKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean verify(byte[] hash, byte[] signature) {
		throw new UnsupportedOperationException();
	}
}
