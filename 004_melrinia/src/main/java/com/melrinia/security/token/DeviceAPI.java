package com.melrinia.security.token;

/**
 * The API class provides the primary interact interface. 
 * It should be implemented depending 
 * on the target architecture.
 */
public abstract class DeviceAPI {

    /***********************************************************************
     *
     * Constants describing key with length 191 bits
     *
     ***********************************************************************/
    public static final int KEY_LENGTH_191 = 191;

    /***********************************************************************
     *
     * Constants describing key with length 257 bits
     *
     ***********************************************************************/
    public static final int KEY_LENGTH_257 = 257;

    /***********************************************************************
     *
     * Constants describing key with any length
     *
     ***********************************************************************/
    public static final int KEY_LENGTH_ANY = -1;

    /***********************************************************************
     *
     * Constants describing a device type
     *
     ***********************************************************************/
    public static final String DEVICE_TYPE_USB_TOKEN = "USB-Token";

    /**
     * Values returned by getType; they are display strings compared as text.
     */
    public static final String DEVICE_TYPE_SMART_CARD = "Smart card";

    /***********************************************************************
     *
     * Constants describing a device ibank2 params
     *
     ***********************************************************************/
    public static final String PARAMS_ID_191 = "DEFAULT_2";

    /**
     * Each key length has its own parameter set ID: 257 bits uses DEFAULT_1 and 191 bits uses
     * DEFAULT_2.
     */
    public static final String PARAMS_ID_257 = "DEFAULT_1";

    public static final String PARAMS_ID_ANY = "DEFAULT_ANY";

    /***********************************************************************
     *
     * Constants describing a current status of the device 
     *
     ***********************************************************************/
    public static final int STATE_NOT_INIT = 0;

    /**
     * The states form one scale from 0 to 3; hasBlockedPIN treats both 2 and 3 as locked.
     */
    public static final int STATE_OK = 1;

    /** PIN locked:  */
    public static final int STATE_LOCKED_PIN = 2;

    /** PIN &amp; PUK locked: */
    public static final int STATE_LOCKED_PUK = 3;

    /** current key id */
    public static final int CURRENT_KEY_ID = 0;

    /** future key id */
    public static final int FUTURE_KEY_ID = 1;

    /***********************************************************************
     *
     * Additional constants
     *
     ***********************************************************************/
    public static final int MIN_DEVICE_NAME_LEN = 1;

    /**
     * Bounds are inclusive after trimming, so names of 1 to 40 characters pass in AccountManager.
     */
    public static final int MAX_DEVICE_NAME_LEN = 40;

    public static final int MIN_KEY_NAME_LEN = 1;

    public static final int MAX_KEY_NAME_LEN = 40;

    /**
     * PIN must be at least 6 characters and PUK at least 8; AccountManager reports shorter codes
     * as 200 and 201.
     */
    public static final int MIN_PIN_LEN = 6;

    public static final int MIN_PUK_LEN = 8;

    /**
     * -1 marks an unset ID; storePrivateKey takes it as systemId when there is none.
     */
    public static final int EMPTY_SYSTEM_ID = -1;

    public static final long EMPTY_EXT_KEYPAIR_ID = -1;

    /** 
     * The vendor name option.
     * @return vendor name.
     */
    protected abstract String getVendorName();

    /**
     * The <code>canBeUsed</code> option.<br>
     * <i>Boolean value.</i>.<br>
     * @return <code>true</code> if this device's type can be used.
     */
    protected abstract boolean canBeUsed();

    /**
     * The <code>canUseManyConnections</code> option.<br>
     * <i>Boolean value.</i>.<br>
     * @return <code>true</code> if this device's type 
     *         can be used with many connections.
     */
    protected abstract boolean canUseManyConnections();

    /**
     * The <code>maxKeypairsCount</code> option.<br>
     * <i>Integer value.</i>.<br>
     * @return max number of keypairs this device's type can be contain.
     */
    protected abstract int maxKeypairsCount();

    /**
     * The <code>getPINAttempts</code> option.<br>
     * <i>Integer value.</i>.<br>
     * @return number of allowable attempts to enter a bad PIN.
     */
    protected abstract int getPINAttempts();

    /**
     * The <code>getPUKAttempts</code> option.<br>
     * <i>Integer value.</i>.<br>
     * @return number of allowable attempts to enter a bad PUK.
     */
    protected abstract int getPUKAttempts();

    /**
     * The <code>hasPUKCode</code> option.<br>
     * <i>Boolean value.</i>.<br>
     * 
     * @return <code>true</code> if this device has PUK code.
     */
    protected abstract boolean hasPUKCode();

    /**
     * The <code>getKeyLength</code> option.<br>
     * <i>Integer value.</i>.<br>
     * 
     * @return key length of default key for this device's type.
     */
    protected abstract int getKeyLength();

