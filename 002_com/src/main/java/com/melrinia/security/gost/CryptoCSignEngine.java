/*
 * Signs and verifies GOST R 34.10-94 signatures through native crypto-c functions that share one
 * native context and random state. initSign and initVerify each start with setParams, which clears
 * the context and loads p, q and a for the key's own parameters; each then clears and sets its
 * secret or public key. sign and verify use whatever key was last loaded, so sign needs a prior
 * initSign and verify a prior initVerify. Message and signature bytes pass through temporary
 * CMalloc buffers freed in finally blocks, and native memory is released in finalize.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.core.GOST3410PublicKey;
import com.melrinia.util.MathUtils;

/**
 *	ЭЦП по ГОСТ Р 34.10-94.
 */
final class CryptoCSignEngine extends Sign {

	/**
	 *	Функции <libre>crypto-c</libre>
	 */
	private CFunc engineClear = new CFunc("crypto-c", "CrypC_LR34_10_1994_clear");

	private CFunc engineSetParam = new CFunc("crypto-c", "CrypC_LR34_10_1994_set_parms");

	private CFunc engineClearPrivate = new CFunc("crypto-c", "CrypC_LR34_10_1994_clear_secret_key");

	private CFunc engineSetPrivate = new CFunc("crypto-c", "CrypC_LR34_10_1994_set_secret_key");

	private CFunc engineSign = new CFunc("crypto-c", "CrypC_LR34_10_1994_sign");

	private CFunc engineClearPublic = new CFunc("crypto-c", "CrypC_LR34_10_1994_clear_public_key");

	private CFunc engineSetPublic = new CFunc("crypto-c", "CrypC_LR34_10_1994_set_public_key");

	private CFunc engineVerify = new CFunc("crypto-c", "CrypC_LR34_10_1994_verify");

	private CMalloc context;

	private CMalloc state;

	/**
	 *	Длина подписи.
	 */
	public static final int SIGN_LENGTH = 64;

	/**
	 * The context and random state are allocated once and reused by every init, sign and verify
	 * call until finalize frees them.
	 */
	public CryptoCSignEngine() {
		this.context = CryptoCUtils.new_LR34_10_1994();
		this.state = CryptoCUtils.new_RND_State();
	}

