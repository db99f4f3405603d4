/*
 * Generates GOST R 34.10-94 key pairs through native crypto-c functions called via CFunc, and
 * derives a public key from an existing private key. Both generate and getPublic(PrivateKey) first
 * call setParams on the shared native context. They then move key material through temporary
 * CMalloc buffers, which are freed in finally blocks. generate stores the pair in fields read by
 * getPrivate and getPublic(), which throw until it has set them. The context and random state are
 * allocated in the constructor and released in finalize.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.util.MathUtils;

import java.math.BigInteger;

/**
 *	Генератор ключевой пары для ГОСТ Р 34.10-94.
 */
final class CryptoCKeyGenerator extends KeyGen {

	/**
	 *	Функции <libre>crypto-c</libre>
	 */
	private CFunc engineClear = new CFunc("crypto-c", "CrypC_LR34_10_1994_clear");

	private CFunc engineSetParam = new CFunc("crypto-c", "CrypC_LR34_10_1994_set_parms");

	private CFunc engineClearPrivate = new CFunc("crypto-c", "CrypC_LR34_10_1994_clear_secret_key");

	private CFunc engineGeneratePrivate = new CFunc("crypto-c", "CrypC_LR34_10_1994_gen_secret_key");

	private CFunc engineGetPrivate = new CFunc("crypto-c", "CrypC_LR34_10_1994_get_secret_key");

	private CFunc engineSetPrivate = new CFunc("crypto-c", "CrypC_LR34_10_1994_set_secret_key");

	private CFunc engineClearPublic = new CFunc("crypto-c", "CrypC_LR34_10_1994_clear_public_key");

	private CFunc engineGeneratePublic = new CFunc("crypto-c", "CrypC_LR34_10_1994_gen_public_key");

	private CFunc engineGetPublic = new CFunc("crypto-c", "CrypC_LR34_10_1994_get_public_key");

	/**
	 * Native LR34_10_1994 context shared by every method here; each operation reloads parameters
	 * into it through setParams before using it.
	 */
	private CMalloc context;

	/**
	 * Native random state passed to set_parms together with the context; allocated once in the
	 * constructor and freed in finalize.
	 */
	private CMalloc state;

	private GOST3410Params params = null;

	private PrivateKey privateKey;

	private PublicKey publicKey;

	private BigInteger q = null;

	/**
	 *	Создает генератор для параметров <code>params</code>.
	 *	@param params параметры установки.
	 */
	public CryptoCKeyGenerator(final GOST3410Params params) {
		this.params = params;
		this.context = CryptoCUtils.new_LR34_10_1994();
		this.state = CryptoCUtils.new_RND_State();
		// The loop below accepts x only in the open range 1 < x < q.
		this.q = new BigInteger(1, params.getQ());
	}

	/**
	 *	Ничего не выполняет.
	 */
	public void init(final byte[] seed) {
	}