    /**
     * The <code>getiBankParamsId</code> option.<br>
     * <i>String value.</i>.<br>
     * 
     * @return parameters ID for this device.
     */
    protected abstract String getiBankParamsId();

    /**
     * Enumerate devices for this type.
     * 
     * @return count of connected devices.
     */
    protected abstract int enumDevices();

    /**
     * Cleans the static data up.
     * @param ctx
     *   the device connection context <code>DeviceContext</code>.
     */
    protected abstract void cleanUp(DeviceContext ctx);

    /**
     * Returns the device connection context for the device 
     * with the specified index.
     * 
     * @param num
     *         the number of device.
     */
    protected abstract DeviceContext getDeviceContext(int num);

    /**
     * Gets token state.
     * 
     * @return token state.
     */
    protected abstract int getState(DeviceContext ctx);

    /**
     * Gets human readable type, e.g. "USB-Token", "Smart card" etc.
     * 
     * @return token type.
     */
    protected abstract String getType(DeviceContext ctx);

    /**
     * The <code>getProductName</code> option.<br>
     * <i>String value.</i>.<br>
     * 
     * @return product name.
     */
    protected abstract String getProductName(DeviceContext ctx);

    /**
     * The <code>getStorageName</code> option.<br>
     * <i>String value.</i>.<br>
     * 
     * @return storage name for this type of device.
     */
    protected abstract String getStorageName();

    /**
     * Gets the serial number.
     * 
     * @return serial number.
     */
    protected abstract String getSerialNumber(DeviceContext ctx);

    /**
     * Gets the firmware version.
     * 
     * @return firmware version.
     */
    protected abstract String getFirmwareVersion(DeviceContext ctx);

    /**
     * Gets the driver version.
     * 
     * @return driver version.
     */
    protected abstract String getDriverVersion(DeviceContext ctx);

    /**
     * Formats a token.
     */
    protected abstract void format(DeviceContext ctx);

    /**
     * Initializes access codes and give a device name.
     * 
     * @param deviceName
     *     a new token name. May be empty. The device name length should not 
     *     be more than {@link #MAX_DEVICE_NAME_LEN} by the length.
     * @param pin
     *     PIN to initialize. The PIN code length should not be less than 
     *     {@link #MIN_PIN_LEN} by the length.
     * @param puk
     *     PUK to initialize.<br>
     *     This parameter may be <code>null</code> if the device 
     *     has no PUK code.<br>
     *     The PUK code length should not be less than 
     *     {@link #MIN_PUK_LEN} by the length.
     */
    protected abstract void init(DeviceContext ctx, String deviceName, 
            byte[] pin, byte[] puk);


    /**
     * Gets the device name. The device name length should not be more than 
     * {@link #MAX_DEVICE_NAME_LEN} by the length.
     */
    protected abstract String getName(DeviceContext ctx);

    /**
     * Changes old PIN into new one. 
     * The PIN code length should not be less than {@link #MIN_PIN_LEN} 
     * by the length.
     */
    protected abstract void changePin(DeviceContext ctx, byte[] oldPin, 
            byte[] newPin);

    /**
     * Changes old PUK into new one. 
     * The PUK code length should not be less than {@link #MIN_PUK_LEN} 
     * by the length.
     */
    protected abstract void changePuk(DeviceContext ctx, byte[] oldPuk, 
            byte[] newPuk);

    /**
     * Unblocks PIN code by PUK code and sets a new PIN.
     */
    protected abstract void unlock(DeviceContext ctx, byte[] puk, byte[] pin);

    /**
     * Verifies that at least one key is stored.
     */
    protected abstract void checkAnyKeyStored(DeviceContext ctx);

    /**
     * Initializes a session with the specified token and a certain PIN.
     */
    protected abstract SessionContext openSession(DeviceContext ctx, 
            byte[] pin);

    /**
     * Closes opened session.
     */
    protected abstract void closeSession(SessionContext ctx);

    /**
     * Renames the device. The new device name length should not be more than 
     * {@link #MAX_DEVICE_NAME_LEN} by the length.
     */
    protected abstract void rename(SessionContext ctx, String deviceName);

    /**
     * Enumerates private keys stored on the token.
     * 
     * @return count of private keys stored on the token.
     */
    protected abstract int enumKeypairs(SessionContext ctx);

    /**
     * Gets the information struct for a keypair with specified index. 
     * 0 &lt;= keypairID &lt; [max keypairs count].
     * 
     * @param keypairID
     *     Index of a keypair on the device.
     * @return KeypairInfo for current key on the device.
     */
    protected abstract KeypairInfo getKeypairInfo(SessionContext ctx, 
            int keypairID);

