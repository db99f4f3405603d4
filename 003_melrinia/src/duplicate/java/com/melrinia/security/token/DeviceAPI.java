package com.melrinia.security.token;

/*
 * Token API implemented for each kind of security device.
 * All functions are blocking and synchronous. Errors are reported with exceptions.
 */
public abstract class DeviceAPI{
    //Default values
    protected static final int DEFAULT_KEY_TYPE = 191;
    /**
     * Default key and algorithm identifiers for subclasses. Their numeric meaning is defined by
     * the implementations.
     */
    protected static final int DEFAULT_ALGORITHM_TYPE = 257;
    
    public static final String DEVICE_TYPE_USB_TOKEN = "USB-Token";
    public static final String DEVICE_TYPE_SMART_CARD = "Smart card";
    
    protected static final String defaultParamsId2 = "DEFAULT_2";
    protected static final String defaultParamsId1 = "DEFAULT_1";
    
    /**
     * Values returned by getState. Device relies on these exact constants for its PIN and PUK
     * checks.
     */
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_OK = 1;
    public static final int STATE_LOCKED_PIN = 2;
    public static final int STATE_LOCKED_PUK = 3;

    /**
     * Key ids of the current and future key slots.
     */
    public static final int CURRENT_KEY_ID = 0;
    public static final int FUTURE_KEY_ID = 1;
    
    /**
     * Inclusive length bounds for device and key names. Implementations report a violation with
     * the matching TOO_LONG or TOO_SHORT error code.
     */
    public static final int MIN_DEVICE_NAME_LEN = 1;
    public static final int MAX_DEVICE_NAME_LEN = 40;
    
    public static final int MIN_KEY_NAME_LEN = 1;
    public static final int MAX_KEY_NAME_LEN = 40;
    
    /**
     * Minimum lengths, in characters, for PIN and PUK. LoginContext enforces MIN_PIN_LEN before it
     * calls openSession.
     */
    public static final int MIN_PIN_LEN = 6;
    public static final int MIN_PUK_LEN = 8;
    
    /**
     * Sentinels meaning that no system id or no external keypair id is assigned.
     * KeypairInfo.isEmptySystemId compares against EMPTY_SYSTEM_ID.
     */
    public static final int EMPTY_SYSTEM_ID = -1;
    public static final long EMPTY_EXT_KEYPAIR_ID = -1;

    public DeviceAPI(){
    }

//====================================================================================
// iBank functions
//====================================================================================

    /** Gets Name of the API vendor</br>
     *  device context may not be specified since one API instance used for only one device type
     * @return vendor name
     */
    public abstract String getVendorName ();
    
    /** Can this API be used
     * @return true if this API can be used
     */
    public abstract boolean canBeUsed ();

    /** Can Token API use multiple connections to the Security Device at the same time?
     * @return true if one DeviceAPI can use multiple connections to the device
     */
    public abstract boolean canUseManyConnections ();
    
    /** How many keys the device can contain simultaneously [1..N]; 
     * @return how many keys the device can contain
     */
    public abstract int maxKeypairsCount ();

    /** Maximum amount of attempts to enter PIN-code
     * @return max attempts to enter pin
     */
    public abstract int getPINAttempts ();
    

    /** Maximum amount of attempts to enter PUK-code<br><br>
     * <b>WARNING!</b> If device doesn't use PUK-code (i.e. hasPUKCode returns false), 
     * this method must return 0.
     * @return max attempts to enter puk
     */
    public abstract int getPUKAttempts ();
    

    /** Does this API Token implementation distinguish between PIN and PUK codes?
     * @return true if implementation uses separate PUK-code, otherwise false
     */
    public abstract boolean hasPUKCode ();
    
    /** Default length of generated key
     * @return desired length of the key pair
     */
    public abstract int getKeyLength ();
    

    /** A default Thesaurus to be loaded for that device on login
     * @return default params id
     */
    public abstract String getiBankParamsId ();

    /** Enumerate connected devices and return their count.
     * Can be blocking.
     * @return count of connected devices
     */
    public abstract int enumDevices ();

    /** Get device context by index.
     * @param iDeviceIndex index of device per API, valid values are 0..N-1; exception otherwise
     * @return device context associated with Device at iDeviceIndex position
     * @throws IllegalArgumentException if iDeviceIndex out of range
     * @throws DeviceException if device failed
     */
    public abstract DeviceContext getDeviceContext (int iDeviceIndex) throws IllegalArgumentException, DeviceException;

    /** Release DeviceContext 
     * @param deviceContext context to be released
     */
    protected abstract void releaseContext (DeviceContext deviceContext);


    /** Get device state
     * @param deviceContext context of the device
     * @return one of STATE_XXX
     * @throws DeviceException if such device not connected
     */
    public abstract int getState (DeviceContext deviceContext) throws DeviceException;
    

    /** Type of the device, it's make and/or model.
     * @param deviceContext context of the device
     * @return type of the device
     */
    public abstract String getType (DeviceContext deviceContext);

