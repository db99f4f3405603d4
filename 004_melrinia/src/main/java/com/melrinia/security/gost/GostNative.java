/*
 * Loads the native GOST library once, during class initialisation, and exposes it as static native
 * methods. Two helpers turn native failures into RuntimeExceptions. CfbCipher2, EcbCipher2,
 * OfbCipher and GostHashEngine all follow the same cycle: obtain a handle from a no-argument
 * create method and reject zero with checkHandle. They then pass every int result to
 * checkErrorCode, and from finalize they hand the handle to the matching one-argument void method.
 * Many entries share a short name and differ only in parameter types, so Java overload resolution
 * alone decides which native entry runs.
 */
package com.melrinia.security.gost;

/**
 * JNI Bridge
 * Facade to the native GOST library. The native method names are bound by the native library.
 *
 */
public final class GostNative {

	/**
	 * Set only in the static initialiser, and it stays false if loading threw. Native calls then
	 * fail with UnsatisfiedLinkError.
	 */
	private static boolean loaded = false;

	/**
	 * Lets callers test for the library before building any engine, because class initialisation
	 * does not throw when loading fails.
	 */
	public static boolean isLoaded() {
		return loaded;
	}
	
	static {
		// Every Throwable is caught, so the class still initialises. Only the message is printed
		// to standard output, and the outcome is recorded in loaded.
		try {
			NativeLibraryLoader.loadNativeLibrary("ibank2gepard2");
			loaded = true;
		} catch (Throwable t) {
			System.out.println(t.getMessage());
			loaded = false;
		}
	}

	/**
	 * Throws a RuntimeException describing any non-zero native result code.
	 */
	public static void checkErrorCode(int rc) {
		// Only 0 counts as success. Each listed code maps to a fixed message, and every other
		// value falls to default. For example, rc = 0 returns, while rc = 7 throws "Unknown error
		// code: 7".
		switch (rc) {
		case 0:
			return;
		case -2147479551:
			throw new RuntimeException("Memory allocation error");
		case -2147479550:
			throw new RuntimeException("Incorrect/corrupted context");
		case -2147479549:
			throw new RuntimeException("Uninitialized context");
		case -2147479548:
			throw new RuntimeException("Incorrect parameters ID");
		case -2147479547:
			throw new RuntimeException("Illegal optimization level");
		case -2147479546:
			throw new RuntimeException("Illegal size of optimization data");
		case -2147479545:
			throw new RuntimeException("Optimization data mismatch of parameters");
		case -2147479544:
			throw new RuntimeException("Illegal sign");
		case -2147479543:
			throw new RuntimeException("Callback function were finished with an error");
		case -2147479542:
			throw new RuntimeException("Unsupported method for current platform");
		case -2147479536:
			throw new RuntimeException("Incorrect sbox");
		case -2147479535:
			throw new RuntimeException("Source and destination buffers are crossed");
		case -2147479520:
			throw new RuntimeException("Condition 2^509<p<2^512 || 2^1020<p<2^1024 is ruled out");
		case -2147479519:
			throw new RuntimeException("Parameter p is not prime");
		case -2147479518:
			throw new RuntimeException("Condition 1 < a < p - 1 is ruled out");
		case -2147479517:
			throw new RuntimeException("Condition 2^254 < q < 2^256 is ruled out");
		case -2147479516:
			throw new RuntimeException("Parameter q is not prime");
		case -2147479515:
			throw new RuntimeException("Parameter q can't be divided at p - 1");
		case -2147479514:
			throw new RuntimeException("Condition a^q = 1 (mod p) is ruled out");
		case -2147479513:
			throw new RuntimeException("Condition 1 < y < p is ruled out");
		case -2147479512:
			throw new RuntimeException("Condition y^q = 1 (mod p) is ruled out");
		case -2147479511:
			throw new RuntimeException("Condition 0 < x < q is ruled out");
		case -2147479472:
			throw new RuntimeException("Incorrect generator polynomial ");
		case -2147479471:
			throw new RuntimeException("Incorrect m of GF(2^m)");
		case -2147479470:
			throw new RuntimeException("Parameter a does not equal of 0 or 1");
		case -2147479469:
			throw new RuntimeException("Parameter b does not belong to GF(2^m)");
		case -2147479468:
			throw new RuntimeException("Parameter b is zero");
		case -2147479467:
			throw new RuntimeException("Condition n > 2 is ruled out");
		case -2147479466:
			throw new RuntimeException("Bit length of n is greater than m of GF(2^m)");
		case -2147479465:
			throw new RuntimeException("Parameter n is not prime");
		case -2147479464:
			throw new RuntimeException("Menezes-Okamoto-Vanstone condition is ruled out");
		case -2147479463:
			throw new RuntimeException("Condition n >= max(2^160, 4 * sqrt(2^m) + 4) is ruled out");
		case -2147479462:
			throw new RuntimeException("Position of a base point doesn't belong to GF(2^m)");
		case -2147479461:
			throw new RuntimeException("Base point does not belong to elliptic curve");
		case -2147479460:
			throw new RuntimeException("Base point order does not equal to n");
		case -2147479459:
			throw new RuntimeException("Condition 0 < L(d) < L(n) is ruled out");
		case -2147479458:
			throw new RuntimeException("Position of public key does not belong to GF(2^m)");
		case -2147479456:
			throw new RuntimeException("Public key does not belong to an elliptic curve");
		case -2147479455:
			throw new RuntimeException("Incorrect compressed point of elliptic curve");
		case -2147479454:
			throw new RuntimeException("Condition 0 < d < n is ruled out");
		case -2147479453:
			throw new RuntimeException("Incorrect remote public key");

		// The raw value goes into the message, so codes without a listed case stay traceable.
		default:
			throw new RuntimeException("Unknown error code: " + rc);
		}
	}