    /**
     * Indicates whether a new key can be inserted to the device.
     * @return true if new key can be inserted to the device.
     */
    protected abstract boolean isInsertNewKeySupported();

    /**
     * Generates a new keypair on the token.
     * 
     * @return index of a keypair on the device.
     */
    protected abstract int generateKeypair(SessionContext ctx);

    /**
     * Generates a new keypair on the token by AID.
     * @param aid
     *     Application identifier.
     * 
     * @return index of a keypair on the device.
     * 
     *
     * @see com.melrinia.security.h#generateKeypair(byte[])
     */
    protected abstract int generateKeypair(SessionContext ctx, byte[] aid);

    /**
     * Returns keypair parameters in the device-specific format.
     * 
     * @param keypairID
     *     Index of a keypair on the device.
     * @return Keypair parameters.
     */
    protected abstract byte[] getKeypairParams(SessionContext ctx, 
            int keypairID);

    /**
     * Writes certificates on device.
     * 
     * @param keypairID
     *     Index of a keypair on the device.
     * @param certList
     *     Certificates to be stored in DER format.
     */
    protected abstract void setCertList(SessionContext ctx, int keypairID, 
            byte[][] certList);

    /**
     * Returns certificate for private key with specified index on the device.
     * 
     * @param keypairID
     *     Index of a keypair on the device.
     * @return certificate for the keypair stored in DER format.
     */
    protected abstract byte[] getCert(SessionContext ctx, int keypairID);

    /**
     * Returns list of certificates for private key with specified index 
     * on the device.
     * Certificates are stored in DER format.
     * @param keypairID
     *     Index of a keypair on the device.
     * @return certificates for the keypair stored in DER format.
     */
    protected abstract byte[][] getCertList(SessionContext ctx, 
            int keypairID);

    /**
     * Stores keypair on the device with a name and id. 
     * @param systemId -1 as empty id
     */
    protected abstract void storePrivateKey(SessionContext ctx, int keypairID, 
            int systemId, long extKeypairId, String keypairName);

    /**
     * Changes name of keypair.
     */
    protected abstract void renamePrivateKey(SessionContext ctx, 
            int keypairID, String keypairName);

    /**
     * Adds new keypair as a future key. This keypair won't be the 
     * current, until calling <code>activateFutureKey()</code>.
     * @see #activateFutureKey(SessionContext, int, int)
     */
    protected abstract void addFutureKey(SessionContext ctx, int keypairID, 
            int systemId);

    /**
     * Gets the KeypairInfo struct for a 
     * keypair from FUTURE_KEY_ID with specified index. 
     * 0 &lt;= keypairID &lt; [max keypairs count].
     * 
     * @see #getKeypairInfo(SessionContext, int)
     */
    protected abstract KeypairInfo getFutureKeypairInfo(SessionContext ctx, 
            int keypairID);

    /**
     * Makes the future keypair with specified index the current one.
     * 
     * @see #addFutureKey(SessionContext, int, int)
     */
    protected abstract void activateFutureKey(SessionContext ctx, 
            int keypairID, int system_id);

    /**
     * Removes keypair with specified index from the token.
     */
    protected abstract void removePrivateKey(SessionContext ctx, int keypairID);

    /**
     * Returns public key in the standard format.
     * 
     * @param keypairID
     *     Index of a keypair on the device.
     * @return public key in the standard format.
     */
    protected abstract byte[] getPublicKey(SessionContext ctx, int keypairID);

    /**
     * "Signs" hash with specified private key.
     * 
     * @param keypairID
     *     Index of a keypair on the device.
     * @param data
     *     Hash of data in the standard format.
     * @return signature.
     */
    protected abstract byte[] signHash(SessionContext ctx, int keypairID, 
            byte[] data);

    /**
     * The <code>isSupport</code> for SCP option.<br>
     * <i>Boolean value.</i>.<br>
     * 
     * @return true if the device can use SCP.
     */
    protected abstract boolean scpIsSupport(DeviceContext ctx);

    /**
     * The scp methods are called in order on one session: prepare, init, connect, then copy or
     * paste, then disconnect.
     */
    protected abstract byte[] scpPrepare(SessionContext ctx, byte[] keyName, 
            byte[] password);

    protected abstract byte[][] scpInit(SessionContext ctx, byte[] hashOfKey);

    protected abstract void scpConnect(SessionContext ctx, byte[][] info);

    protected abstract byte[] scpCopy(SessionContext ctx, int keyID);

    protected abstract int scpPaste(SessionContext ctx, byte[] buffer, 
            byte[] hostAddr);

    protected abstract void scpDisconnect(SessionContext ctx);

    /**
     * Takes a key ID rather than a context, so the answer depends only on which key is used.
     */
    protected abstract boolean isCertificatesSupported(int curKeyID);

}
