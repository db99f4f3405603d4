/*
 * Caches one CryptoCSignParam per GOST3410Params key, each holding CMalloc copies of that key's p,
 * q and a values, and frees the three buffers when the object is finalized.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CMalloc;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.util.MathUtils;

import java.util.Hashtable;

class CryptoCSignParam {

	public static final int KEY_SIZE = 32;

	private CMalloc p, q, a;

	private CryptoCSignParam(CMalloc p, CMalloc q, CMalloc a) {
		this.p = p;
		this.q = q;
		this.a = a;
	}

	protected void finalize() {
		p.free();
		q.free();
		a.free();
	}

	/**
	 * The getters return the stored buffers themselves, not copies, so every caller shares them
	 * and finalize is what frees them.
	 */
	public CMalloc getP() {
		return p;
	}

	public CMalloc getQ() {
		return q;
	}

	public CMalloc getA() {
		return a;
	}

	private static Hashtable paramStore = new Hashtable();

	/**
	 * An equal params object already in the store returns the cached entry, so lookups depend on
	 * that type's equals and hashCode; otherwise p and q are copied as given, and a is first
	 * passed through MathUtils.alignArray with p's byte size.
	 */
	public static CryptoCSignParam getParam(GOST3410Params params) {
		CryptoCSignParam res = (CryptoCSignParam) paramStore.get(params);
        if (res != null) return res;

        byte[] bytes = params.getP();
		CMalloc p = new CMalloc(bytes.length);
        p.copyIn(0, bytes, 0, bytes.length);

        bytes = params.getQ();
        CMalloc q = new CMalloc(bytes.length);
        q.copyIn(0, bytes, 0, bytes.length);

        bytes = MathUtils.alignArray(params.getA(), p.getSize());
        CMalloc a = new CMalloc(bytes.length);
        a.copyIn(0, bytes, 0, bytes.length);

        res = new CryptoCSignParam(p, q, a);
        paramStore.put(params, res);
			return res;
		}

}
