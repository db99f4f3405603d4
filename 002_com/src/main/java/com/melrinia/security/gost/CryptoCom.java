/*
 * Binds to a native library through JNI. The static initializer loads the library, maps the
 * fingerprint string the load returns to a version, and then creates the single instance whose
 * constructor runs the native init. The other members are static native entry points for cipher,
 * hash, signature, key-context and random operations, plus the integer ids and byte lengths passed
 * to them as int arguments.
 */
package com.melrinia.security.gost;

import com.melrinia.security.KeyboardRandomCallback;

import java.util.Properties;

/**
 * Класс описывает операции алгоритмов CryptoCom через JNI
 */
@SuppressWarnings("unchecked")
class CryptoCom {

	private static Properties versions = new Properties();
	private static String version = "";
	private static final CryptoCom INSTANCE;

	static {
		versions.put("9640876A46ECD909C9F4AA5350EC52EF0A89B755", "");
		versions.put("D52427A0FC542ABEAACD8BDD0E305831EAA009F0", "");
		versions.put("A98521FFD2A84491D470045B70B9DE697C411B9C", "3.2.9.1");
		versions.put("7CAA264C480A72CFB882177B19A7EAA486733FB0", "3.2.9.1");
		// The loading helper returns a fingerprint string that is looked up in versions; a
		// fingerprint not in the table leaves version as the empty string.
		String fingerprint = com.solretro.jpcsc.Utils.loadLibrary("ibank2ccom");
		if (versions.containsKey(fingerprint))
			version = versions.getProperty(fingerprint);
		// The version, possibly empty, is published as the system property ccom.version.
		System.getProperties().put("ccom.version", version);
		// INSTANCE is created last, so CADB_init runs once during class initialization and only
		// after the library load, which native methods need before they can be called; the static
		// field keeps the instance reachable.
		INSTANCE = new CryptoCom();
	}

	private CryptoCom() {
		CADB_init();
	}

	/**
	 * CADB_close runs only when this instance is finalized.
	 */
	protected void finalize() {
		CADB_close();
	}

	private static native void CADB_init();
	private static native void CADB_close();
	
	/**
	 * Проверяет возможность использования текущего шлюза
	 *
	 * @return boolean - в случае успешного теста true, иначе false
	 */
	public static boolean canBeUsed() {
		// Performs no check and always returns true.
		return true;
	}

	/**
	 * Возвращает версию используемой Cryptography Common API.
	 *
	 * @return версия используемой Cryptography Common API
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 * The class keeps no record of the long context values these methods take or return; each
	 * value is passed to native code as given.
	 */
	public static native long GOSTE_new();
	public static native void GOSTE_init(long ctx, int is_encrypt, int mode, byte[] key, byte[] iv, int sbox);
	public static native void GOSTE_update(long ctx, byte[] plain, int plain_offset, byte[] cipher, int cipher_offset, int length);
	public static native void GOSTE_mac_update(long ctx, byte[] plain, int plain_offset, int plain_length);
	public static native byte[] GOSTE_mac_final(long ctx);
	public static native void GOSTE_clean(long ctx);
	public static native void GOSTE_free(long ctx);
	
	public static native long GOSTH_new();
	public static native void GOSTH_init(long ctx, byte[] iv, int sbox);
	public static native void GOSTH_update(long ctx, byte[] data, int offset, int length);
	public static native byte[] GOSTH_final(long ctx);
	public static native void GOSTH_clean(long ctx);
	public static native void GOSTH_free(long ctx);
	
	public static native void GOSTS_generate_key(long ctx, int paramsId, byte[] key, byte[] pub_key);
	public static native void GOSTS_generate_public_key(long ctx, int paramsId, byte[] key, byte[] pub_key);
	public static native byte[] GOSTS_sign_digest(long ctx, int paramsId, byte[] digest, byte[] k);
	public static native boolean GOSTS_verify_digest(int paramsId, byte[] digest, byte[] sign, byte[] pub);

	public static native void ECGOST_generate_key(long ctx, int paramsId, byte[] key, byte[] x, byte[] y);
	public static native void ECGOST_generate_public_key(long ctx, int paramsId, byte[] key, byte[] x, byte[] y);
	public static native byte[] ECGOST_sign_digest(long ctx, int paramsId, byte[] digest, byte[] k);
	public static native boolean ECGOST_verify_digest(int paramsId, byte[] digest, byte[] signature, byte[] x, byte[] y);
	
	public static native long PSE_CTX_new();
	public static native void PSE_CTX_generate(long ctx);
	public static native void PSE_CTX_read(long ctx);
	public static native void PSE_CTX_free(long ctx);
	
