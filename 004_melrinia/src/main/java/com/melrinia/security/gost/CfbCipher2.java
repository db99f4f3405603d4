/*
 * Runs CFB-mode encryption through two native handles: a key-parameter context from GostNative.c()
 * and a cipher context from GostNative.f(). The constructor loads the spec's parameters into the
 * key context. init binds both handles with a direction, state and IV, and crypt then works on the
 * bound cipher context. finalize gives each handle to its matching one-argument overload.
 */
package com.melrinia.security.gost;

final class CfbCipher2 extends CipherBase {

	private long cipherContext;
	private long keyContext;

	public CfbCipher2(CipherSpec cipherSpec) {
		byte[] keyCtx = ParamCache.createParamContext(cipherSpec.getParams());

		// prepare keyContext
		this.keyContext = GostNative.c();
		// create CFB cipher context
		this.cipherContext = GostNative.f();

		GostNative.checkHandle(this.keyContext);
		GostNative.checkHandle(this.cipherContext);
		
		// init reads this key context later, so the parameters must load here; a non-zero code
		// throws from the constructor.
		int rc = GostNative.c(keyContext, keyCtx);
		GostNative.checkErrorCode(rc);


	}

	@Override
	public final void init(int forEncrypt, byte[] iv, byte[] state) {

		// Call this before crypt. It passes forEncrypt as the mode, then state, then iv, which is
		// the reverse of this method's own iv/state order.
		int rc = GostNative.a(cipherContext, keyContext, forEncrypt, state, iv);
		GostNative.checkErrorCode(rc);
	}

	@Override
	public final void crypt(byte[] src, int offset, byte[] dest, int offset2, int length) {
		// Processes length bytes from src at offset into dest at offset2; any non-zero result
		// surfaces as a RuntimeException.
		int rc = GostNative.c(cipherContext, src, offset, dest, offset2, length);
		GostNative.checkErrorCode(rc);
	}

	@Override
	protected final void finalize() {
		GostNative.c(keyContext);
		GostNative.f(cipherContext);
	}
}
