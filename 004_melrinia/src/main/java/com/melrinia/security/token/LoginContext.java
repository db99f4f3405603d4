package com.melrinia.security.token;

import java.util.Vector;

/**
 * Creates objects for working with storage device. Class user gives an opportunity to work
 * with <code>Key Storage Device</code> Device PIN code security system:
 * <ul>
 *   <li>open session</li>
 *   <li>close session</li>
 *   <li>receive keys list</li>
 *   <li>some other</li>
 * </ul>
 * Has following properties:
 * <ul>
 *   <li><code>device</code> - current device</li>
 *   <li><code>accountManager</code> - manager of PIN codes and registrated cards</li>
 *   <li><code>sessionContext</code> - information about storage device</li>
 *   <li><code>privateKeyList</code> - list of keys located on device</li>
 * </ul>
 * Provides access to aforementioned properties via public <code>get</code> methods.
 */
public class LoginContext {

	/**
	 * Flag of debug display set or not
	 */
	public static final boolean DEBUG = false;

	/** Work device */
	private final Device device;

	/** accounts manager (list of PIN codes) */
	private final AccountManager accountManager;

	private SessionContext sessionContext;

	/** key pairs list */
	private DevicePrivateKey[] privateKeyList;

	/**
	 * Flag session open/not open
	 */
	private boolean isSessionOpened;

	/**
	 * Does open session.
	 *
	 * @param userPIN Current user's PIN code
	 * @exception DeviceException Can not open session
	 */
	public void openSession(String userPIN) {
		String functionName = "openSession()";

		if (isSessionOpened()) {
			closeSession();
		}

		// isSessionOpened becomes true only after openSession returns; if it throws, the flag
		// stays false.
		sessionContext = device.getAPI().openSession(device.getDeviceContext(), Utils.getBytesFromString(userPIN));
		isSessionOpened = true;
	}

	/**
	 * Does close session.
	 */
	public void closeSession() {
		String functionName = "closeSession()";

		checkSession();

		try {
			device.getAPI().closeSession(sessionContext);
		} catch (DeviceException ex) {
		}
		isSessionOpened = false;
		device.clear();
	}

	/**
	 * Does check connection. Checks if there is enabled session
	 * and if not, throws exception for work with device.
	 */
	private void checkSession() {
		if (!isSessionOpened()) {
			throw new IllegalStateException("not logged in");
		}
	}

	/**
	 * Create LoginContext to work with device.
	 *
	 * @param device Current device
	 */
	LoginContext(Device device) {
		this.device = device;
		this.accountManager = new AccountManager(this);
		isSessionOpened = false;
	}

	/**
	 * Searches for session context.
	 *
	 * @return Context of work with device (SessionContext)
	 */
	public SessionContext getSessionContext() {
		checkSession();
		return sessionContext;
	}

	/**
	 * Provides opportunity to define session enabled status.
	 *
	 * @return Session status: <code>true</code> in case of enabled session, <code>false</code> otherwise
	 */
	public boolean isSessionOpened() {
		return isSessionOpened;
	}

	/**
	 * Gives an opportunity to get current device.
	 *
	 * @return Current device
	 */
	public Device getDevice() {
		return device;
	}

	/**
	 * Gives an opportunity to get current device account manager.
	 *
	 * @return Current device account manager
	 */
	public AccountManager getAccountManager() {
		return accountManager;
	}

	/**
	 * Gives an opportunity to search for array of device private keys.
	 *
	 * @return Array of device private keys
	 * @exception DeviceException Can not search for device private keys
	 */
	public DevicePrivateKey[] getPrivateKeyList() {
		String functionName = "getPrivateKeyList()";

		if (!isSessionOpened()) {
			String message = "session not opened";

			if (privateKeyList == null) {
				throw new IllegalStateException("not logged in");
			}
			DevicePrivateKey[] clone = new DevicePrivateKey[privateKeyList.length];
			for (int i = 0; i < privateKeyList.length; i++) {
			  clone[i] = privateKeyList[i];
			}
			return clone;
		}

		try {
			// if there is no error, device has keys
			device.getAPI().checkAnyKeyStored(device.getDeviceContext());
		} catch (DeviceException e) {
			privateKeyList = new DevicePrivateKey[0];
		}

		int size = getDevice().getAPI().enumKeypairs(getSessionContext());
		privateKeyList = new DevicePrivateKey[size];
		for (int i = 0; i < size; i++) {
			privateKeyList[i] = new DevicePrivateKey(this, i);
		}

		return privateKeyList;
	}

	/**
	 * Searches for a vector of device private keys for using in elements of type Chooser
	 *
	 * @return <code>Vector</code> of private keys
	 * @exception DeviceException Can not search for private keys to create Vector
	 */
	public Vector getPrivateKeyVector() {
		String functionName = "getPrivateKeyVector()";

		// обновляем privateKeyList
		getPrivateKeyList();
		Vector vector = new Vector();
		for (int i = 0; i < privateKeyList.length; i++) {
			vector.add(privateKeyList[i]);
		}

		return vector;
	}

	/**
	 * Gives an opportunity to search for a certificate list.
	 *
	 * @return Certificate list
	 * @exception DeviceException Can not search for certificate list
	 */
	public Vector getCertList() {
		String functionName = "getCertList()";

		Vector certListVector = new Vector();

		checkSession();

		int keysCount = device.getAPI().enumKeypairs(sessionContext);

		// key pairs are walked in reverse order
		for (int i = keysCount -1; i >= 0; i--) {
			KeypairInfo keypairInfo = device.getAPI().getKeypairInfo(sessionContext, i);
			certListVector.add(device.getAPI().getCertList(sessionContext, keypairInfo.getKeyId()));
		}

		return certListVector;
	}

	/**
	 * Gives an opportunity to search for private key from key list by specified
	 * key unique ID.
	 *
	 * @param keyId Number of key
	 * @return Private key with defined number
	 * @exception IllegalStateException Private key not found
	 */
	protected DevicePrivateKey getPrivateKey(int keyId) {
		String functionName = "getPrivateKey()";

		debugPrint("keyId = " + keyId);

		for (int i = 0; i < privateKeyList.length; i++) {
			if (privateKeyList[i].getKeypairInfo().getKeyId() == keyId) {
				return privateKeyList[i];
			}
		}

		throw new IllegalStateException("private key with keyId = " + keyId + " not found");
	}

	/**
	 * The listed private key with the given key id as a token keypair.
	 *
	 * @exception IllegalStateException Private key not found
	 */
	TokenKeypair findPrivateKey(int keyId) {
		for (int i = 0; i < privateKeyList.length; i++) {
			if (privateKeyList[i].getKeypairInfo().getKeyId() == keyId) {
				return new TokenKeypair(this, i);
			}
		}
		throw new IllegalStateException("private key with keyId = " + keyId + " not found");
	}

	/**
	 * Gives an opportunity to search for private key from key list by specified
	 * key index in private key list.
	 *
	 * @param keyInd Index of key
	 * @return Private key with defined index
	 * @exception IllegalStateException Private key not found
	 */
	protected DevicePrivateKey getPrivateKeyByInd(int keyInd) {
		String functionName = "getPrivateKeyByInd()";

		debugPrint("keyInd = " + keyInd);

		// A negative index is not checked here and fails on the array access.
		if (keyInd >= privateKeyList.length) {
			throw new IllegalStateException("private key with keyInd = " + keyInd + " not found");
		}

		return privateKeyList[keyInd];
	}

	private static void debugPrint(String message) {
		if (DEBUG) {
			String className = DevicePrivateKey.class.getName();
			System.out.println(className + ": " + message);
		}
	}

}
