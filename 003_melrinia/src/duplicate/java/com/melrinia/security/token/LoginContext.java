package com.melrinia.security.token;

import java.util.Vector;

/***
 * When application opens session in KeyStore - it must get SessionContext from it. 
 * Now application can use global functions, or get access to the private keyStore.
 * </p>
 * @see SessionContext
 */

public class LoginContext{
    
    
    private Device device;
    private KeypairGenerator keypairGenerator;
    private PinManager accountManager;
    private SessionContext sessionContext;
    private TokenKeypair[] privateKeys;
    private boolean sessionOpened ;

    /** Opens session
     *  While session is opened all session DeviceAPI function calls must use the same session context.
     *  A previously opened session is closed first.
     *
     * @param password password to access the device.
     * @throws IllegalStateException if closing a previous session failed
     * @throws DeviceException if opening session failed (e.g. PIN is blocked)
     *
     * @see DeviceException#APP_ERROR_TOO_SHORT_PIN
     * @see DeviceException#APP_ERROR_DEVICE_BLOCKED
     * @see DeviceException#APP_ERROR_DEVICE_COMPLETELY_BLOCKED
     */
    public void openSession(String password) throws IllegalStateException, DeviceException {
        // Any existing session is closed before the PIN is checked, so a too-short password still
        // ends the current session.
        if (isSessionOpened())
            closeSession();
        if (password.length() < DeviceAPI.MIN_PIN_LEN)
            throw new DeviceException(DeviceException.APP_ERROR_TOO_SHORT_PIN);
        // The generator is replaced before the device call. If openSession throws, the session
        // stays closed but the new generator remains in place.
        keypairGenerator = new KeypairGenerator(this);
        sessionContext = device.getAPI().openSession(device.getDeviceContext(), Utils.getBytesFromString(password));
        // The session is marked open only after the device returns a context.
        sessionOpened = true;
    }

    /** Closes previously opened session
     *  Once this function is called, all session resources will be released.
     *
     * @throws IllegalStateException if session against device hasn't been opened
     */
    public void closeSession() throws IllegalStateException{
        checkLoggedIn();
        try{
            device.getAPI().closeSession(sessionContext);
        }catch (DeviceException ce){}
        sessionOpened = false;
    }

    private void checkLoggedIn(){
        if (!isSessionOpened())
            throw new IllegalStateException("not logged in");
    }


    LoginContext (Device device){
        this.device = device;
        accountManager = new PinManager(this);
        sessionOpened = false;
    }

    /**
     * Gets current session context
     *
     * @return current session context
     * @throws IllegalStateException if session was not opened
     */
    public SessionContext getSessionContext () throws IllegalStateException {
        checkLoggedIn();
        return sessionContext;        
    }
    
    /**
     * Tests whether session was opened
     *
     * @return true if session was opened
     */
    public boolean isSessionOpened() {
        return sessionOpened;
    }

    /**
     * Gets device for which this LoginContext is associated
     *
     * @return device for which this loginContext is associated
     */
    public Device getDevice() {
        return device;
    }

    /**
     * Gets account manager associated with this loginContext
     *
     * @return account manager associated with this loginContext
     */
    public PinManager getAccountManager() {
        return accountManager;
    }
    
    /**
     * Gets keypair generator associated with this loginContext
     *
     * @return keypair generator associated with this loginContext
     * @throws IllegalStateException if session against device wasn't opened
     */
    public KeypairGenerator getKeypairGenerator() throws IllegalStateException {
        checkLoggedIn();
        return keypairGenerator;
    }

    /**
     * Gets Engine associated with specified private key
     *
     * @param keyPair specified private key
     * @return Engine associated with specified private key
     * @throws IllegalStateException if session against device wasn't opened
     */
    public Signer getSignEngine(TokenKeypair keyPair) throws IllegalStateException {
        checkLoggedIn();
        return new Signer(keyPair);
    }
    
    /**
     * Returns an array of the TokenKeypair objects stored on the device.
     * Returns null if device doesn't have any stored key
     *
     * @see Device#checkAnyKeyStored()
     * Keys are ordered by their load (loading order) to the device and 
     * can be addressed by their index number.
     * @return array of the TokenKeypair objects
     * @throws IllegalStateException if session against device wasn't opened and keys were not listed before
     * @throws DeviceException if connection with deviice was lost
     */

    public TokenKeypair[] getPrivateKeyList() throws IllegalStateException, DeviceException{
        // With no open session, the keys cached from the last listing are returned as a copy. An
        // IllegalStateException is thrown only if no listing ever happened.
        if (!isSessionOpened()) {// return keys listed during a previous session
            if (privateKeys == null)
                throw new IllegalStateException("not logged in");
            TokenKeypair[] result = new TokenKeypair[privateKeys.length];
            for (int i=0; i<privateKeys.length; i++) {
                result[i] = privateKeys[i];
            }
            return result;
        }
        try {
            getDevice().getAPI().checkAnyKeyStored(getDevice().getDeviceContext());
        }
        catch (DeviceException ce) {
            // Any DeviceException from the check, not just NO_KEYS_STORED, is turned into a null
            // result, and the cached list is left unchanged.
            return null;
        }

        int keyPairCount = getDevice().getAPI().enumKeypairs(getSessionContext());

        // TokenKeypair objects are created by index in storage order, and each new listing
        // replaces the cache.
        privateKeys = new TokenKeypair[keyPairCount];
        for (int i = 0; i<keyPairCount; ++i) {
            privateKeys[i] = new TokenKeypair(this, i);
        }

        TokenKeypair[] result = new TokenKeypair[privateKeys.length];
        for (int i=0; i<privateKeys.length; i++) {
            result[i] = privateKeys[i]; 
        }
        return result;
    }

    /**
     * Gets keypairs in a vector context
     * </p><p><b>WARNING</b>: this function automatically uses getPrivateKeyList()
     *
     * @return vector containing private keys
     * @throws IllegalStateException if session against device wasn't opened and keys were not listed before
     * @throws DeviceException if connection with device was lost
     * @see SessionContext
     */

    public Vector getPrivateKeyVector() throws IllegalStateException, DeviceException {
        // Iterates the array returned by getPrivateKeyList. If that call returns null
        // because no keys are stored, the vector is empty.
        TokenKeypair[] keys = getPrivateKeyList();
        Vector v = new Vector();
        if (keys != null)
            for (int i=0; i<keys.length; ++i)
                v.add(keys[i]);
        return v;
    }
    
    /** Finds private key using it's id
     *
     * @throws IllegalStateException if key is not found
     */
    protected TokenKeypair findPrivateKey(int keyId) {
        // Searches only the last listed keys, so the key list must have been fetched first. If
        // privateKeys is null this throws a NullPointerException.
        for (int i=0; i < privateKeys.length; ++i)
            if (privateKeys[i].getKeypairInfo2().getKeyId() == keyId)
                return privateKeys[i];
        throw new IllegalStateException("private key with keyId = " + keyId + " not found");
    }
    
    /** Gets the list of certificates stored on the device.
     *
     * @return the list of certificates stored on the device
     * @throws IllegalStateException if sessions wasn't opened
     */
    public byte[][] getCertList() {
        checkLoggedIn();
        return device.getAPI().getCertList(sessionContext);
    }

}
