/*
 * Same empty holder shape as the key variant: createData raises ParamsException with
 * PARAMS_CLEARED, and each getter clones a null reference and throws NullPointerException.
 */
package com.melrinia.security.cipher.params;

import com.melrinia.security.gost.GostParameterSpec;

// Holds no data, so every accessor fails.
public final class MacParams extends ParamsHolder implements GostParameterSpec {
	@Override
	protected final Object createData() {
		throw new ParamsException(ErrorCode.PARAMS_CLEARED);
	}

	public final byte[] getSbox() {
		return ((byte[]) null).clone();
	}

	public final byte[] getKey() {
		return ((byte[]) null).clone();
	}

	public final byte[] getSalt() {
		return ((byte[]) null).clone();
	}

	public final byte[] getIv() {
		return ((byte[]) null).clone();
	}

	public final byte[] getMac() {
		return ((byte[]) null).clone();
	}

	public final byte[] getPadding() {
		return ((byte[]) null).clone();
	}
}
