/*
 * Computes a 32-byte hash over two native handles: a key-parameter context from c() and a state
 * handle from h(). The constructor loads the parameters and starts the state with 32 zero bytes,
 * so update works without calling init first. init restarts the state with a caller's start value
 * and update feeds bytes in. doFinal reads 32 bytes out and reverses their block order before
 * returning them.
 */
package com.melrinia.security.gost;

final class GostHashEngine extends DigestEngine {

	private long keyContext;
	private long stateHandle;

	public GostHashEngine() {
		this(CipherSpec.defaultSpec());
	}

	public GostHashEngine(CipherSpec cipherSpec) {
		byte[] paramCtx = ParamCache.createParamContext(cipherSpec.getParams());

		this.keyContext = GostNative.c();
		this.stateHandle = GostNative.h();
		
		GostNative.checkHandle(this.keyContext);
		GostNative.checkHandle(this.stateHandle);

		int rc = GostNative.c(this.keyContext, paramCtx);
		GostNative.checkErrorCode(rc);

		byte[] src = new byte[32]; // - a default initial hash (all bytes are
									// zeros)

		int hresult = GostNative.b(this.stateHandle, keyContext, src);
		GostNative.checkErrorCode(hresult);
	}

	@Override
	public final void init(byte[] iv) {
		// Uses the same native call the constructor made with zeros, so calling init is optional
		// when the zero start value is wanted.
		int hresult = GostNative.b(this.stateHandle, keyContext, iv);
		GostNative.checkErrorCode(hresult);
	}

	@Override
	public final void update(byte[] src, int offset, int length) {
		int hresult = GostNative.b(this.stateHandle, src, offset, length);
		GostNative.checkErrorCode(hresult);
	}

	@Override
	public final byte[] doFinal() {
		byte[] result = new byte[32];
		int hresult = GostNative.e(this.stateHandle, result);
		GostNative.checkErrorCode(hresult);
		
		// The bytes are reordered in place, with result as both source and destination and all 32
		// bytes as both lengths. The caller therefore gets the reordered bytes, not the native
		// output order.
		ParamCache.reverseBlockOrder(result, 0, result, 0, result.length, result.length);
		return result;
	}

	@Override
	protected final void finalize() {
		// keyContext is a key-parameter context, so it is freed with c(long), not h(long).
		GostNative.c(this.keyContext);
		GostNative.h(this.stateHandle);
	}
}