	/**
	 * Throws a RuntimeException if a native handle is zero.
	 */
	public static void checkHandle(long h) {
		// Zero is the only value rejected. Constructors call this right after each create call,
		// before the handle reaches any other native method.
		if (h == 0)
			throw new RuntimeException("The value is NULL");
	}

	// ///////////////////////////////////////////////////////////////
	// All native methods.
	// ///////////////////////////////////////////////////////////////
	
	// library initialization
	public static native int a(byte[] log);

	// sign context: create, initialize with random bytes, import a key, free
	public static native long b();
	/**
	 * GostSigner and GostVerifier call this with their new context and 40 random bytes from
	 * SeededRandomGenerator before anything else uses that context.
	 */
	public static native int a(long ctx, byte[] log);

	public static native int b(long signContext, byte[] hexString);
	
	/**
	 * GostSigner and GostVerifier pass their context here from finalize.
	 */
	public static  native  void b(long handle);

	// key parameter context: create, set parameters, free
	public static  native  long c();
	/**
	 * Each cipher and the hash engine call this once, in the constructor, with the bytes from
	 * ParamCache.createParamContext after both handles pass checkHandle.
	 */
	public static  native  int c(long keyContext, byte[] keyContext2);
	/**
	 * Every engine built on c() hands its key context here from finalize.
	 */
	public static  native  void c(long handle);
	
	// ECB cipher context: create, init, crypt, free
	public static  native  long d();
	/**
	 * Shares its name with the OFB, CFB and MAC init entries below. The int mode plus a single
	 * byte[] select this form, which EcbCipher2.init calls.
	 */
	public static  native  int a(long ecbContext, long keyContext, int Mode, byte[] initVector);
	/**
	 * Has the same parameter list as the OFB crypt b(...) and the CFB crypt c(...), so only the
	 * name decides which native entry receives the context.
	 */
	public static  native  int a(long ecbContext, byte[] src, int offset, byte[] dest, int offset2, int length);
	public static  native  void d(long handle);
	
	// OFB cipher context: create, init, crypt, free
	public static  native  long e();
	/**
	 * OfbCipher.init passes state here as initVector and iv as iv, and passes no direction.
	 */
	public static  native  int a(long ecbContext, long keyContext, byte[] initVector, byte[] iv);
	public static  native  int b(long ecbContext, byte[] src, int offset, byte[] dest, int offset2, int length);
	public static  native  void e(long handle);
	
	// CFB cipher context: create, init, crypt, free
	public static  native  long f();
	/**
	 * CfbCipher2.init passes forEncrypt as Mode, then state, then iv.
	 */
	public static  native  int a(long ecbContext, long keyContext, int Mode, byte[] iv, byte[] initVector);
	public static  native  int c(long ecbContext, byte[] src, int offset, byte[] dest, int offset2, int length);
	public static  native  void f(long handle);

