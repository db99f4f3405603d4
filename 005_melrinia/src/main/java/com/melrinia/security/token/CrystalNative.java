/*
 * Holds static native token-device methods and a class initializer that tries two loading steps,
 * recording each outcome in a flag instead of throwing. CrystalNativeLoader first finds the
 * ibank2crystal bridge and loads it from a temporary copy. The bridge's own native loadLibrary
 * then loads the rest, which can only work once the bridge is in place. Callers should check
 * canBeUsed before any native call, because calling a native whose library is absent throws
 * UnsatisfiedLinkError.
 */
package com.melrinia.security.token;

public class CrystalNative
{
	/**
	 * Static initializers run in text order, so these false defaults are set before the static
	 * block and its assignments are kept. Moving the block above these fields would reset both
	 * flags to false afterwards.
	 */
	private static boolean isJniLoaded = false;
	private static boolean isCrystalLoaded = false;

	/**
	 * True only when both loading steps in the static block succeeded.
	 */
	public static boolean canBeUsed() { return isJniLoaded && isCrystalLoaded; }

	/**
	 * Public upper-bound constants; for example, 0x100 is 256 and 0x3fff is 16383. Nothing in this
	 * class checks buffers against them.
	 */
	public static final int EKEY_CRYSTAL1_MAX_NAME = 0x100;
	public static final int EKEY_CRYSTAL1_MAX_SN = 6;
	public static final int EKEY_CRYSTAL1_MAX_PWD = 0x40;
	public static final int EKEY_CRYSTAL1_MAX_USER_DATA = 0x3fff;
	public static final int EKEY_CRYSTAL1_MAX_KEY_DATA = 0x1ff;

	private static native void loadLibrary();

	public static native int enumDevices();
	public static native int openDevice(int deviceType, long handle[]);
	public static native void closeDevice(long handle);
	public static native int queryName(long handle, byte[] name);
	public static native int querySerialNumber(long handle, byte[] sn);
	public static native int selfTest(long handle);
	public static native int format(long handle);
	public static native int logOn(long handle, byte[] pwd);
	public static native int logOff(long handle);
	public static native int changePassword(long handle, byte[] password);
	public static native int setLongtermKeys(long handle, byte[] private_key, byte[] public_key);
	public static native int generateKeys(long handle, byte[] private_key, byte[] public_key);
	public static native int signHash(long handle, byte[] signature, byte[] hash);
	public static native int provideStorageKey(long handle, byte[] key);
	public static native int applyPrivateKey(long handle);
	public static native int checkPublicKey(long handle, byte[] public_key);
	public static native int recoverPublicKey(long handle, byte[] public_key);
	public static native int erasePrivateKeys(long handle);
	public static native int storeUserData(long handle, byte[] user_data);
	public static native int loadUserData(long handle, byte[] user_data, int[] size);
	public static native int eraseUserData(long handle);
	public static native int isKeysPresent(long handle, int type);
	public static native int storeKeyData(long handle, byte[] key_data);
	public static native int loadKeyData(long handle, byte[] key_data, int[] size);
	public static native int eraseKeyData(long handle);
	public static native int deactivateFutureKeys(long handle);
	public static native int activateFutureKeys(long handle, int f);
	public static native int isCompatible2(long handle);
	public static native int setCompatible2(long handle);

	static
	{
		try
		{
			CrystalNativeLoader.loadLibrary("ibank2crystal");
			isJniLoaded = true;
		}
		catch (Throwable e)
		{
			isJniLoaded = false;
			// Diagnostics print only when a DEBUG system property exists, whatever its value;
			// otherwise only the flag records the failure.
			if(System.getProperty("DEBUG") != null)
			{
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}

		// Attempted even when the bridge failed to load; the native call then throws
		// UnsatisfiedLinkError, which is caught and leaves isCrystalLoaded false.
		try
		{
			CrystalNative.loadLibrary();
			isCrystalLoaded = true;
		}
		catch (Throwable e)
		{
			isCrystalLoaded = false;
			if(System.getProperty("DEBUG") != null)
			{
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Private constructor: all members are static.
	 */
	private CrystalNative() { }
}
