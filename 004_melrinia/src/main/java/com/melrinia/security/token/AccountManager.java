package com.melrinia.security.token;

/**
 * The AccountManager class provides the following functionality: 
 * <ul>
 * <li>Initialization of the access codes 
 * (PIN, PUK) and the device name.
 * <li>Unlocking of the device (PIN) if it is blocked.
 * <li>Renaming of the device.
 * <li>Changing PIN code.
 * <li>Changing PUK code.
 * </ul>
 */
public class AccountManager {

    /**
     * The reference to the user profile <code>LoginContext</code> 
     * used for management operations.
     */
    private final LoginContext loginContext;

    /**
     * Package-private; the LoginContext supplies both the device and the session used by rename.
     */
    AccountManager(LoginContext loginContext) {
        this.loginContext = loginContext;
    }

    /**
     * Initializes access codes and give a device name.<br>
     * Check PIN&amp;PUK and call init operation from API.
     * 
     * @param name
     *     The specified device name. It may be empty. 
     *     The device name should not be more {@link com.melrinia.security.token.DeviceAPI#MAX_DEVICE_NAME_LEN} by the length.
     * @param pin
     *     The specified PIN code. The PIN code should not be 
     *     less than {@link com.melrinia.security.token.DeviceAPI#MIN_PIN_LEN} by the length.
     * @param puk
     *     The specified PUK code. 
     *     This parameter may be <code>null</code> if the device has no PUK code.<br> 
     *     The PUK code should not be less 
     *     than {@link com.melrinia.security.token.DeviceAPI#MIN_PUK_LEN} by the length.
     */
    public void initAccessCodes(String name, String pin, String puk) {
        // A null name skips the name checks and is passed to init as null. A given name is trimmed
        // before it is checked and sent.
        if (name != null) {
            name = name.trim();
            checkDeviceName(name);
        }
        // A null pin throws NullPointerException here rather than IllegalArgumentException.
        if (pin.length() < DeviceAPI.MIN_PIN_LEN) {
            throw new DeviceException(200);
        }
        // The PUK is checked only when the device has one; if it does, a null puk throws
        // NullPointerException.
        if (loginContext.getDevice().hasPUKCode() 
                && puk.length() < DeviceAPI.MIN_PUK_LEN) {
            throw new DeviceException(201);
        }

        // call "init()" operation from API:
        loginContext.getDevice().getAPI().init(
                loginContext.getDevice().getDeviceContext(), 
                name, 
                Utils.getBytesFromString(pin), 
                (puk == null) ? null : Utils.getBytesFromString(puk));
    }

    /**
     * Renames the device with a new name.
     * @param newName
     *     New device name. The device name should not be more {@link com.melrinia.security.token.DeviceAPI#MAX_DEVICE_NAME_LEN} 
     *     by the length.
     */
    public void rename(String newName) {
        // Unlike initAccessCodes, the name is not trimmed here, so surrounding spaces are sent to
        // the device. A null name throws NullPointerException.
        checkDeviceName(newName);
        // Rename goes through the session context, so a session must be open; the PIN and PUK
        // operations use the device context instead.
        loginContext.getDevice().getAPI().rename(
                loginContext.getSessionContext(), newName);
    }

    /**
     * Changes the access PIN code.
     * 
     * @param oldPin
     *     Old PIN code.
     * @param newPin
     *     New PIN code. 
     *     The PIN code should not be less than {@link com.melrinia.security.token.DeviceAPI#MIN_PIN_LEN} by the length.
     */
    public void changePin(String oldPin, String newPin) {
        // Both codes are required; only the new one is length-checked, and the device judges the
        // old one.
        if (oldPin == null || newPin == null) {
            throw new IllegalArgumentException();
        }
        if (newPin.length() < DeviceAPI.MIN_PIN_LEN) {
            throw new DeviceException(200);
        }

        loginContext.getDevice().getAPI().changePin(
                loginContext.getDevice().getDeviceContext(), 
                Utils.getBytesFromString(oldPin), 
                Utils.getBytesFromString(newPin));
    }

    /**
     * Changes the access PUK code.
     * 
     * @param oldPuk
     *     Old PUK code.
     * @param newPuk
     *     New PUK code. 
     *     The PUK code should not be less than {@link com.melrinia.security.token.DeviceAPI#MIN_PUK_LEN} by the length.
     */
    public void changePuk(String oldPuk, String newPuk) {
        // Like changePin, only the new PUK is checked locally, against MIN_PUK_LEN (8).
        if (oldPuk == null || newPuk == null) {
            throw new IllegalArgumentException();
        }
        if (newPuk.length() < DeviceAPI.MIN_PUK_LEN) {
            throw new DeviceException(201);
        }

        loginContext.getDevice().getAPI().changePuk(
                loginContext.getDevice().getDeviceContext(), 
                Utils.getBytesFromString(oldPuk), 
                Utils.getBytesFromString(newPuk));
    }

    /**
     * Unlocks the device by the PUK code and sets a new PIN code.
     * 
     * @param puk
     *     The PUK code used for unlock PIN.
     * @param newPin
     *     The new PIN code. The PIN code should not be less than 
     *     {@link com.melrinia.security.token.DeviceAPI#MIN_PIN_LEN} by the length.
     */
    public void unblock(String puk, String newPin) {
        // The PUK is not length-checked here; the device decides whether it is correct.
        if (newPin == null || puk == null) {
            throw new IllegalArgumentException();
        }
        if (newPin.length() < DeviceAPI.MIN_PIN_LEN) {
            throw new DeviceException(200);
        }

        loginContext.getDevice().getAPI().unlock(
                loginContext.getDevice().getDeviceContext(), 
                Utils.getBytesFromString(puk), 
                Utils.getBytesFromString(newPin));
    }

    /**
     * Limits apply only to devices that can hold several keys; single-key devices accept any name
     * length. With MIN 1 and MAX 40, the trimmed length must be 1 to 40, so a blank name gives 205
     * and a 41-character name gives 204.
     */
    private void checkDeviceName(String deviceName) {
        if (loginContext.getDevice().canContainManyKeys() 
                && deviceName.trim().length() 
                        > DeviceAPI.MAX_DEVICE_NAME_LEN) {
            throw new DeviceException(204);
        }
        if (loginContext.getDevice().canContainManyKeys() 
                && deviceName.trim().length() 
                        <= DeviceAPI.MIN_DEVICE_NAME_LEN - 1) {
            throw new DeviceException(205);
        }
    }

}
