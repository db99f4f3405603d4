package com.melrinia.security.token;

import java.util.Vector;

/**
 * Session context to make work with device more easy.
 * Used to store key pairs information.
 */
public class SessionContext {

	/**
	 * Flag of debug display set or not
	 */
	public static final boolean DEBUG = false;

	/** Device context */
	private final DeviceContext deviceContext;

	/**
	 * <code>Session Identifier</code> token.
	 */
	private long sessionId;

	/** Keypairs information */
	private final Vector keyPairsInfo = new Vector();

	/**
	 * Creation of the <code>Object-Session</code> token. Instantiates an object with specified
	 * descriptor of <code>keyStore</code> token.
	 *
	 * @param deviceContext Device context
	 */
	public SessionContext(DeviceContext deviceContext) {
		debugPrint("SessionContext()");
		this.deviceContext = deviceContext;
	}

	/**
	 * Creates an <code>Object-Session</code> token. Instantiates an object with specified descriptor
	 * of <code>keyStore</code> token and session identifier.
	 *
	 * @param deviceContext Device context
	 * @param sessionId Session Identificator
	 */
	public SessionContext(DeviceContext deviceContext, long sessionId) {
		debugPrint("SessionContext()");
		this.deviceContext = deviceContext;
		this.sessionId = sessionId;
	}

	/**
	 * Gives an opportunity for obtaining Device context.
	 *
	 * @return Device context
	 */
	public DeviceContext getDeviceContext() {
		return deviceContext;
	}

	/**
	 * Searches for current session identificator.
	 *
	 * @return Session identificator
	 */
	public long getSessionId() {
		return sessionId;
	}

	/**
	 * Adds new session identificator
	 *
	 * @param sessionId New session identificator
	 */
	public void updateSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Adds new information about keypair stored on device / in keystore.
	 */
	public void addKeyPairInfo(KeypairInfo keyPairInfo) {
		keyPairsInfo.add(keyPairInfo);
	}

	/**
	 * Adds new information about keypairs that are stored on device / in keystore.
	 */
	public void addKeyPairsInfo(Vector keyPairs) {
		keyPairsInfo.addAll(keyPairs);
	}

	/**
	 * Gives an opportunity to get information about KeyPair specified with integer identificator.
	 *
	 * @param i Keypair identificator
	 * @return Information about keypair specified with identificator (number)
	 * @exception IllegalArgumentException Illegal argument
	 */
	public KeypairInfo getKeyPairInfo(int i) {
		debugPrint("getKeyPairInfo() i = " + i);
		if (i < keyPairsInfo.size() && i >= 0) {
			return (KeypairInfo) keyPairsInfo.get(i);
		} else {
			throw new IllegalArgumentException("Illegal argument i");
		}
	}

	/**
	 * Gives an opportunity to remove information about KeyPair specified with integer identificator.
	 *
	 * @param i Keypair identificator
	 * @exception IllegalArgumentException Illegal argument
	 */
	public void removeKeyPairInfo(int i) {
		debugPrint("removeKeyPairInfo() i = " + i);
		if (i < keyPairsInfo.size() && i >= 0) {
			keyPairsInfo.remove(i);
		} else {
			throw new IllegalArgumentException("Illegal argument i");
		}
	}

	/**
	 * Gives an opportunity to remove information about KeyPair specified with integer identificator.
	 *
	 * @param privateKeyId Keypair identificator
	 */
	public void removeKeyPairInfoById(int privateKeyId) {
		debugPrint("removeKeyPairInfoById() privateKeyId = " + privateKeyId);
		for (int i = 0; i < getKeyPairsNum(); i++) {
			if (getKeyPairInfo(i).getKeyId() == privateKeyId) {
				keyPairsInfo.remove(i);
				return;
			}
		}
	}

	/**
	 * Delete information about KeyPairs
	 */
	public void clearKeyPairsInfo() {
		keyPairsInfo.clear();
	}

	/**
	 * Searches for amount of key pairs information
	 *
	 * @return Amount of key pairs information (int)
	 */
	public int getKeyPairsNum() {
		return keyPairsInfo.size();
	}

	/**
	 * Updates information send as a parameter about KeyPair specified with integer identificator.
	 *
	 * @param keyPairInfo Information about keypair.
	 * @param i Keypair identificator
	 * @exception IllegalArgumentException Illegal argument
	 */
	public void updateKeyPairInfo(KeypairInfo keyPairInfo, int i) {
		debugPrint("updateKeyPairInfo() i = " + i);
			if (i < keyPairsInfo.size() && i >= 0) {
				keyPairsInfo.setElementAt(keyPairInfo, i);
		} else {
			throw new IllegalArgumentException("Illegal argument i");
		}
	}

	private static void debugPrint(String message) {
		if (DEBUG) {
			String className = DevicePrivateKey.class.getName();
			System.out.println(className + ": " + message);
		}
	}

}
