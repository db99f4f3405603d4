/*
 * Presents one connected token as a KeyStorage. Device facts and status come from its TokenDriver,
 * called with its TokenHandle, and key pairs come from its TokenSession. Lookups by name walk
 * session.listKeyPairs() and compare labels. Key generation requires a logged-in session and
 * records a pending TokenKeyPair, which getGeneratedPrivateKey returns until clear() drops it.
 */
package com.melrinia.security.token;

import com.melrinia.security.KeyStorage;
import com.melrinia.security.KeyContainer;

import java.util.Vector;

public final class TokenDevice extends KeyStorage
{
	private TokenHandle handle;
	private final TokenDriver driver;
	/**
	 * Created by a field initializer, which runs before the constructor body, so TokenSession's
	 * constructor sees this device with driver and handle still null.
	 */
	private TokenSession session = new TokenSession(this);
	/**
	 * Pending pair from the last generateKeypair call; it is null before any generation and after
	 * clear().
	 */
	private TokenKeyPair keyPair;

	public TokenDevice(TokenDriver driver, TokenHandle handle)
	{
		this.driver = driver;
		this.handle = handle;
	}

	public final String getType()
	{
		return driver.getTypeName(handle);
	}

	public final String getVendorName()
	{
		return driver.getVendorName();
	}

	public final String getProductName()
	{
		return driver.getProductName(handle);
	}

	public final String getStorageName()
	{
		return driver.getStorageName();
	}

	public final boolean isKeypairGenerated() throws TokenException
	{
		return keyPair != null;
	}

	public final boolean isInsertNewKeySupported()
	{
		return true;
	}

	public final void generateKeypair() throws TokenException
	{
		requireLogin();
		// An earlier pair that was never saved goes through check() before it is replaced.
		if (isKeypairGenerated())
		{
			if (!keyPair.isSaved())
			{
				keyPair.check();
			}
		}
		// The new pair's id is whatever the driver's getFreeCount returns for the session's
		// KeyPairList.
		int id = driver.getFreeCount(session.getKeyPairList());
		keyPair = new TokenKeyPair(session, false, id);
	}

	public final void generateKeypair(byte[] subject) throws TokenException
	{
		// A null subject falls back to the free-count id; otherwise the id is the one findObject
		// returns for the subject bytes.
		if (subject == null)
		{
			generateKeypair();
			return;
		}
		requireLogin();
		if (isKeypairGenerated())
		{
			if (!keyPair.isSaved())
			{
				keyPair.check();
			}
		}
		int id = driver.findObject(session.getKeyPairList(), subject);
		keyPair = new TokenKeyPair(session, false, id);
	}

	public final KeyContainer getGeneratedPrivateKey() throws TokenException
	{
		// Returns null when no pair has been generated since the last clear().
		requireLogin();
		return keyPair;
	}

	public final Vector getKeyNames() throws TokenException
	{
		TokenKeyPair[] keyPairs = session.listKeyPairs();
		Vector list = new Vector();
		for (int i = 0; i < keyPairs.length; i++)
		{
			list.add(keyPairs[i].getLabel());
		}
		return list;
	}

	public final boolean containsKey(String keyName) throws TokenException
	{
		// The null password has no effect, because getPrivateKey matches on label alone.
		KeyContainer pvtKey = getPrivateKey(keyName, null);
		if (pvtKey != null)
		{
			return true;
		}
		return false;
	}

	public final KeyContainer getPrivateKey(String keyName, char[] password)
		throws TokenException
	{
		new StringBuilder("getPrivateKey(), name = ").append(keyName).toString();

		TokenKeyPair[] keyPairs = session.listKeyPairs();
		for (int i = 0; i < keyPairs.length; i++)
		{
			TokenKeyPair pair = keyPairs[i];
			// The first pair whose label equals keyName is returned; a null keyName throws
			// NullPointerException here.
			if (keyName.equals(pair.getLabel()))
			{
				return pair;
			}
		}
		return null;
	}

