/*
 * Contract that a token backend implements; TokenDevice and PasswordChanger reach it through these
 * protected methods within the package. Device-level methods take a TokenHandle. Object methods
 * take a KeyPairList, the type that openSession returns and closeSession accepts. Methods
 * declaring TokenException report backend failures through it.
 */
package com.melrinia.security.token;

public abstract class TokenDriver
{
	protected abstract String getVendorName();
	protected abstract String getDriverName();
	protected abstract int getSlotCount();
	protected abstract int getMaxDevices();
	protected abstract String getStorageName();

	protected abstract boolean isAvailable();

	protected abstract String getTypeName(TokenHandle device);
	protected abstract String getProductName(TokenHandle device);
	protected abstract String getSerialNumber(TokenHandle device) throws TokenException;
	protected abstract String getModel(TokenHandle device) throws TokenException;
	protected abstract String getLibraryVersion();
	/**
	 * TokenDevice reads 0 as blank, 2 or 3 as initialized, and 3 as locked.
	 */
	protected abstract int getStatus(TokenHandle device) throws TokenException;

	protected abstract void logIn(TokenHandle device) throws TokenException;
	protected abstract void logOut(TokenHandle device) throws TokenException;
	/**
	 * PasswordChanger calls this with the old password bytes as soPin and the new password bytes
	 * as userPin.
	 */
	protected abstract void initializeToken(TokenHandle device, byte[] soPin, byte[] userPin) throws TokenException;
	protected abstract String getLabel(TokenHandle device) throws TokenException;

	protected abstract KeyPairList openSession(TokenHandle device, byte[] pin) throws TokenException;
	protected abstract void closeSession(KeyPairList sessionHandle) throws TokenException;
	/**
	 * TokenDevice uses the returned int as the id of a new key pair generated for the given
	 * subject.
	 */
	protected abstract int findObject(KeyPairList sessionHandle, byte[] ckaId) throws TokenException;
	protected abstract KeyPairInfo getObject(KeyPairList sessionHandle, int keyId) throws IllegalArgumentException, TokenException;
	protected abstract void fillBuffers(KeyPairList sessionHandle, int keyId, byte[][] templates) throws TokenException;
	protected abstract void createObject(KeyPairList sessionHandle, int keyType, int keyLength, long timestamp, String ckaLabel) throws TokenException;
	protected abstract int getObjectCount(KeyPairList sessionHandle) throws TokenException;
	protected abstract byte[] readData(KeyPairList sessionHandle, int byteCount) throws TokenException;
	/**
	 * TokenDevice uses this result as the id for a new key pair when no subject is given.
	 */
	protected abstract int getFreeCount(KeyPairList sessionHandle) throws TokenException;
	protected abstract byte[][] readBuffers(KeyPairList sessionHandle, int keyId) throws TokenException;
	/**
	 * TokenDevice passes the key id taken from a pair's KeyPairInfo, once for each pair whose
	 * label matches.
	 */
	protected abstract void deleteObject(KeyPairList sessionHandle, int keyId) throws TokenException, RuntimeException;
	protected abstract byte[] getObjectData(KeyPairList keyPairList, int keyId) throws TokenException;
}
