/*
 * Builds signature-verification state from four handles. A native context from b() is seeded with
 * 40 random bytes, and a second handle comes from l(). A curve handle comes from
 * ParamCache.createCurveContext, and a session handle is written by ParamCache.cryptWordsFlagged.
 * finalize releases all of them, skipping any session-type field that is still zero.
 */
package com.melrinia.security.gost;

public final class GostVerifier extends SignEngine {

	private final long context;
	private final long keyHandle;
	private final long precomputeHandle;
	private long sessionHandle;
	private long spareHandle;

	public GostVerifier(CurveParamSpec signParams) {
		this.context = GostNative.b();
		precomputeHandle = GostNative.l();
		GostNative.checkHandle(this.context);
		GostNative.checkHandle(precomputeHandle);

		SeededRandomGenerator r = new SeededRandomGenerator();
		byte[] logBuffer = new byte[40];
		r.nextBytes(logBuffer);

		int rc = GostNative.a(context, logBuffer);
		GostNative.checkErrorCode(rc);

		this.keyHandle = ParamCache.createCurveContext(signParams);

		boolean arithFlag = false;
		// preparation
		sessionHandle = 0L;
		spareHandle = 0L;

		// cryptWordsFlagged returns its handle through this array's single slot. A zero left there
		// fails the checkHandle below.
		long[] sessionParts = new long[1];
		ParamCache paramCache = ParamCache.getInstance();
		
		paramCache.cryptWordsFlagged(sessionParts, keyHandle, arithFlag);
		sessionHandle = sessionParts[0];
		
		GostNative.checkHandle(sessionHandle);
	}

	@Override
	protected final void finalize() {
		GostNative.b(this.context);
		GostNative.l(this.keyHandle);
		GostNative.l(precomputeHandle);

		// Zero marks a handle that was never obtained, so only obtained handles reach n(long).
		if (sessionHandle != 0L) {
			GostNative.n(sessionHandle);
		}

		if (spareHandle != 0L) {
			GostNative.n(spareHandle);
		}
	}



}