    /** Get product name
     * @param deviceContext context of the device
     * @return product name
     */
    public abstract String getProductName (DeviceContext deviceContext);

    /** Get serial number.
     * @param deviceContext context of the device
     * @return serial number of the device; if device does not support that, then returns null
     * @throws DeviceException if such device not connected
     */
    public abstract String getSerialNumber (DeviceContext deviceContext) throws DeviceException;
    
    /** Get firmware version of the device.
     * if device does not support that, then returns null
     * @param deviceContext context of the device
     * @return firmware version; null if device does not support that
     */
    public abstract String getFirmwareVersion (DeviceContext deviceContext);
    
    /** Get version of this Token API implementation.
     * @param deviceContext context of the device
     * @return version of this API implementation
     */
    public abstract String getDriverVersion (DeviceContext deviceContext);

    /**
     * <p>Reset device and start with a clean slate.</p>
     * <p><b>Warning: after calling this method all data stored on the device gets erased!<b></p>
     * <p></br>Conditions: existing PIN-code or PUK-code can be blocked</p>
     * @param deviceContext context of the device
     */
    public abstract void format (DeviceContext deviceContext);

    /** Get device name specified by user with init() function or rename function.
     * However, use getProductName to get device's real name.
     * @param deviceContext context of the device
     * @return device name specified via {@link #init(DeviceContext, String, byte[], byte[]) init} or {@link #rename(SessionContext, String) rename} function; null if device does not support that function
     * @throws DeviceException if such device cannot be connected
     */
    public abstract String getName (DeviceContext deviceContext) throws DeviceException;

    /** Initialize Device.<br>
     * Formats device and set password (PIN) which will be used in {@link #openSession(DeviceContext, byte[]) openSession} function.
     * Optionally sets puk-code.
     * <br>
     * Conditions: puk may be null for devices which do not support it.<br>
     * @param deviceContext context of the device
     * @param name device name
     * @param pin PIN-code
     * @param puk PUK-code may be omited
     * @throws DeviceException with DeviceException.APP_ERROR_TOO_SHORT_PIN if PIN is too short
     */
    public abstract void init(DeviceContext deviceContext, String name, byte[] pin, byte[] puk) throws DeviceException;
    
    /** Change PIN-code
     * @param deviceContext context of the device
     * @param oldPin old PIN-code
     * @param newPin new PIN-code
     * @throws DeviceException with DeviceException.APP_ERROR_DEVICE_BLOCKED code if PIN-code is blocked
     * </p><p>
     * with DeviceException.APP_ERROR_TOO_SHORT_PIN code and extraCode set to MIN_PIN_LEN if new pin code is too short
     */
    public abstract void changePin(DeviceContext deviceContext, byte[] oldPin, byte[] newPin) throws DeviceException;

    /** Change PUK-code
     * @param deviceContext context of the device
     * @param oldPuk old PUK-code
     * @param newPuk new PUK-code
     * @throws DeviceException with DeviceException.APP_ERROR_DEVICE_COMPLETELY_BLOCKED code if PUK-code is blocked
     * </p><p>
     * with DeviceException.APP_ERROR_TOO_SHORT_PUK code and extraCode set to MIN_PUK_LEN if new puk code is too short
     */
    public abstract void changePuk(DeviceContext deviceContext, byte[] oldPuk, byte[] newPuk) throws DeviceException;

    /** Unlock PIN-code if supported.
     * @param deviceContext context of the device
     * @param puk puk
     * @param newPin new PIN-code
     * @throws DeviceException with DeviceException.APP_ERROR_DEVICE_COMPLETELY_BLOCKED code if PUK-code is blocked
     * </p><p>
     * with DeviceException.APP_ERROR_TOO_SHORT_PIN code and extraCode set to MIN_PIN_LEN if new pin code is too short
     */
    public abstract void unlock(DeviceContext deviceContext, byte[] puk, byte[] newPin) throws DeviceException;


    //====================================================
    // Private key storage functions
    //====================================================
    
    /** Check if at least one keypair is stored on device
     * @param deviceContext context of the device
     * @throws DeviceException with DeviceException.APP_ERROR_NO_KEYS_STORED code if no keypair is stored on device
     */
    public abstract void checkAnyKeyStored(DeviceContext deviceContext) throws DeviceException;
    
    /** Opens session with device. Once this function is called successfully, existing keys must be listed.
     * </p><p>
     * Conditions: secPassword length greater or equals MIN_PIN_LEN; 
     * opening session may block device for some time.
     * @param deviceContext context of the device
     * @param secPassword password specified by user
     * @return context of the opened session
     * @throws DeviceException with DeviceException.APP_ERROR_TOO_SHORT_PIN code and extraCode set to MIN_PIN_LEN if too short secPassword specified
     */
    public abstract SessionContext openSession (DeviceContext deviceContext, byte[] secPassword) throws DeviceException;
    
