/*
 * Runs manager-level token operations, after cheap checks on length, through the device API
 * reached via the shared LoginContext. Initialize, PIN change, PUK change and unlock pass the
 * device context, while rename passes the session context. PIN and PUK strings become cp1251 bytes
 * through Utils before they are sent. Too-short values fail with numbered DeviceExceptions before
 * the token is contacted.
 */
package com.melrinia.security.token;

/**
 * Обеспечивает доступ к manager-level опеациям: инициализации, переименованию токена,
 * смене PIN-кода и ПУК-кода и разблокировке
 */

public class PinManager {

	PinManager(LoginContext context) {
		loginContext = context;
	}

	private LoginContext loginContext;

	private void checkName(String name) {
		// Names are checked only on devices that can hold many keys; on others any name passes.
		// Length counts the trimmed name, so it must be 1 to 40 characters.
		if (loginContext.getDevice().canContainManyKeys() && name.trim().length() > 40)
			throw new DeviceException(4);
		if (loginContext.getDevice().canContainManyKeys() && name.trim().length() < 1)
			throw new DeviceException(5);
	}
	
	public void initialize(String name, String pin, String puk) throws DeviceException {
		if (name != null) {
		    // A null name skips validation and is passed on as null to init.
		    name = name.trim();
			checkName(name);
		}
		if (pin.length() < 6)
			throw new DeviceException(0);
		// The 8-character PUK minimum applies only to devices that have a PUK code.
		if (loginContext.getDevice().hasPUKCode() && puk.length() < 8)
			throw new DeviceException(1);
		loginContext.getDevice().getAPI().init(loginContext.getDevice().getDeviceContext(), name,
				Utils.getBytesFromString(pin), Utils.getBytesFromString(puk));
	}

	/**
	 * Переименовывает токен в рамках текущей сессии
	 */
	public void rename2(String name) throws DeviceException {
		checkName(name);
		loginContext.getDevice().getAPI().rename(loginContext.getSessionContext(), name);
	}

	public void changePin2(String oldpin, String newpin) throws DeviceException {
		// Null arguments are rejected before any length check, so they fail with
		// IllegalArgumentException rather than a DeviceException.
		if (oldpin == null || newpin == null)
			throw new IllegalArgumentException();
		if (newpin.length() < 6)
			throw new DeviceException(0);
		loginContext.getDevice().getAPI().changePin(loginContext.getDevice().getDeviceContext(),
				Utils.getBytesFromString(oldpin), Utils.getBytesFromString(newpin));
	}

	public void changePuk2(String oldpuk, String newpuk) throws DeviceException {
		if (oldpuk == null || newpuk == null)
			throw new IllegalArgumentException();
		if (newpuk.length() < 8)
			throw new DeviceException(1);
		loginContext.getDevice().getAPI().changePuk(loginContext.getDevice().getDeviceContext(),
				Utils.getBytesFromString(oldpuk), Utils.getBytesFromString(newpuk));
	}

	public void unlock2(String puk, String newpin) throws DeviceException {
		if (newpin == null || puk == null)
			throw new IllegalArgumentException();
		if (newpin.length() < 6)
			throw new DeviceException(0);
		loginContext.getDevice().getAPI().unlock(loginContext.getDevice().getDeviceContext(),
				Utils.getBytesFromString(puk), Utils.getBytesFromString(newpin));
	}
}
