/*
 * Exposes a native hardware token library as static methods. The static initializer first loads
 * the shared library through CrystalNativeLoader, then calls the native loadLibrary, recording the
 * outcome of each step in its own flag. canBeUsed is true only when both steps succeeded. Device
 * calls take a handle obtained from openDevice, and each of them returns an int.
 */
package com.melrinia.security.token;

public class CrystalNative {

	private static boolean libraryLoaded = false;
	private static boolean methodsLoaded = false;

	public static final int EKEY_CRYSTAL1_MAX_NAME = 256;
	public static final int EKEY_CRYSTAL1_MAX_SN = 6;
	public static final int EKEY_CRYSTAL1_MAX_PWD = 64;
	public static final int EKEY_CRYSTAL1_MAX_USER_DATA = 16383;
	public static final int EKEY_CRYSTAL1_MAX_KEY_DATA = 511;

	static {
		// Throwable is caught so that class initialization itself never fails; a missing library
		// surfaces as UnsatisfiedLinkError, which is an Error and would escape a catch of
		// Exception.
		try {
			CrystalNativeLoader.loadLibrary("ibank2crystal");
			libraryLoaded = true;
		} catch (Throwable e) {
			libraryLoaded = false;
			// Details are printed only when the DEBUG system property is set, to any value.
			if (System.getProperty("DEBUG") != null) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}
		// Runs even when the first step failed, so the two flags are set independently.
		try {
			loadLibrary();
			methodsLoaded = true;
		} catch (Throwable e) {
			methodsLoaded = false;
			if (System.getProperty("DEBUG") != null) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only static members; no instances are made.
	 */
	private CrystalNative() {
	}

	public static boolean canBeUsed() {
		return libraryLoaded && methodsLoaded;
	}

	private native static void loadLibrary();

	public native static int enumDevices();

	/**
	 * Takes the handle as a long array, which native code can write into, while the other device
	 * calls take it as a plain long.
	 */
	public native static int openDevice(int index, long[] devHandle);

	public native static void closeDevice(long devHandle);

	public native static int queryName(long devHandle, byte[] a1);

	public native static int querySerialNumber(long devHandle, byte[] a1);

	public native static int selfTest(long devHandle);

	public native static int format(long devHandle);

	public native static int logOn(long devHandle, byte[] a1);

	public native static int logOff(long devHandle);

	public native static int changePassword(long devHandle, byte[] a1);

	public native static int setLongtermKeys(long devHandle, byte[] a1,
			byte[] a2);

	public native static int generateKeys(long devHandle, byte[] a1, byte[] a2);

	public native static int signHash(long devHandle, byte[] a1, byte[] a2);

	public native static int provideStorageKey(long devHandle, byte[] a1);

	public native static int applyPrivateKey(long devHandle);

	public native static int checkPublicKey(long devHandle, byte[] a1);

	public native static int recoverPublicKey(long devHandle, byte[] a1);

	public native static int erasePrivateKeys(long devHandle);

	public native static int storeUserData(long devHandle, byte[] a1);

	/**
	 * bytesRead is likewise an array that native code can write into, beside the int return value.
	 */
	public native static int loadUserData(long devHandle, byte[] a1,
			int[] bytesRead);

	public native static int eraseUserData(long devHandle);

	public native static int isKeysPresent(long devHandle, int a1);

	public native static int storeKeyData(long devHandle, byte[] a1);

	public native static int loadKeyData(long devHandle, byte[] a1,
			int[] bytesRead);

	public native static int eraseKeyData(long devHandle);

	public native static int deactivateFutureKeys(long devHandle);

	public native static int activateFutureKeys(long devHandle, int a1);

	public native static int isCompatible2(long devHandle);

	public native static int setCompatible2(long devHandle);

}
