package com.melrinia.security.token;

import com.melrinia.security.KeyStorage;
import com.melrinia.security.StorageKey;

import java.util.Vector;

/**
 * The Device class provides interact interface to the hardware token tied to
 * user profile.<br>
 * The Device implements the following functionality:
 * <ul>
 * <li>getting the firmware version for different devices.
 * <li>enumeration of keys.
 * <li>generation of the keypairs.
 * </ul>
 */
public class Device extends KeyStorage {

    /** Enables debug printing. */
    public static final boolean DEBUG = false;

    /**
     * The reference to the profile <code>LoginContext</code>.
     */
    protected LoginContext loginContext = new LoginContext(this);

    /**
     * The reference to the device connection context <code>DeviceContext</code>.<br>
     * The DeviceContext class holds reference to device handler, 
     * that identifies the device binding in the target system.
     */
    protected final DeviceContext deviceContext;

    /**
     * The reference to the API implementation.<br>
     * It implements the primary interact interface 
     * depending on the target architecture.
     */
    private final DeviceAPI deviceAPI;

    /**
     * The reference to the generated keypair for the architecture devices.
     */
    private DevicePrivateKey privateKey;

    /**
     * Creates the target device object by the specified cryptographic functions
     * implementation <code>DeviceAPI</code> and 
     * the reference to the devices connection context 
     * <code>DeviceContext</code>.
     * 
     * @param api
     *            using API implementation class.
     * @param ctx
     *            using the device context from the characteristics.
     */
    public Device(DeviceAPI api, DeviceContext ctx) {
        // we keep a reference to the API class and to the DeviceContext:
        this.deviceAPI = api;
        // The LoginContext is built in the field initializer with this, before the API and context
        // are assigned, so its constructor must not call them.
        this.deviceContext = ctx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getType()
     */
    public String getType() {
        String m = "getType()";

        return getAPI().getType(deviceContext);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getVendorName()
     */
    public String getVendorName() {
        String m = "getVendorName()";

        return deviceAPI.getVendorName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getProductName()
     */
    public String getProductName() {
        String m = "getProductName()";

        return deviceAPI.getProductName(deviceContext);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getStorageName()
     */
    public String getStorageName() {
        String m = "getStorageName()";

        return deviceAPI.getStorageName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#isKeypairGenerated()
     */
    public boolean isKeypairGenerated() {
        String m = "isKeypairGenerated()";

        return privateKey != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#isInsertNewKeySupported()
     */
    public boolean isInsertNewKeySupported() {
        String m = "isInsertNewKeySupported()";

        return deviceAPI.isInsertNewKeySupported();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#generateKeypair()
     */
    public void generateKeypair() {
        String m = "generateKeypair()";
        checkSession();

        // A generated key that is not stored is deleted before a new one is generated, so at most
        // one unstored key is left on the device.
        if (isKeypairGenerated()) {
            // check is key stored:
            boolean isStored = privateKey.isKeyStored();
            if (!isStored) {
                // delete unstored generated key:
                privateKey.delete();
            }
        }

        // A failure here keeps the old privateKey reference even if its key was just deleted.
        int keypairId = deviceAPI.generateKeypair(loginContext
                .getSessionContext());
        // create new private key:
        privateKey = new DevicePrivateKey(loginContext, false, keypairId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#generateKeypair(byte[])
     */
    public void generateKeypair(byte[] scopeAid) {
        // A null AID falls back to the plain generation path.
        if (scopeAid == null) {
            generateKeypair();
            return;
        }

        String m = "generateKeypair() by aid";
        checkSession();

        if (isKeypairGenerated()) {
            // check is key stored:
            boolean isStored = privateKey.isKeyStored();
            if (!isStored) {
                // delete unstored generated key:
                privateKey.delete();
            }
        }

        int keypairId = deviceAPI.generateKeypair(loginContext
                .getSessionContext(), scopeAid);
        // create new private key:
        privateKey = new DevicePrivateKey(loginContext, false, keypairId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getGeneratedPrivateKey()
     */
    public StorageKey getGeneratedPrivateKey() {
        String m = "getGeneratedPrivateKey()";
        checkSession();

        return privateKey;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getKeyNames()
     */
    public Vector getKeyNames() {
        String m = "getKeyNames()";

        DevicePrivateKey[] pk = loginContext.getPrivateKeyList();
        Vector names = new Vector();
        for (DevicePrivateKey sPrv : pk) {
            String name = sPrv.getName();
            names.add(name);
        }
        return names;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#containsKey(java.lang.String)
     */
    public boolean containsKey(String name) {
        // A null name throws NullPointerException in getPrivateKey.
        return getPrivateKey(name, null) != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getPrivateKey(java.lang.String, char[])
     */
    public StorageKey getPrivateKey(String name, char[] password) {
        debugPrint("getPrivateKey(), name = " + name);
        StorageKey prv = null;

        DevicePrivateKey[] prvs = loginContext.getPrivateKeyList();
        for (DevicePrivateKey sPrv : prvs) {
            String sName = sPrv.getName();

            // Returns the first key with a matching name; any later keys with the same name are
            // ignored.
            if (name.equals(sName)) {
                prv = sPrv;
                break;
            }
        }
        return prv;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#getCertificates(java.lang.String)
     */
    public Vector getCertificates(String name) {
        debugPrint("getCertificates(), name = " + name);

        DevicePrivateKey[] prvs = loginContext.getPrivateKeyList();
        Vector certs = new Vector();
        for (DevicePrivateKey sPrv : prvs) {
            String sName = sPrv.getName();

            // If no key matches, an empty Vector is returned, not null.
            if (sName.equals(name)) {
                certs = sPrv.getCertificates();
                break;
            }
        }
        return certs;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#canDisplayText()
     */
    public boolean canDisplayText() {
        return false;
    }

    /**
     * Forgets the generated keypair.<br>
     * Only the reference is dropped; the keypair is not removed from the device.
     */
    public void clear() {
        privateKey = null;
    }

    public Vector getKeyIds() {
        String m = "getKeyIds()";

        DevicePrivateKey[] pk = loginContext.getPrivateKeyList();
        Vector ids = new Vector();
        for (DevicePrivateKey sPrv : pk) {
            Long id = Long.valueOf(sPrv.getKeypairId());

            ids.add(id);
        }
        return ids;
    }

    /**
     * The char arrays become Strings, so the PIN rules in AccountManager.changePin apply.
     */
    public void changePassword(char[] oldPin, char[] newPin) {
        loginContext.getAccountManager().changePin(new String(oldPin),
                new String(newPin));
    }

    public void deleteKeyByName(String name) {
        debugPrint("deleteKeyByName(), name = " + name);

        DevicePrivateKey[] keys = loginContext.getPrivateKeyList();
        for (DevicePrivateKey sPrv : keys) {
            String sName = sPrv.getName();

            // Removes every key with this name, not just the first; nothing happens if none match.
            if (name.equals(sName)) {
                // delete:
                deviceAPI.removePrivateKey(loginContext.getSessionContext(),
                        sPrv.getKeypairInfo().getKeyId());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#isDevice()
     */
    public boolean isDevice() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrinia.security.h#isFile()
     */
    public boolean isFile() {
        return false;
    }

    /**
     * Gets the device connection context of the connected device <code>DeviceContext</code>.
     * 
     * @return the device connection context 
     *         of the connected device <code>DeviceContext</code>.
     */
    public DeviceContext getDeviceContext() {
        return deviceContext;
    }

    /**
     * Gets the DeviceAPI, which provides the access to the crypto-functions 
     * implemented in the API.
     * 
     * @return the reference to the DeviceAPI.
     */
    public DeviceAPI getAPI() {
        return deviceAPI;
    }

    /**
     * Gets the user profile LoginContext.
     * 
     * @return the reference to the user profile <code>LoginContext</code>.
     */
    public LoginContext getLoginContext() {
        return loginContext;
    }

    /**
     * Checks whether the device is not initialized yet (still has the factory PIN).
     * 
     * @return true if the device state is not initialized.
     */
    public boolean hasFactoryPIN() {
        String m = "hasFactoryPIN()";

        // Only STATE_NOT_INIT (0) counts as factory state.
        if (deviceAPI.getState(deviceContext) == DeviceAPI.STATE_NOT_INIT) {
            return true;
        }
        return false;
    }

    public boolean hasBlockedPIN() {
        String m = "hasBlockedPIN()";
        int state = getAPI().getState(deviceContext);
        // A locked PUK also counts as a blocked PIN, since state 3 means both are locked.
        if (state == DeviceAPI.STATE_LOCKED_PIN
                || state == DeviceAPI.STATE_LOCKED_PUK)
            return true;
        return false;
    }

    public boolean hasPUKCode() {
        String m = "hasPUKCode()";

        return getAPI().hasPUKCode();
    }

    public boolean hasBlockedPUK() {
        String m = "hasBlockedPUK()";

        if (getAPI().getState(deviceContext) == DeviceAPI.STATE_LOCKED_PUK)
            return true;
        return false;
    }

    /**
     * Returns serial number for hardware tokens.
     * 
     * @return the serial number.
     */
    public String getSerialNumber() {
        String m = "getSerialNumber()";

        return getAPI().getSerialNumber(deviceContext);
    }

    /**
     * Returns firmware version for hardware tokens.
     * 
     * @return the firmware version.
     */
    public String getFirmwareVersion() {
        String m = "getFirmwareVersion()";

        return getAPI().getFirmwareVersion(deviceContext);
    }

    /**
     * Returns driver version for hardware tokens and smart cards.
     * 
     * @return the driver version.
     */
    public String getDriverVersion() {
        String m = "getDriverVersion()";

        return getAPI().getDriverVersion(deviceContext);
    }

    /**
     * Returns device name.
     * 
     * @return the device name.<br>
     * The device name length should not be more than 
     * {@link com.melrinia.security.token.DeviceAPI#MAX_DEVICE_NAME_LEN} by the length.
     */
    public String getName() {
        String m = "getName()";

        return getAPI().getName(deviceContext);
    }

    /**
     * Indicates whether or not this hardware token can 
     * contain multiple keypairs.
     * 
     * @return true if the hardware token can contain multiple keypairs.
     */
    public boolean canContainManyKeys() {
        String m = "canContainManyKeys()";

        // A device that holds 0 or 1 keypairs counts as single-key, which turns off the name
        // limits in AccountManager.
        return maxKeypairsCount() <= 1 ? false : true;
    }

    /**
     * Returns max number of keypairs this device can contains.
     * 
     * @return max number of keypairs this device can contains.
     */
    public int maxKeypairsCount() {
        String m = "maxKeypairsCount()";

        return getAPI().maxKeypairsCount();
    }

    public int getKeyLength() {
        String m = "getKeyLength()";

        return getAPI().getKeyLength();
    }

    public String getiBankParamsId() {
        String m = "getiBankParamsId()";

        return getAPI().getiBankParamsId();
    }

    public String getVendor() {
        String m = "getVendor()";

        return getAPI().getVendorName();
    }


    public void checkAnyKeyStored() {
        String m = "checkAnyKeyStored()";

        getAPI().checkAnyKeyStored(deviceContext);
    }

    public void format() {
        String m = "format()";

        getAPI().format(deviceContext);
    }

    /* (non-Javadoc)
     * @see com.melrinia.security.h#inUse()
     */
    public boolean inUse() {
        // device is in use, if there is at least one opened session:
        if (loginContext.isSessionOpened()) {
            return true;
        }
        return false;
    }

    private void checkSession() {
        // Key generation and getGeneratedPrivateKey need an open session; read-only lookups do not
        // call this.
        if (!loginContext.isSessionOpened()) {
            throw new IllegalStateException("not logged in");
        }
    }

    private static void debugPrint(String msg) {
    }

}
