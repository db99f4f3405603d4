/*
 * Snapshot of a hardware token's properties, read once in the constructor. If any read throws,
 * every field gets a placeholder: serial "Device disconnected", counts -1, locked false, connected
 * null, strings empty. Other methods ask the device live: blank state, login state, accessibility
 * and storage family. login, logout and getKeys go through the device session, and equals compares
 * only the cached serial.
 */
package com.melrinia.security.du.model;

import com.melrinia.security.CryptoException;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.token.TokenKeyPair;
import com.melrinia.security.token.TokenSession;

import java.util.Locale;

public final class TokenDevice {
	private final com.melrinia.security.token.TokenDevice device;
	private String serial;
	private String label;
	private String vendor;
	private String model;
	private String firmware;
	private int slotCount;
	private int slotIndex;
	private boolean locked;
	private Boolean connected;
	private String storageType;

	public TokenDevice(com.melrinia.security.token.TokenDevice tokenDevice) {
		device = tokenDevice;
		try {
			serial = tokenDevice.getLabel();
			label = tokenDevice.getModel();
			// One vendor string is shown under a different display name; others pass through
			// unchanged.
			vendor = tokenDevice.getVendor().equals("CRYSTAL") ? "IIT"
					: tokenDevice.getVendor();
			tokenDevice.getFullName();
			model = tokenDevice.getSerialNumber();
			firmware = tokenDevice.getDriverName();
			slotCount = tokenDevice.getSlotCount();
			slotIndex = tokenDevice.getMaxDevices();
			locked = tokenDevice.isInitialized();
			// connected is null when the device is absent; otherwise it holds the result of
			// isLocked.
			connected = tokenDevice.isPresent() ? tokenDevice.isLocked() : null;
			switch (tokenDevice.getStorageName()) {
			case "integrags":
			case "integra":
				storageType = "Integra";
				break;
			case "ibank2key10":
				storageType = "iBank2Key";
				break;
			default:
				// Takes the text after the last dot, trimmed: "a.b.Token " gives "Token"; with no
				// dot, lastIndexOf gives -1 and the whole name is kept.
				this.storageType = tokenDevice.getFullName().substring(
						tokenDevice.getFullName().lastIndexOf(".") + 1).trim();
			}

		} catch (Exception e) {
			this.serial = "Device disconnected";
			this.label = "";
			this.vendor = "";
			this.model = "";
			this.firmware = "";
			this.slotCount = -1;
			this.slotIndex = -1;
			this.locked = false;
			this.connected = null;
			this.storageType = "";
		}
	}

	public final com.melrinia.security.token.TokenDevice getDevice() {
		return device;
	}

	public final String getLabel() {
		return label;
	}

	public final String getSerial() {
		return serial;
	}

	public final String getStorageType() {
		return storageType;
	}

	public final String getVendor() {
		return vendor;
	}

	public final String getModel() {
		return model;
	}

	public final String getFirmware() {
		return firmware;
	}

	public final int getSlotCount() {
		return slotCount;
	}

	public final int getSlotIndex() {
		return slotIndex;
	}

	public final boolean isNotBlocked() {
		return !device.isBlank();
	}

	public final boolean isLocked() {
		return locked;
	}

	public final Boolean getConnected() {
		return connected;
	}

	public final boolean isInitialized() {
		return device.isLoggedIn();
	}

	/**
	 * Tries a device login and turns a TokenException into false.
	 */
	public final boolean isAccessible() {
		try {
			device.login();
		} catch (com.melrinia.security.token.TokenException ex) {
			return false;
		}
		return true;
	}

	public final boolean isIntegraFamily() {
		String storageName = device.getStorageName();
		if (storageName.equals("integrags")
				|| storageName.equals("integra"))
			return true;
		return false;
	}

	public final boolean isIntegraOrIbank() {
		String storageName = device.getStorageName();
		if (storageName.equals("integrags")
				|| storageName.equals("integra")
				|| storageName.equals("ibank2key10"))
			return true;
		return false;
	}

	public final KeyEntry[] getKeys() {
		TokenKeyPair[] pairs = null;
		try {
			pairs = device.getSession().listKeyPairs();
		} catch (com.melrinia.security.token.TokenException e) {
			// On a listing error no keys are returned.
			System.out.println(e.getCode());
			// A listing error gives an empty array, never null.
			return new KeyEntry[0];
		}
		KeyEntry[] entries = new KeyEntry[pairs.length];
		for (int i = 0; i < entries.length; ++i) {
			entries[i] = new KeyEntry(pairs[i]);
		}
		return entries;
	}

	public final boolean login(String o) {
		TokenSession session = device.getSession();
		try {
			session.login(new String(o));
		} catch (com.melrinia.security.token.TokenException ex) {
			ex.printStackTrace();
			// The error text always comes from the ru_RU bundle, whatever the default locale.
			new ApplicationException(ex, new Locale("ru", "RU"))
					.showError(MainFrame.getInstance());
			return false;
		}
		return true;
	}

	public final void logout() {
		device.getSession().logout();
	}

	public final boolean reconnect() {
		try {
			device.logout();
		} catch (CryptoException ex) {
			new ApplicationException(ex).showError(MainFrame.getInstance());
			return false;
		}
		return true;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TokenDevice other = (TokenDevice) obj;

		// Two wrappers that both failed construction share the placeholder serial and so compare
		// equal.
		if (!this.serial.equals(other.serial)) {
			return false;
		}
		return true;
	}
}