	// MAC context: create, init, update, final, free
	public static  native  long g();
	/**
	 * Has the same leading types as the hash init b(long, long, byte[]) below; only the name tells
	 * them apart.
	 */
	public static  native  int a(long ecbContext, long keyContext, byte[] initVector);
	public static  native  int a(long ecbContext, byte[] src, int offset, int length);
	public static  native  int d(long ecbContext, byte[] dest);
	public static  native  void g(long handle);
	
	// digest context: create, init, update, final, free
	public static  native  long h();
	/**
	 * GostHashEngine calls this from its constructor with 32 zero bytes and again from each init
	 * with the caller's iv.
	 */
	public static  native  int b(long ecbContext, long keyContext, byte[] iv);
	public static  native  int b(long ecbContext, byte[] src, int offset, int length);
	/**
	 * GostHashEngine passes a fresh 32-byte array here and reverses its block order in Java
	 * afterwards.
	 */
	public static  native  int e(long ecbContext, byte[] dest);
	/**
	 * GostHashEngine.finalize passes its state handle here after giving its key context to
	 * c(long).
	 */
	public static  native  void h(long handle);
	
	// random context: create, seed, sign and verify a digest, free
	public static  native  long i();
	public static  native  int a(long ctx, int count);
	public static  native  int a(long ctx, byte[] hexString, byte[] hexString2, byte[] hexString3);
	public static  native  int b(long ctx, byte[] hexString, byte[] hexString2, byte[] hexString3);
	public static  native  void i(long handle);

	// verify context: create, free
	public static  native  long j();
	public static  native  void j(long handle);
	
	public static native int a(long[] keyContext3, long keyContext, int init);
	public static native int a(long signContext, long keyContext, byte[][] keyContext2);
	public static native int a(long[] arr, long ctx, byte[] optData);

	// random source: free, create, seed
	public static  native  void k(long handle);
	public static  native  long k();

	public static  native  int b(long ctx, int count);

	// key generation, signing and verification
	public static native int a(
			long signContext,
			int[] dimension, int init,
			byte[] arg0, byte[] arg1, byte[] arg2, byte[] arg3);
	public static native int a(final long signContext, final int fill, int init,
			byte[] ctx, byte[] arg0, byte[] arg1, byte[] arg2);
	public static native int a(final long signContext, int[] dimension, int[] dimension2, int[] dimension3,
			byte[] arg0, byte[] arg1, byte[] arg2, byte[] arg3, byte[] arg4);
	public static native int a(long signContext, int[] dimension, int[] dimension2, byte[] arg0,
			byte[] arg1, byte[] arg2, byte[] arg3, byte[] arg4);
	
	// frees a curve context
	public static  native  void l(long handle);
	
	// curve context: create (ParamCache, GostVerifier); m frees a handle written by a(long[], ...)
	public static  native  long l();
	public static  native  void m(long handle);

	public static native int b(long[] arr, long ctx, int init);
	public static native int b(long signContext, long keyContext, byte[][] keyContext2);
	public static native int b(long[] arr, long signContext, byte[] buffCtx);

	// frees a session handle
	public static  native  void n(long handle);

	// entries the security.gost engines of the key files and tokens call
	public static native int a(long[] params, long context, byte[] key, int mode);
	public static native int a(long[] params, long context, byte[] ivA, byte[] ivB, int mode);
	public static native int a(long context, byte[] key, byte[] out);
	public static native int a(long key, long context, byte[] hash, byte[] pubKey, byte[] entropy);
	public static native int b(long key, long context, byte[] pubKey, long secret);
	public static native int b(long key, long context, long secret, byte[] pubKey, byte[] signature);
	/**
	 * Has the same parameter list as d(long, byte[], byte[], byte[]) below; they differ only in
	 * name.
	 */
	public static native int c(long key, byte[] hash, byte[] entropy, byte[] in);
	public static native int d(long key, byte[] hash, byte[] entropy, byte[] in);
	public static native int d(long key, long context, byte[] pubKey, byte[] entropy);
	public static native int e(long key, long context, byte[] hash, byte[] pubKey);
}