	public final Vector getCertificates(String keyName) throws TokenException
	{
		new StringBuilder("getCertificates(), name = ").append(keyName).toString();

		TokenKeyPair[] keyPairs = session.listKeyPairs();
		Vector certs = new Vector();

		for (int i = 0; i < keyPairs.length; i++)
		{
			TokenKeyPair pair = keyPairs[i];
			if (pair.getLabel().equals(keyName))
			{
				// Takes the chain of the first matching pair; with no match, the empty Vector is
				// returned, never null.
				certs = pair.getCertificateChain();
				break;
			}
		}
		return certs;
	}

	public final boolean canDisplayText()
	{
		return false;
	}

	public final void clear()
	{
		keyPair = null;
	}

	public final Vector getKeyIds() throws TokenException
	{
		TokenKeyPair[] keyPairs = session.listKeyPairs();
		Vector list = new Vector();
		for (int i = 0; i < keyPairs.length; i++)
		{
			// Collects each pair's expiry time as a Long, in listing order, rather than any driver
			// key id.
			list.add(Long.valueOf(keyPairs[i].getExpiryTime()));
		}
		return list;
	}

	public final void changePassword(char[] oldPass, char[] newPass) throws TokenException
	{
		PasswordChanger changer = session.getOperations();
		// Null char arrays throw NullPointerException here, before PasswordChanger's own null
		// check runs.
		changer.changePassword(new String(oldPass), new String(newPass));
	}

	public final void deleteKeyByName(String keyName) throws TokenException
	{
		new StringBuilder("deleteKeyByName(), name = ").append(keyName).toString();
		TokenKeyPair[] keyPairs = session.listKeyPairs();
		for (int i = 0; i < keyPairs.length; i++)
		{
			TokenKeyPair pair = keyPairs[i];
			// There is no break, so every pair with this label is deleted, each by its KeyPairInfo
			// key id.
			if (keyName.equals(pair.getLabel()))
			{
				driver.deleteObject(session.getKeyPairList(), pair.getKeyPairInfo().getKeyId());
			}
		}
	}

	public final boolean isDevice()
	{
		return true;
	}

	public final boolean isFile()
	{
		return false;
	}

	public final TokenHandle getHandle()
	{
		return handle;
	}

	public final TokenDriver getDriver()
	{
		return driver;
	}

	public final TokenSession getSession()
	{
		return session;
	}

	public final boolean isBlank() throws TokenException
	{
		// Status 0 means blank, 2 or 3 means initialized, and 3 means locked, so a locked token
		// also reports as initialized.
		return driver.getStatus(handle) == 0;
	}

	public final boolean isInitialized() throws TokenException
	{
		int state = driver.getStatus(handle);
		return (state == 2) || (state == 3);
	}

	public final boolean isPresent()
	{
		// Asks the driver as a whole, not about this handle.
		return driver.isAvailable();
	}

	public final boolean isLocked() throws TokenException
	{
		return driver.getStatus(handle) == 3;
	}

	public final String getLabel() throws TokenException
	{
		return driver.getLabel(handle);
	}

	public final String getSerialNumber() throws TokenException
	{
		return driver.getSerialNumber(handle);
	}

	public final String getDriverName() throws TokenException
	{
		return driver.getDriverName();
	}

	public final String getModel() throws TokenException
	{
		return driver.getModel(handle);
	}

	public final boolean hasMultipleSlots()
	{
		// True when the driver reports more than one slot, for example 2.
		return driver.getSlotCount() > 1;
	}

	public final int getSlotCount()
	{
		return driver.getSlotCount();
	}

	public final int getMaxDevices()
	{
		return driver.getMaxDevices();
	}

	public final String getLibraryVersion()
	{
		return driver.getLibraryVersion();
	}

	public final String getVendor()
	{
		return driver.getVendorName();
	}

	public final void login() throws TokenException
	{
		// login and logout go straight to the driver, while isLoggedIn reads the session's state.
		driver.logIn(handle);
	}

	public final void logout() throws TokenException
	{
		driver.logOut(handle);
	}

	public final boolean isLoggedIn()
	{
		return session.isLoggedIn();
	}

	/**
	 * Throws IllegalStateException, not TokenException, so callers of the key methods must handle
	 * it separately.
	 */
	private void requireLogin()
	{
		if (!session.isLoggedIn())
		{
			throw new IllegalStateException("not logged in");
		}
	}

}