	/**
	 *	Генерирует ключевую пару.
	 */
	public void generate() {
		// Each generate call starts from the clear and parameter calls in setParams, not from
		// whatever an earlier call left loaded.
		this.setParams(this.params);
		CMalloc bb = null;
		CMalloc publicKey = null;
		CMalloc sl = null;
		try {
			// bb receives the 32-byte secret key, publicKey receives Y sized to the byte length of
			// p, and sl is a 4-byte slot passed to both get functions beside the output buffer.
			bb = new CMalloc(32);
			publicKey = new CMalloc(this.params.getP().length);
			sl = new CMalloc(4);
			BigInteger x = null;
			do {
				// Each pass asks the library for a fresh secret key and reads it back into bb; a
				// non-OK status throws a RuntimeException, and the finally block still frees the
				// buffers.
				int status = this.engineGeneratePrivate.callInt(new Object[] {this.context});
				if(status != CryptoCUtils.RET_OK) {
					throw new RuntimeException("CrypC_LR34_10_1994_gen_secret_key: " + status);
				}
				status = this.engineGetPrivate.callInt(new Object[] {this.context, bb, sl});
				if(status != CryptoCUtils.RET_OK) {
					throw new RuntimeException("CrypC_LR34_10_1994_get_secret_key: " + status);
				}
				byte[] xArray = new byte[bb.getSize()];
				bb.copyOut(0, xArray, 0, xArray.length);
				// The bytes are read as an unsigned big-endian integer and reduced modulo q; e.g.
				// with q = 11, bytes worth 25 give x = 3, which passes the loop test, while 12
				// gives 1 and forces another pass.
				x = new BigInteger(1, xArray).mod(new BigInteger(1, this.params.getQ()));
			} while(x.compareTo(MathUtils.ONE) != 1 || x.compareTo(this.q) != -1);
			// toByteArray yields big-endian two's complement, which may have a leading zero byte
			// or fewer than 32 bytes; getPublic(PrivateKey) passes X through alignArray with 32
			// before use.
			this.privateKey = new GOST3410PrivateKeyWrapper(this.params, x.toByteArray());
			// The library derives the public key from the secret key currently held in the
			// context, which is the one last produced by gen_secret_key in the loop.
			int status = this.engineGeneratePublic.callInt(new Object[] {this.context});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_gen_public_key: " + status);
			}
			status = this.engineGetPublic.callInt(new Object[] {this.context, publicKey, sl});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_get_public_key: " + status);
			}
			byte[] publicKeyArray = new byte[publicKey.getSize()];
			publicKey.copyOut(0, publicKeyArray, 0, publicKeyArray.length);
			this.publicKey = new GOST3410PublicKeyWrapper(this.params, publicKeyArray);
		} finally {
			if(sl != null) {
				sl.free();
			}
			if(publicKey != null) {
				publicKey.free();
			}
			if(bb != null) {
				bb.free();
			}
		}
	}

	/**
	 *	Возвращает закрытый ключ.
	 *	@return закрытый ключ.
	 */
	public PrivateKey getPrivate() {
		// Both no-argument getters throw IllegalStateException until generate has assigned the
		// corresponding field.
		if (this.privateKey == null)
			throw new IllegalStateException("not generated");

		return this.privateKey;
	}

	/**
	 *	Возвращает открытый ключ.
	 *	@return открытый ключ.
	 */
	public PublicKey getPublic() {
		if (this.publicKey == null)
			throw new IllegalStateException("not generated");

		return this.publicKey;
	}

	/**
	 *	Возвращает открытый ключ для закрытого ключа <code>privateKey</code>.
	 *	@param privateKey закрытый ключ.
	 *	@return открытый ключ.
	 */
	public PublicKey getPublic(final PrivateKey privateKey) {
		// Only GOST3410PrivateKeyWrapper keys are accepted, and the key's own params, not this
		// generator's, are loaded into the context.
		if(!(privateKey instanceof GOST3410PrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410PrivateKeyWrapper: " + privateKey);
		}
		GOST3410PrivateKey key = ((GOST3410PrivateKeyWrapper)privateKey).getKey();
		GOST3410Params params = key.getParams();
		this.setParams(params);
		CMalloc bb = null;
		CMalloc publicKey = null;
		CMalloc sl = null;
		try {
			bb = new CMalloc(32);
			publicKey = new CMalloc(params.getP().length);
			sl = new CMalloc(4);
			// X goes through alignArray with length 32 so that it fills bb, the 32-byte buffer
			// handed to set_secret_key.
			byte[] xArray = MathUtils.alignArray(key.getX(), 32);
			bb.copyIn(0, xArray, 0, xArray.length);
			int status = this.engineSetPrivate.callInt(new Object[] {this.context, bb});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_set_secret_key: " + status);
			}
			status = this.engineGeneratePublic.callInt(new Object[] {this.context});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_gen_public_key: " + status);
			}
			status = this.engineGetPublic.callInt(new Object[] {this.context, publicKey, sl});
			if(status != CryptoCUtils.RET_OK) {
				throw new RuntimeException("CrypC_LR34_10_1994_get_public_key: " + status);
			}
			// The result is returned, not stored, so getPrivate and getPublic() keep returning the
			// pair from the last generate.
			byte[] publicKeyArray = new byte[publicKey.getSize()];
			publicKey.copyOut(0, publicKeyArray, 0, publicKeyArray.length);
			return new GOST3410PublicKeyWrapper(params, publicKeyArray);
		} finally {
			if(sl != null) {
				sl.free();
			}
			if(bb != null) {
				bb.free();
			}
			if(publicKey != null) {
				publicKey.free();
			}
		}
	}

	/**
	 *	Аналогичен вызову <code>"CrypC_LR34_10_1994_clear"</code>,
	 *	<code>"CrypC_LR34_10_1994_set_parms"</code>,
	 *	<code>"CrypC_LR34_10_1994_clear_secret_key"</code> и
	 *	<code>"CrypC_LR34_10_1994_clear_public_key"</code>.
	 */
	private void setParams(GOST3410Params params) {
		// Fixed order: clear, then set_parms with the random state and CryptoCSignParam's p, q and
		// a plus their sizes, then clear the secret and the public key; any non-OK status stops
		// with a RuntimeException naming the function.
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
		status = this.engineClearPrivate.callInt(new Object[] {this.context});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_LR34_10_1994_clear_secret_key: " + status);
		}
		status = this.engineClearPublic.callInt(new Object[] {this.context});
		if(status != CryptoCUtils.RET_OK) {
			throw new RuntimeException("CrypC_LR34_10_1994_clear_public_key: " + status);
		}
	}

	/**
	 *	Аналогичен вызовам "CrypC_LR34_10_1994_clear" и <code>free</code> для <code>state</code> и <code>context</code>.
	 */
	protected void finalize() {
		// The clear status is not checked here, so finalize does not throw on it; the context is
		// cleared before its memory and the random state are freed.
		this.engineClear.callInt(new Object[] {this.context});
		this.state.free();
		this.context.free();
	}

}
