/*
 * Holds a parameter set made of an int S-box, a mode byte and four byte arrays, and turns it into
 * a DstuParamsData through createData. ECDomain.fromCoordinates checks the values when they come
 * from raw arrays and again on every createData call, so a bad set fails with ParamsException
 * instead of producing data. Getters return clones, and equals and hashCode compare the array
 * contents of the same six fields.
 */
package com.melrinia.security.cipher.params;

import java.util.Arrays;

import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.core.Utils;

public final class Gost28147Params extends CurveParamsBase implements GostParameterSpec {
	private int[] sbox;
	private byte mode;
	private byte[] iv;
	private byte[] key;
	private byte[] salt;
	private byte[] mac;


	/**
	 * Validates before storing anything, so a rejected set never yields an object; the S-box is
	 * stored as a clone, so later edits by the caller do not reach it.
	 */
	public Gost28147Params(int[] sbox, byte mode, byte[] iv, byte[] key, byte[] salt, byte[] mac) {
		validateParams(sbox, mode, iv, key, salt, mac);

		this.mode = mode;
		this.sbox = sbox.clone();
		this.iv   = Utils.copy(iv  );
		this.key  = Utils.copy(key );
		this.salt = Utils.copy(salt);
		this.mac  = Utils.copy(mac );
	}

	/**
	 * Turns an IllegalArgumentException from the check into a ParamsException carrying only its
	 * message.
	 */
	private static void validateParams(int[] sbox, byte mode, byte[] iv, byte[] key, byte[] salt, byte[] mac) throws ParamsException {
		try {
			ECDomain.fromCoordinates(sbox, mode, iv, key, salt, mac);
		} catch (IllegalArgumentException e) {
			throw new ParamsException(e.getMessage());
		}
	}

	/**
	 * The source's createData must return DstuParamsData, or the cast throws ClassCastException.
	 * Fields map as curve B to iv, order to key, base X to salt and base Y to mac, and this path
	 * runs no validation.
	 */
	public Gost28147Params(CurveParamsBase qval) {
		DstuParamsData data = (DstuParamsData) qval.createData();

		sbox = data.getPolynomialTerms();
		mode = data.getFormatId();

		this.iv   = data.getCurveB ();
		this.key = data.getOrder  ();

		this.salt = data.getBaseX  ();
		this.mac  = data.getBaseY  ();
	}
	
	/**
	 * Any null field raises PARAMS_CLEARED before validation runs.
	 */
	private DstuParamsData toEncodable() {
		if (sbox == null ||
			iv == null   ||
			key == null ||
			salt == null ||
			mac == null)
			throw new ParamsException(ErrorCode.PARAMS_CLEARED);
		validateParams(sbox, mode, iv, key, salt, mac);
		return new DstuParamsData(sbox, mode, iv, key, salt, mac);
	}	

	public final byte getMode() {
		return mode;
	}

	public final byte[] getIv() {
		return iv.clone();
	}

	public final int[] getSbox() {
		return sbox.clone();
	}

	public final byte[] getKey() {
		return key.clone();
	}

	public final byte[] getSalt() {
		return salt.clone();
	}

	public final byte[] getMac() {
		return mac.clone();
	}

	/**
	 * Uses exactly the fields compared in equals, so equal objects hash alike.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(salt);
		result = prime * result + Arrays.hashCode(mac);
		result = prime * result + mode;
		result = prime * result + Arrays.hashCode(iv);
		result = prime * result + Arrays.hashCode(sbox);
		result = prime * result + Arrays.hashCode(key);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Gost28147Params other = (Gost28147Params) obj;
		if (!Arrays.equals(salt, other.salt))
			return false;
		if (!Arrays.equals(mac, other.mac))
			return false;
		if (mode != other.mode)
			return false;
		if (!Arrays.equals(iv, other.iv))
			return false;
		if (!Arrays.equals(sbox, other.sbox))
			return false;
		if (!Arrays.equals(key, other.key))
			return false;
		return true;
	}

	@Override
	protected final Object createData() {
		return toEncodable();
	}
}