    /** Close session.
     * @param sessionContext context of the session
     * @throws DeviceException in case of error
     */
    public abstract void closeSession (SessionContext sessionContext) throws DeviceException;
    
    /** Rename device.
     * @param sessionContext context of the session
     * @param name new device name
     * @throws DeviceException exception thrown with error code DeviceException.APP_ERROR_TOO_LONG_DEVICE_NAME
     * </p><p>
     * and extraCode set to MAX_DEVICE_NAME_LEN if length of newName is too long
     * </p>
     */
    public abstract void rename (SessionContext sessionContext, String name) throws DeviceException;
    
    /** Enumerate how many key pairs are stored on device now
     * @param sessionContext context of the session
     * @throws DeviceException in case of error
     * @return number of stored keypairs
     * </p>
     * @see #getKeypairInfo(SessionContext, int)
     */
    public abstract int enumKeypairs (SessionContext sessionContext)  throws DeviceException;
    
    /**Get information on keyPair order specified by nKeyPairIndex, where [0..] indicates order of storing.
     * @param sessionContext context of the session
     * @param nKeyPairIndex index of requested keypair
     * @return Keypair info for requested keypair
     * @throws IllegalArgumentException if nKeyPairIndex is less then 0 or greater then number of stored keypairs
     * @throws DeviceException in case of error
     */
    public abstract KeypairInfo getKeypairInfo(SessionContext sessionContext, int nKeyPairIndex)throws IllegalArgumentException, DeviceException;
    /** Generates keypair on device and returns keyId 
     * @param sessionContext context of the session
     * @return id of the generated keypair
     * @throws DeviceException thrown with DeviceException.APP_ERROR_TOO_MANY_KEYS_GENERATED code 
     * </p><p>
     * if existing number of generated keypairs equals to maxKeypairsCount
     * </p>
     */
    public abstract int generateKeypair(SessionContext sessionContext) throws DeviceException;
    /** Store generated key with specified name and ids.
     * @param sessionContext context of the session
     * @param keyId keyId of generated key
     * @param systemId systemId
     * @param extId id specific for the keypair
     * @param name keypair name
     * @throws DeviceException in case of error
     */
    public abstract void storePrivateKey(SessionContext sessionContext ,int keyId, int systemId, long extId, String name) throws DeviceException;
    
    /** Rename key with specified keyId 
     * @param sessionContext context of the session
     * @param keyPairId key id
     * @param name new keypair name
     * @throws DeviceException in case of error
     */
    public abstract void renamePrivateKey(SessionContext sessionContext, int keyPairId, String name) throws DeviceException;
    
    /** Link future key with current one
     * @param sessionContext context of the session
     * @param keyId keyId 
     * @param futureKeyPairId id of the future key
     * @throws DeviceException with APP_ERROR_SAME_KEY_NAMES if keys have same names
     * @throws IllegalArgumentException in case of invalid arguments
     */
    public abstract void addFutureKey(SessionContext sessionContext, int keyId, int futureKeyPairId) throws DeviceException, IllegalArgumentException;

    /** Get future key info
     * @param sessionContext context of the session
     * @param keyId keyId to get future keyinfo
     * @return keyinfo or null
     * @throws DeviceException in case of error 
     */
    public abstract KeypairInfo getFutureKeypairInfo(SessionContext sessionContext, int keyId) throws DeviceException;

    /** Activate future key, replacing the current key.
     * @param sessionContext context of the session
     * @param keyId keyId to activate
     * @param futureKeyId futureKeyId of activate with
     * @throws DeviceException in case of error
     */
    public abstract void activateFutureKey(SessionContext sessionContext, int keyId, int futureKeyId) throws DeviceException;


    /** Erase  key with specified keyid
     * @param sessionContext context of the session
     * @param keyId keyid of key to delete
     * @throws DeviceException in case of error 
     * @throws RuntimeException in case of invalid id
     */
    public abstract void removePrivateKey (SessionContext sessionContext, int keyId) throws DeviceException, RuntimeException;
    
    /**Get public key in x509 subjectPublicKeyInfo
     * @param sessionContext context of the session
     * @param keyPairId keypairid
     * @return array containing public key if any or null
     * @throws DeviceException with error DeviceException.APP_ERROR_NO_KEYS_STORED code
     */
    public abstract byte[] getPublicKey(SessionContext sessionContext, int keyPairId) throws DeviceException;

    /** Gets the list of certificates stored on the device
     * @param sessionContext context of the session
     * @return list of certificates stored on the device
     * @throws DeviceException in case of error
     */
    public abstract byte[][] getCertList(SessionContext sessionContext) throws DeviceException;
    
    /**Sign hash value with private key specified by id 
     * @param sessionContext context of the session
     * @param keyPairId key to perform operation by
     * @param baHashedText array containing hash
     * @return array containing the sign
     * @throws DeviceException throws DeviceException with appropriate error code
     */

    public abstract byte[] signHash(SessionContext sessionContext, int keyPairId, byte[] baHashedText) throws DeviceException;

}