	/**
	 *	Задает закрытый ключ.
	 */
	public void initSign(final PrivateKey privateKey) {
		if(!(privateKey instanceof GOST3410PrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410ECPrivateKeyWrapper: " + privateKey);
		}
		GOST3410PrivateKey key = ((GOST3410PrivateKeyWrapper)privateKey).getKey();
		// Each init call reruns setParams on the shared context, so the last initSign or
		// initVerify decides which parameters sign and verify use.
		this.setParams(key.getParams());
		int status = this.engineClearPrivate.callInt(new Object[] {this.context});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_LR34_10_1994_clear_secret_key: " + status);
		}
		// X goes through alignArray with length 32, and the buffer is sized to the result before
		// set_secret_key reads it.
		byte[] array = MathUtils.alignArray(key.getX(), 32);
		CMalloc xBuffer = new CMalloc(array.length);
		try {
			xBuffer.copyIn(0, array, 0, array.length);
			status = this.engineSetPrivate.callInt(new Object[] {this.context, xBuffer});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_set_secret_key: " + status);
			}
		} finally {
			xBuffer.free();
		}
	}

	/**
	 *	Подписывает данные.
	 */
	public byte[] sign(final byte[] in) {
		CMalloc cm_message = null;
		CMalloc signature = null;
		try {
			cm_message = new CMalloc(in.length);
			signature = new CMalloc(SIGN_LENGTH);

			cm_message.copyIn(0, in, 0, in.length);

			// Only the buffers are passed, with no message length argument; the native call writes
			// into the SIGN_LENGTH-byte signature buffer.
			int status = this.engineSign.callInt(new Object[] {this.context, cm_message, signature});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_sign: " + status);
			}
			byte[] out = new byte[SIGN_LENGTH];
			signature.copyOut(0, out, 0, SIGN_LENGTH);
			return out;
		} finally {
			if(signature != null) {
				signature.free();
			}
			if(cm_message != null) {
				cm_message.free();
			}
		}
	}

	/**
	 *	Задает открытый ключ для проверки подписи.
	 */
	public void initVerify(final PublicKey publicKey) {
		if(!(publicKey instanceof GOST3410PublicKeyWrapper)) {
			throw new IllegalArgumentException("" + publicKey);
		}
		GOST3410PublicKey key = ((GOST3410PublicKeyWrapper)publicKey).getKey();
		GOST3410Params params = key.getParams();
		this.setParams(params);
		int status = this.engineClearPublic.callInt(new Object[] {this.context});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_LR34_10_1994_clear_public_key: " + status);
		}
		// Y is aligned to the byte length of p, the same size the key generator uses for its
		// public key buffer.
		byte[] array = MathUtils.alignArray(key.getY(), params.getP().length);
		CMalloc yBuffer = new CMalloc(array.length);
		try {
			yBuffer.copyIn(0, array, 0, array.length);
			status = this.engineSetPublic.callInt(new Object[] {this.context, yBuffer});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_set_public_key: " + status);
			}
		} finally {
			yBuffer.free();
		}
	}

	/**
	 *	Аналогичен вызову <code>"CrypC_LR34_10_1994_verify"</code>
	 *	с последующим вызовом <code>free</code> для каждой из структур <code>cm_signature</code> и <code>cm_message</code>.
	 */
	public boolean verify(final byte[] message, final byte[] signature) {
		if(signature.length < SIGN_LENGTH) {
			return false;
		}
		CMalloc cm_message = new CMalloc(message.length);
		// A signature shorter than SIGN_LENGTH is rejected; a longer one is copied at the length
		// it is given.
		CMalloc cm_signature = new CMalloc(signature.length);
		try {
			cm_message.copyIn(0, message, 0, message.length);
			cm_signature.copyIn(0, signature, 0, signature.length);
			int status = this.engineVerify.callInt(new Object[] {this.context, cm_message, cm_signature});
			// Only RET_OK and RET_INCORRECTSIGN map to a boolean; any other status is thrown as a
			// RuntimeException instead of being reported as false.
			switch(status) {
				case CryptoCUtils.RET_OK:
					return true;
				case CryptoCUtils.RET_INCORRECTSIGN:
					return false;
				default:
					throw new RuntimeException("CrypC_LR34_10_1994_verify: " + status);
			}
		} finally {
			cm_signature.free();
			cm_message.free();
		}
	}

	/**
	 *	Аналогичен вызовам <code>"CrypC_LR34_10_1994_clear"</code> и
	 *	<code>"CrypC_LR34_10_1994_set_parms"</code>.
	 */
	private void setParams(final GOST3410Params params) {
		// Unlike the key generator's setParams, this one clears neither key; initSign and
		// initVerify each clear only the key they are about to set.
		int status = this.engineClear.callInt(new Object[] {this.context});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_LR34_10_1994_clear: " + status);
		}
		CryptoCSignParam csp = CryptoCSignParam.getParam(params);
		CMalloc p = csp.getP();
		CMalloc q = csp.getQ();
		CMalloc a = csp.getA();
		status = this.engineSetParam.callInt(new Object[] {this.context, this.state, p, new Integer(p.getSize()), q, new Integer(q.getSize()), a});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_LR34_10_1994_set_parms: " + status);
		}
	}

	/**
	 *	Аналогичен вызовам <code>"CrypC_LR34_10_1994_clear"</code> и <code>free</code> для <code>state</code> и <code>context</code>.
	 */
	protected void finalize() {
		// The clear status is not checked, so finalize does not throw on it; the context is
		// cleared before it and the state are freed.
		this.engineClear.callInt(new Object[] {this.context});
		this.state.free();
		this.context.free();
	}

}
