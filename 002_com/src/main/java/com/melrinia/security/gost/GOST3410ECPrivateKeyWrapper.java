/*
 * Wraps GOST3410ECPrivateKey as a PrivateKey. getEncoded returns the raw d value, and equality
 * compares both the parameters and the d bytes.
 */
package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECPrivateKey;

import java.math.BigInteger;

/**
 * Обертка для GOST3410ECPrivateKey
 */
public class GOST3410ECPrivateKeyWrapper implements PrivateKey {

	private GOST3410ECPrivateKey key;

	public GOST3410ECPrivateKeyWrapper(GOST3410ECPrivateKey key) {
		this.key = key;
	}

	/**
	 * d is read as an unsigned big-endian number, reduced modulo q, and re-encoded with
	 * toByteArray, which is minimal and signed, so the result's length may differ from the input.
	 * Example: input 0x01 0x05 (261) with q 7 gives 2, stored as the single byte 0x02; a result
	 * with its top bit set gains a leading zero byte.
	 */
	public GOST3410ECPrivateKeyWrapper(GOST3410ECParams params, byte[] d) {
		BigInteger d_ = new BigInteger(1, d);
		BigInteger q_ = new BigInteger(1, params.getQ());
		d_ = d_.mod(q_);
		d = d_.toByteArray();
		this.key = new GOST3410ECPrivateKey(params, d);
	}

	public GOST3410ECPrivateKey getKey() {
		return key;
	}

	public byte[] getD() {
		return key.getD();
	}

	public AlgParamSpec getAlgParams() {
		// Builds a new wrapper on every call, and that constructor also performs the OID lookup.
		return new GOST3410ECParamsWrapper(key.getParams());
	}

	public GOST3410ECParams getParams() {
		return key.getParams();
	}

	public byte[] getEncoded() {
		return key.getD();
	}
	
	public boolean equals(Object obj) {
		if (this ==obj) return true;
		if (!(obj instanceof GOST3410ECPrivateKeyWrapper)) return false;
		GOST3410ECPrivateKey otherKey = ((GOST3410ECPrivateKeyWrapper)obj).getKey();
		return otherKey.getParams().equals(key.getParams()) && com.melrinia.util.Utils.equalsBlock(otherKey.getD(), key.getD());
	}

}