	public static native void PSE_CTX_set_mkey(long ctx, byte[] mkey);
	public static native byte[] PSE_CTX_get_mkey(long ctx);
	
	public static native void PSE_CTX_set_masks(long ctx, byte[] masks);
	public static native byte[] PSE_CTX_get_masks(long ctx);
	
	public static native void PSE_CTX_set_kek(long ctx, byte[] kek);
	public static native byte[] PSE_CTX_get_kek(long ctx);
	
	public static native void PSE_CTX_set_rand(long ctx, byte[] rand);
	public static native byte[] PSE_CTX_get_rand(long ctx);
	
	/**
	 * Obtains a context value from the native side, which receives the callback, and wraps that
	 * value in a CComKeyContainer.
	 */
	public static CComKeyContainer initRNG(final KeyboardRandomCallback callback) {
		final long ctx = initRNGThroughCallback(callback);
		return new CComKeyContainer(ctx);
	}
	private static native long initRNGThroughCallback(final KeyboardRandomCallback callback);

	public static native void RAND_bytes(byte[] rand);
	
	/**
	 * 01 to 07 are octal literals equal to 1 to 7, and 8 and 9 are written in decimal because 08
	 * and 09 are not valid literals. The id groups run 1-10, 11-17, 21-23 and 31-35. The only
	 * value shared between groups is GOSTE_SBOX_TEST, which reuses 23.
	 */
	public static final int GOSTS_PARAMS_SC   = 01;
	public static final int GOSTS_PARAMS_SC_DH= 02;
	public static final int GOSTS_PARAMS_CP_A = 03;
	public static final int GOSTS_PARAMS_CP_B = 04;
	public static final int GOSTS_PARAMS_CP_C = 05;
	public static final int GOSTS_PARAMS_CP_D = 06;
	public static final int GOSTS_PARAMS_CP_XA = 07;
	public static final int GOSTS_PARAMS_CP_XB = 8;
	public static final int GOSTS_PARAMS_CP_XC = 9;
	public static final int GOSTS_PARAMS_TEST = 10;
	/**
	 * Each group's default is its SC entry: 1, 11, 21 and 31.
	 */
	public static final int GOSTS_PARAMS_DEFAULT = GOSTS_PARAMS_SC;

	public static final int ECGOST_PARAMS_SC   = 11;
	public static final int ECGOST_PARAMS_CP_A = 12;
	public static final int ECGOST_PARAMS_CP_B = 13;
	public static final int ECGOST_PARAMS_CP_C = 14;
	public static final int ECGOST_PARAMS_CP_XA = 15;
	public static final int ECGOST_PARAMS_CP_XB = 16;
	public static final int ECGOST_PARAMS_TEST = 17;
	public static final int ECGOST_PARAMS_DEFAULT = ECGOST_PARAMS_SC;
	
	public static final int GOSTH_SBOX_SC = 21;
	public static final int GOSTH_SBOX_CP = 22;
	public static final int GOSTH_SBOX_TEST = 23;
	public static final int GOSTH_SBOX_DEFAULT = GOSTH_SBOX_SC;

	public static final int GOSTE_SBOX_SC = 31;
	public static final int GOSTE_SBOX_CP_A = 32;
	public static final int GOSTE_SBOX_CP_B = 33;
	public static final int GOSTE_SBOX_CP_C = 34;
	public static final int GOSTE_SBOX_CP_D = 35;
	public static final int GOSTE_SBOX_TEST = GOSTH_SBOX_TEST;
	public static final int GOSTE_SBOX_DEFAULT = GOSTE_SBOX_SC;

	public static final int GOSTE_ENCRYPT = 1;
	public static final int GOSTE_DECRYPT = 0;
	
	public static final int GOSTE_MODE_ECB = 0;
	public static final int GOSTE_MODE_GAMMA = 1;
	public static final int GOSTE_MODE_CFB = 2;
	public static final int GOSTE_MODE_MAC = 3;
	
	public static final int GOSTE_BLOCK_LENGTH = 8;
	public static final int GOSTE_IV_LENGTH = 8;
	public static final int GOSTE_KEY_LENGTH = 32;
	public static final int GOSTE_MAC_LENGTH = 4;
	
	public static final int GOSTH_BLOCK_LENGTH = 32;
	public static final int GOSTH_DIGEST_LENGTH = 32;

	public static final int GOSTS_SIGN_LENGTH = 64;
	public static final int OPAQUE_PRIVATE_KEY_LENGTH = 32+4;
	public static final int GOSTS_Y_LENGTH = 128;
	public static final int ECGOST_PUB_X_LENGTH = 32;
	public static final int ECGOST_PUB_Y_LENGTH = 32;
	public static final int MKEY_MAX_LENGTH = 262;
}
