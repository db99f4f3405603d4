/*
 * Adapts GOST3410ECParams to AlgParamSpec. Every constructor ends in the one taking params, which
 * also asks RFC4357 for the matching OID, and the byte getters forward to the wrapped params.
 */
package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.core.GOST3410ECParams;

/**
 * Обертка для GOST3410ECParams, которая для известных параметров вернет их OID
 * в поле String oid
 */
public class GOST3410ECParamsWrapper implements AlgParamSpec {

	private GOST3410ECParams params;
	private String oid;

	public GOST3410ECParamsWrapper(GOST3410ECParams params) {
		this.params = params;
		// With null params the oid stays null, and the byte getters and equals throw
		// NullPointerException.
		if (params != null)
			this.oid = RFC4357.getOID(params);
	}

	/**
	 * The OID is resolved to params and then resolved back through getOID, so the stored oid comes
	 * from RFC4357 rather than from the argument.
	 */
	public GOST3410ECParamsWrapper(String oid) {
		this(RFC4357.getByOID(oid));
	}

	public GOST3410ECParamsWrapper(byte[] p, byte[] a, byte[] b, byte[] q, byte[] xp, byte[] yp) {
		this(GOST3410ECParams.getParams(p, a, b, q, xp, yp));
	}

	public GOST3410ECParams getParams() {
		return params;
	}

	public String getOID() {
		return oid;
	}

	public byte[] getP() {
		return params.getP();
	}

	public byte[] getA() {
		return params.getA();
	}

	public byte[] getB() {
		return params.getB();
	}

	public byte[] getQ() {
		return params.getQ();
	}

	public byte[] getPx() {
		return params.getPx();
	}

	public byte[] getPy() {
		return params.getPy();
	}

	/**
	 * Equality rests on the wrapped params only; the oid is not compared.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof GOST3410ECParamsWrapper)) return false;
		return params.equals(((GOST3410ECParamsWrapper) obj).params);
	}

	public boolean isLegacy() {
		return false;
	}

}
