/*
 * Sets up key-generation state from two handles. A native context from b() is filled by a(long,
 * byte[]) with 40 random bytes from a fresh SeededRandomGenerator, and a curve handle comes from
 * ParamCache.createCurveContext. finalize gives them to b(long) and l(long).
 */
package com.melrinia.security.gost;

public final class GostSigner extends KeyGenerator {

	private final long context;
	private final long keyHandle;

	public GostSigner(CurveParamSpec signParams) {
		this.context = GostNative.b();
		GostNative.checkHandle(this.context);
		
		SeededRandomGenerator r = new SeededRandomGenerator();
		byte[] logBuffer = new byte[40];
		r.nextBytes(logBuffer);

		int rc = GostNative.a(context, logBuffer);
		GostNative.checkErrorCode(rc);
		
		this.keyHandle = ParamCache.createCurveContext(signParams);
	}

	@Override
	protected final void finalize() {
		GostNative.b(this.context);
		GostNative.l(this.keyHandle);
	}
	
}
