/*
 * Runs ECB-mode encryption through a key-parameter context from GostNative.c() and a cipher
 * context from GostNative.d(). The constructor fills the key context with the spec's parameters.
 * init binds the two handles and crypt works on the bound cipher context. finalize hands each
 * handle to its one-argument overload.
 */
package com.melrinia.security.gost;

final class EcbCipher2 extends CipherBase {

	private long cipherContext;
	private long keyContext;

	public EcbCipher2(CipherSpec cipherSpec) {
		byte[] keyCtx = ParamCache.createParamContext(cipherSpec.getParams());

		// prepare keyContext
		this.keyContext = GostNative.c();
		// create ECB cipher context
		this.cipherContext = GostNative.d();

		GostNative.checkHandle(this.keyContext);
		GostNative.checkHandle(this.cipherContext);
		
		int rc = GostNative.c(keyContext, keyCtx);
		GostNative.checkErrorCode(rc);


	}

	@Override
	public final void init(int forEncrypt, byte[] iv, byte[] state) {

		// The state argument is not passed on; only the direction and iv reach this native call.
		int rc = GostNative.a(cipherContext, keyContext, forEncrypt, iv);
		GostNative.checkErrorCode(rc);
	}

	@Override
	public final void crypt(byte[] src, int offset, byte[] dest, int offset2, int length) {
		// Shares its parameter list with the OFB and CFB crypt entries, so the method name alone
		// picks the ECB entry.
		int rc = GostNative.a(cipherContext, src, offset, dest, offset2, length);
		GostNative.checkErrorCode(rc);
	}

	@Override
	protected final void finalize() {
		GostNative.c(keyContext);
		GostNative.d(cipherContext);
	}
}
