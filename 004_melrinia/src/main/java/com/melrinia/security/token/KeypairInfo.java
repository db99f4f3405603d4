package com.melrinia.security.token;

/**
 * Contains information about key pair and provides access to it's decomposition.
 */
public class KeypairInfo {

	/**
	 * Number of key pair on device.
	 */
	private int keyId;

	/**
	 * Number of new key pair added into device.
	 */
	private Integer futureKeyId;

	/**
	 * Key pair description name.
	 */
	private String keyName;
	/**
	 * A value of -1 means no system id, see isEmptySystemId.
	 */
	private int systemId;
	/**
	 * Fixed at construction; the only field with no setter.
	 */
	private final String paramsId;
	private long extKeypairId;

	/**
	 * Creates an object of key pair description.
	 *
	 * @param keyId number of key pair on device
	 * @param paramsId parameters identificator of this key pair
	 */
	public KeypairInfo(int keyId, String paramsId) {
		this.keyId = keyId;
		this.paramsId = paramsId;
	}

	/**
	 * Creates an object of key pair description.
	 *
	 * @param keyId     number of key pair on device
	 * @param keyName   key pair description name.
	 * @param systemId  system identificator of this key pair
	 * @param paramsId  parameters identificator of this key pair
	 * @param extKeypairId external identificator of this key pair
	 */
	public KeypairInfo(int keyId,
					   String keyName,
					   int systemId,
					   String paramsId,
					   long extKeypairId) {

		this.keyId = keyId;
		this.keyName = keyName;
		this.systemId = systemId;
		this.paramsId = paramsId;
		this.extKeypairId = extKeypairId;

	}  // KeypairInfo( )

	/**
	 * Sets number of key pair on device.
	 *
	 * @param keyId
	 */
	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	/**
	 * Updates description of the key pair.
	 *
	 * @param keyName
	 * @param systemId
	 * @param extKeypairId
	 */
	public void updateKeypairInfo(String keyName, int systemId, long extKeypairId) {
		this.keyName = keyName;
		this.systemId = systemId;
		this.extKeypairId = extKeypairId;
	}

	/**
	 * Sets number of new key pair added into device.
	 *
	 * @param keyId number of new key pair added into device
	 */
	public void addFutureKeyId(int keyId) {
		this.futureKeyId = new Integer(keyId);
	}

	/**
	 * Gives an opportunity for providing a number of key pair.
	 *
	 * @return number of key pair
	 */
	public int getKeyId() {
		return keyId;
	}

	/**
	 * Gives an opportunity for providing a number of new key pair added into device.
	 *
	 * @return number of new key pair added into device
	 */
	public Integer getFutureKeyId() {
		return futureKeyId;
	}

	/**
	 * Provides an opportunity for viewing a description attached to the key pair
	 *
	 * @return key pair description
	 */
	public String getName() {
		return keyName;
	}

	/**
	 * Gives an opportunity for <code>keypair</code> rename
	 *
	 * @param keyName the string which is used for identificating the keypair
	 *
	 */
	public void rename(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Gives an opportunity for obtaining system ID of key pair.
	 *
	 * @return int system ID
	 *
	 */
	public int getSystemId() {
		return systemId;
	}

	/**
	 * Does set system ID for current keypair.
	 *
	 * @param systemId int system ID value.
	 *
	 */
	public void setSystemId(int systemId) {
		this.systemId = systemId;
	}

	/**
	 * True only for the value -1.
	 */
	public boolean isEmptySystemId() {
		if (systemId == -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gives an opportunity for obtaining parameters identificator of key pair.
	 *
	 * @return String parameters identificator.
	 *
	 */
	public String getParamsId() {
			return paramsId;
	}

	/**
	 * Gives an opportunity for obtaining external identificator of key pair.
	 *
	 * @return long external identificator.
	 *
	 */
	public long getExtId() {
			return extKeypairId;
	}

	public void setExtId(long extKeypairId) {
		this.extKeypairId = extKeypairId;
	}

}
