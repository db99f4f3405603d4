/*
 * Exposes native token functions through one instance that is created when the class initializes.
 * Its constructor loads two native libraries in a fixed order. AuthorNativeLoader first finds and
 * loads the authorjni bridge from a temporary copy. Only then can the bridge's own native
 * loadLibrary bring in the second library. All the other natives return int results.
 */
package com.melrinia.security.token;

public class AuthorJNI
{
	private static final String JNI_LIB_NAME = "authorjni";
    private static final String LIB_NAME = "nkidll";
	public static final boolean DEBUG = true;
	/**
	 * Built during class initialization, so a failure in the constructor surfaces as an
	 * ExceptionInInitializerError the first time the class is used. Later uses then fail with
	 * NoClassDefFoundError.
	 */
	private static AuthorJNI instance = new AuthorJNI();
	
	private AuthorJNI()
	{
		try
		{
			// Must run first: the static loadLibrary called below is itself a native of this class
			// and has no implementation until this bridge is loaded.
			AuthorNativeLoader.loadLibrary(JNI_LIB_NAME);
		}
		catch (Throwable e)
		{
			// Any Throwable, including UnsatisfiedLinkError, is replaced by an
			// IllegalStateException that keeps only its message.
			throw new IllegalStateException("ERROR: Can not load authorjni, reason : " + e.getMessage());
		}

       try
       {
           AuthorJNI.loadLibrary(LIB_NAME);
       }
       catch (Throwable e)
       {
               throw new IllegalStateException("ERROR: Can not call nkidll, reason : " + e.getMessage());
       }

	}
	
	public static AuthorJNI getInstance()
	{
		return instance;
	}
	
    private static native void loadLibrary(String libName);
	public native int enumDevices(int type, boolean limit, byte[] list);
	public native int createContext(int[] handle);
	public native int destroyContext(int handle);
	public native int openSession(int handle, String device);
	public native int closeSession(int handle);

	public native int getUID(int handle, long[] uid);
	public native int getDllVersion();
	public native int getPINRemAttempts(int handle, int[] pin);
	public native int getPUKRemAttempts(int handle, int[] puk);

	public native int checkPin(int handle, byte[] pin);
	public native int forgetPin(int handle);
	public native int changePin(int handle, byte[] old_pin, byte[] new_pin, int pin_type);
	public native int getOwnerPublicKey(int handle, byte[] key, byte key_id);
	public native int createFutureKey(int handle);
	public native int activateFutureKey(int handle);
	public native int getFutureKey(int handle, byte[] key, byte key_id);
	public native int generateOwnerKeyPair(int handle);
	public native int signHash(int handle, byte[] hash, byte[] signature);
	public native int signHashWithFutureKey(int handle, byte[] hash, byte[] signature);

	public native int getFileSize(int handle, int[] size);
	public native int readFile(int handle, byte[] buf, int offset, int size);
	public native int writeFile(int handle, byte[] buf, int size, int offset);

	public native int setCACert(int handle, byte[] cert, int num);
	public native int getCACert(int handle, byte[] cert, int[] num);
}
