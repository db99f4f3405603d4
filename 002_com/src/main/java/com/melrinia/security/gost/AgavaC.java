/*
 * Declares JNI bindings to a native GOST library; every native object is held as a raw address in
 * a long. The Java wrappers allocate an object with one of the no-argument factory functions,
 * reset it with the matching _clear call and set it up with _init. They then use it, and finally
 * clear it and release it with mem_free. Integer results are status codes, and callers compare
 * them with RET_OK.
 */
package com.melrinia.security.gost;

class AgavaC {
    private AgavaC() {
    }

    static
    {
        // Runs when the class is first used, so canBeUsed or any native call triggers the load
        // first. An error thrown while loading reaches that first caller, and later uses of the
        // class fail as well.
        com.melrinia.jni.Utils.loadLibrary("ibank2agava"); //$NON-NLS-1$
    }

    /** Операция завершена успешно */
    public final static int RET_OK = 0;

    public final static int RET_INCORRECTSIGN = 5;

    /**
     * Always true: getting this far already means the static initializer succeeded. That is the
     * check AgavaCryptoFactory.canBeUsed relies on.
     */
    public static boolean canBeUsed() {
        return true;
    }

    /**
     * Raw native memory access with offsets and sizes in bytes. The finalizers use mem_free to
     * release both mem_alloc blocks and the objects made by the factory functions below.
     */
    public native static long mem_alloc(int size);
    public native static void mem_write(long me, int off, byte[] b, int boff, int size);
    public native static void mem_read(long me, int off, byte[] b, int boff, int size);
    public native static void mem_free(long me);

    /**
     * Each returns the address of a new native object; the Java wrappers clear and init it before
     * any operation.
     */
    public native static long agava_Random_State();
    public native static long clone_Agava_Random_State(long me);
    public native static long agava_GOST_28147_Params();
    public native static long agava_GOST_28147_ECB();
    public native static long agava_GOST_28147_Gamma();
    public native static long agava_GOST_28147_Gamma_FB();
    public native static long agava_GOST_28147_MAC();
    public native static long agava_GOST_R3411();
    public native static long agava_EC_Point();
    public native static long agava_GOST_R3410_Params();
    public native static long agava_GOST_R3410();

    /**
     * Cipher, MAC, digest and signature operations on those objects. me is the object, pe a
     * parameter handle and pr a random-state handle, and each returns a status code.
     */
    public native static int agava_GOST_28147_params_init(long me, byte[] sbox);
    public native static int agava_GOST_28147_params_clear(long me);
    public native static int agava_GOST_28147_ecb_init(long me, long pe, long pr, byte[] key);
    public native static int agava_GOST_28147_ecb_encrypt(long me, byte[] i, int io, byte[] o, int oo, int size);
    public native static int agava_GOST_28147_ecb_decrypt(long me, byte[] i, int io, byte[] o, int oo, int size);
    public native static int agava_GOST_28147_ecb_clear(long me);
    public native static int agava_GOST_28147_gamma_init(long me, long pe, long pr, byte[] key, byte[] sync);
    public native static int agava_GOST_28147_gamma_crypt(long me, byte[] i, int io, byte[] o, int oo, int size);
    public native static int agava_GOST_28147_gamma_clear(long me);
    public native static int agava_GOST_28147_gamma_fb_init(long me, long pe, long pr, byte[] key, byte[] sync);
    public native static int agava_GOST_28147_gamma_fb_encrypt(long me, byte[] i, int io, byte[] o, int oo, int size);
    public native static int agava_GOST_28147_gamma_fb_decrypt(long me, byte[] i, int io, byte[] o, int oo, int size);
    public native static int agava_GOST_28147_gamma_fb_clear(long me);
    public native static int agava_GOST_28147_mac_init(long me, long pe, long pr, byte[] key, byte[] sync);
    public native static int agava_GOST_28147_mac_update(long me, byte[] i, int off, int size);
    public native static int agava_GOST_28147_mac_final(long me, byte[] key);
    public native static int agava_GOST_28147_mac_clear(long me);
    public native static int agava_GOST_R3411_init(long me, long pe, long pr, byte[] sync);
    public native static int agava_GOST_R3411_update(long me, byte[] i, int off, int size);
    public native static int agava_GOST_R3411_final(long me, byte[] o);
    public native static int agava_GOST_R3411_clear(long me);
    public native static int agava_GOST_R3410_params_set(long me, byte[] p, byte[] q, byte[] a, byte[] b, byte[] xg, byte[] yg);
    public native static int agava_GOST_R3410_params_get(long me, byte[] p, byte[] q, byte[] a, byte[] b, byte[] xg, byte[] yg);
    public native static int agava_GOST_R3410_params_clear(long me);
    public native static int agava_GOST_R3410_init(long me, long pe, long pr);
    public native static int agava_GOST_R3410_gen_public_key(long me);
    public native static int agava_GOST_R3410_gen_private_key(long me);
    public native static int agava_GOST_R3410_set_public_key(long me, byte[] x, byte[] y);
    public native static int agava_GOST_R3410_set_private_key(long me, byte[] key);
    public native static int agava_GOST_R3410_get_public_key(long me, byte[] x, byte[] y);
    public native static int agava_GOST_R3410_get_private_key(long me, byte[] key);
    public native static int agava_GOST_R3410_sign(long me, byte[] h, byte[] s);
    public native static int agava_GOST_R3410_verify(long me, byte[] h, byte[] s);
    public native static int agava_GOST_R3410_clear_public_key(long me);
    public native static int agava_GOST_R3410_clear_private_key(long me);
    public native static int agava_GOST_R3410_clear(long me);

    /**
     * Fill b with random bytes using the random-state handle me; unlike the calls above, they
     * return no status.
     */
    public native static void agava_Random(long me, byte[] b);
    public native static void agava_Random_Secure(long me, byte[] b);
}
