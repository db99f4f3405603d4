/*
 * Runs OFB-mode encryption through a key-parameter context from GostNative.c() and a cipher
 * context from GostNative.e(). The constructor loads the spec's parameters into the key context.
 * init binds both handles with a state and an IV, and crypt processes bytes through the bound
 * cipher context. finalize hands each handle to its one-argument overload.
 */
package com.melrinia.security.gost;

final class OfbCipher extends CipherBase {

	private long keyContext;
	private long cipherContext;

	public OfbCipher(CipherSpec cipherSpec) {
		byte[] params = ParamCache.createParamContext(cipherSpec.getParams());

		// prepare keyContext
		this.keyContext = GostNative.c();
		// create OFB cipher context
		this.cipherContext = GostNative.e();

		GostNative.checkHandle(this.keyContext);
		GostNative.checkHandle(this.cipherContext);
		
		int rc = GostNative.c(keyContext, params);
		GostNative.checkErrorCode(rc);


	}

	@Override
	public final void init(int forEncrypt, byte[] iv, byte[] state) {
		// forEncrypt is not passed on, and the native call receives state before iv.
		int rc = GostNative.a(cipherContext, keyContext, state, iv);
		GostNative.checkErrorCode(rc); 
	}

	@Override
	public final void crypt(byte[] src, int offset, byte[] dest, int offset2, int length) {
		int rc = GostNative.b(cipherContext, src, offset, dest, offset2, length);
		GostNative.checkErrorCode(rc);
	}

	@Override
	protected final void finalize() {
		GostNative.c(keyContext);
		GostNative.e(cipherContext);
	}
}
