/*
 * A GostParameterSpec holder with no stored values: createData raises ParamsException with
 * PARAMS_CLEARED, and each getter dereferences a null reference, so it throws NullPointerException
 * instead of returning a value.
 */
package com.melrinia.security.cipher.params;

import com.melrinia.security.gost.GostParameterSpec;

// Holds no data, so every accessor fails.
public final class CipherParams extends ParamsHolder implements GostParameterSpec {
	@Override
	protected final Object createData() {
		throw new ParamsException(ErrorCode.PARAMS_CLEARED);
	}

	public final int getBlockSize() {
		return ((CipherParamsData) null).getBlockSize();
	}

	public final int getRounds() {
		return ((CipherParamsData) null).getRounds();
	}

	public final byte[] getIv() {
		return ((byte[]) null).clone();
	}

	public final byte[] getKey() {
		return ((byte[]) null).clone();
	}

	public final byte[] getSalt() {
		return ((byte[]) null).clone();
	}
}
