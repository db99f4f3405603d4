/*
 * Wraps the CrystalNative token calls (device enumeration, opening and closing, login, password
 * change, key generation, and storage of user and key data) and turns their integer result codes
 * into booleans, byte arrays or CrystalException. A long handle from openDevice2 is passed to each
 * later device call and finally released with closeDevice2. A single eager instance is the only
 * object of the class, so its synchronized methods all share one lock and run one at a time. The
 * two static compatibility checks take no lock.
 */
package com.melrinia.security.token.iit.crystal1;

import com.melrinia.security.token.CrystalNative;

public final class CrystalDeviceSession
{
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static CrystalDeviceSession instance = new CrystalDeviceSession();

	// Storage key passed to the token (placeholder value)
	private static final byte[] storageKey = new byte[16];

	// Reverses the first len bytes of the array; the offset is not applied
	private static void reverseBytes(byte[] bytes, int offset, int len)
	{
		byte tmp;
		int i = 0;
		int j = len - 1;
		// Swaps from both ends toward the middle; for len 33 the pairs run from 0 and 32 to 15 and
		// 17, and index 16 stays in place.
		while( i < j)
		{
			tmp = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = tmp;
			i++;
			j--;
		}
	}

	/**
	 * Yields one '*' per byte, so a password's length but not its content goes into the call
	 * description; length 3 gives "***".
	 */
	private static String maskPassword(int length)
	{
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < length; i++)
		{
			buffer.append("*");
		}
		return buffer.toString();			
	}


	private CrystalDeviceSession() 
	{ 
	}

	protected static CrystalDeviceSession getInstance() {
		return instance;
	}

	
	/**
	 * Unlike the device calls below, both compatibility calls count 0 as success.
	 */
	protected static boolean isCompatible2(long devHandle)
	{
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.isCompatible2(devHandle);
		new StringBuilder("isCompatible( devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		return (res == 0) ? true : false;
	}


	protected static void setCompatible2(long devHandle) throws CrystalException
	{
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.setCompatible2(devHandle);
		new StringBuilder("setCompatible( devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		// Any nonzero code is replaced by the fixed code 16 rather than passed on.
		if (res != 0)
			throw new CrystalException(16);
	}


	// Device enumeration, opening and serial number queries report success with 1
	protected final synchronized void enumDevices() throws CrystalException
	{
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.enumDevices();
		new StringBuilder("enumDevice(), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		// Every result other than 1 becomes CrystalException(16), so the native code itself is
		// lost.
		if (res != 1)
			throw new CrystalException(16);
	} 

	// Функция открытия носителя. Если на компьютере несколько подключенных 
	// носителей, то iDevice используется для определения требуемого
	// носителя. 
	protected final synchronized long openDevice2(int iDevice) throws CrystalException
	{
			// One-element array used as an out-parameter: the native call writes the new handle
			// into slot 0.
			long handle[] = new long[1];

			long epoch = System.currentTimeMillis();
			int res = CrystalNative.openDevice(iDevice, handle);
			new StringBuilder("openDevice(iDevice: ").append(iDevice).append("), handle: ").append(handle[0]).append(", res: ").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();

			if (res != 1)
				throw new CrystalException(16);
			return handle[0];
	}

	protected final synchronized void closeDevice2(long devHandle)
	{
		long epoch = System.currentTimeMillis();
		// No result is inspected after the native call, so this method declares no exception.
		CrystalNative.closeDevice(devHandle);
		new StringBuilder("closeDevice(devHandle:").append(devHandle).append("), time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
	}

	protected final synchronized byte[] querySerialNumber2(long devHandle) throws CrystalException {
		// Fixed 7-byte buffer filled by the native call; the same array is returned on success.
		byte serialNo[] = new byte[7];
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.querySerialNumber(devHandle, serialNo);
		new StringBuilder("querySerialNumber(devHandle:").append(devHandle).toString();
		if (res != 1) {
			new StringBuilder("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
			throw new CrystalException(16);
		}
		new StringBuilder(") --> serial: ").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(serialNo)).append(", res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		return serialNo;
	}

	protected final synchronized void formatDevice(long devHandle) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.format(devHandle);
		new StringBuilder("format(devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		// From here on, 0 means success and any other value becomes the CrystalException code
		// unchanged.
		if (res != 0)
			throw new CrystalException(res);
	}

	protected final synchronized void changePassword2(long devHandle, byte[] password) throws CrystalException, IllegalArgumentException
	{
		// The length limit is checked before the token is touched, so an oversized password fails
		// with IllegalArgumentException; a null password fails on .length with
		// NullPointerException.
		if (password.length > CrystalNative.EKEY_CRYSTAL1_MAX_PWD)
			throw new IllegalArgumentException("Illegal password length.");
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.changePassword(devHandle, password);
		new StringBuilder("changePassword(devHandle:").append(devHandle).append(
		", pass:").append(maskPassword(password.length)).append(", len:").append(password.length).append(", res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}

	protected final synchronized void logOn2(long devHandle, byte[] password) throws CrystalException {
		long epoch = System.currentTimeMillis();
		// Same length rule as changePassword2, again checked before the native call.
		if (password.length > CrystalNative.EKEY_CRYSTAL1_MAX_PWD)
			throw new IllegalArgumentException("Illegal password length.");
		int res = CrystalNative.logOn(devHandle, password);
		new StringBuilder("logOn(devHandle:").append(devHandle).append(
		", pass:").append(maskPassword(password.length)).append(", len:").append(password.length).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}


	protected final synchronized void provideStorageKey2(long devHandle) throws CrystalException
	{
		long epoch = System.currentTimeMillis();
		// Every device is given the same class-wide storageKey array.
		int res = CrystalNative.provideStorageKey(devHandle, storageKey);
		new StringBuilder("provideStorageKey(devHandle:").append(devHandle).append(
		", pass:").append(maskPassword(storageKey.length)).append(", len:").append(storageKey.length).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}

	// Разлогиниться [завершить работу с токеном]
	protected final synchronized void logOff2(long devHandle) throws CrystalException
	{
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.logOff(devHandle);
		new StringBuilder("logOff(devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}


	protected final synchronized void setLongtermKeys2(long devHandle, byte[] prngSbox, byte[] dhSbox) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.setLongtermKeys(devHandle, prngSbox, dhSbox);
		new StringBuilder("setLongtermKeys(devHandle:").append(devHandle).append(
		", prngSbox, dhSbox), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}

	protected final synchronized byte[] generateKeys2(long devHandle, byte[] params, int cbKeyQ) throws CrystalException, IllegalArgumentException {
		// params must be exactly 236 bytes; any other length is rejected before the token is
		// called.
		if (params.length != 236)
			throw new IllegalArgumentException("Illegal params length.");
		
		// The native call writes the key into this fixed 33-byte buffer.
		byte out[] = new byte[33];
		
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.generateKeys(devHandle, params, out);
		// The byte order is reversed before the result code is checked, so a native buffer b0..b32
		// is returned as b32..b0.
		reverseBytes(out, 0, out.length);
		new StringBuilder("generateKeys(devHandle:").append(devHandle).append(
		", params, cb_key_q: 33").append("), key: ").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(out)).append(", len = ").append(out.length).append(", res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
		return out;
	}
	
	protected final synchronized void applyPrivateKey2(long devHandle) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.applyPrivateKey(devHandle);
		new StringBuilder("applyPrivateKey(devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}
	

	protected final synchronized void storeUserData2(long devHandle, byte[] pbUserData) throws CrystalException {
		// Data longer than EKEY_CRYSTAL1_MAX_USER_DATA is rejected before the native call.
		if (pbUserData.length > CrystalNative.EKEY_CRYSTAL1_MAX_USER_DATA)
			throw new IllegalArgumentException("Illegal data length.");
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.storeUserData(devHandle, pbUserData);
		new StringBuilder("storeUserData(devHandle:").append(devHandle).append(
		", pbUserData:").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(pbUserData)).append(", cbUserData:").append(pbUserData.length).append(" ), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}
	
	

	protected final synchronized byte[] loadUserData2(long devHandle, int cbUserData) throws CrystalException {
		// The read buffer is sized to the largest user data the token allows.
		byte out[] = new byte[CrystalNative.EKEY_CRYSTAL1_MAX_USER_DATA];
		int loadedSize[] = new int[1];
		// loadedSize is an in/out length: it enters the call as 20, and the count the call leaves
		// in it decides how many bytes are copied out.
		loadedSize[0] = 20;
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.loadUserData(devHandle, out, loadedSize);
		byte[] res2 = new byte[loadedSize[0]];
		// The returned array holds exactly loadedSize[0] bytes, for example 12 when the call
		// reports 12, not the whole buffer.
		System.arraycopy(out, 0, res2, 0, loadedSize[0]);
		new StringBuilder("loadUserData(devHandle:").append(devHandle).append(", len:20").append(" ) --> data: ").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(res2)).append(", len, ").append(loadedSize[0]).append(", res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
		return res2;
	}
	
	

	
	protected final synchronized byte[] recoverPublicKey2(long devHandle) throws CrystalException
	{
		// As in generateKeys2 the key is 33 bytes with its byte order reversed, but here the
		// reversal happens only when the call returns 0.
		byte pbKey[] = new byte[33];
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.recoverPublicKey(devHandle, pbKey);
		new StringBuilder("recoverPublicKey(devHandle:").append(devHandle).append(", blDSKeyPair:1").toString();
		if (res == 0) {
			reverseBytes(pbKey, 0, pbKey.length);
			new StringBuilder("), key: ").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(pbKey)).append(", len:").append(pbKey.length).append(", res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		}
		else
			throw new CrystalException(res);
		return pbKey;
	}

	
	protected final synchronized void storeKeyData2(long devHandle, byte[] pbData) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.storeKeyData(devHandle, pbData);
		new StringBuilder("storeKeyData(devHandle:").append(devHandle).append(", keyData:").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(pbData)).append(
		"), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}
	
	

	// The first call only queries the size of the key data
	protected final synchronized byte[] loadKeyData2(long devHandle) throws CrystalException
	{
		long epoch = System.currentTimeMillis();
		int cbData[] = new int[1];
		// The first call writes the needed size into cbData, and that size fixes the array for the
		// second call; a nonzero code from either call is raised as CrystalException.
		int res = CrystalNative.loadKeyData(devHandle, null, cbData);
		if (res != 0)
			throw new CrystalException(res);
		byte data[] = new byte[cbData[0]];
		res = CrystalNative.loadKeyData(devHandle, data, cbData);
		new StringBuilder("loadKeyData(devHandle:").append(devHandle).append(", data:").append(com.melrinia.security.asn1.Asn1Util.toHexUpper(data)).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
		return data;
	}

	protected final synchronized void eraseKeyData2(long devHandle) throws CrystalException
	{
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.eraseKeyData(devHandle);
		new StringBuilder("eraseKeyData(devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}

	protected final synchronized void activateFutureKeys2(long devHandle, int activateFlag) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.activateFutureKeys(devHandle, 0);
		new StringBuilder("activateFutureKeys(devHandle:").append(devHandle).append(", activateFlag:0").append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}

	protected final synchronized void deactivateFutureKeys2(long devHandle) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.deactivateFutureKeys(devHandle);
		new StringBuilder("deactivateFutureKeys(devHandle:").append(devHandle).append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		if (res != 0)
			throw new CrystalException(res);
	}

	protected final synchronized boolean isKeysPresent2(long devHandle, int keyId) throws CrystalException {
		long epoch = System.currentTimeMillis();
		int res = CrystalNative.isKeysPresent(devHandle, 0);
		new StringBuilder("isKeysPresent(devHandle:").append(devHandle).append(", keyId:0").append("), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		// There are three outcomes: 0 means keys are present, 10 means absent, and any other code
		// is thrown as CrystalException(10) instead of its own value.
		if (res == 0)
			return true;
		if (res == 10)
			return false;
		else 
			throw new CrystalException(10);
	}


	protected final synchronized boolean canBeUsed() throws CrystalException {
		long epoch = System.currentTimeMillis();
		// This is the only call here without a device handle; its boolean is returned as is, and
		// nothing in the body throws CrystalException.
		boolean res = CrystalNative.canBeUsed();
		new StringBuilder("isKeysPresent(), res:").append(res).append(", time: ").append(System.currentTimeMillis()-epoch).append("\n").toString();
		return res;
	}



}
