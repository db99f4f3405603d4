/*
 * Adapts a TokenDriver to the DeviceAPI calls. Each method either passes the token handle or the
 * session's key list to one driver call, or throws the exception built by unsupported(). Device
 * contexts are not made here, since enumDevices and getDeviceContext throw; TokenProviderHelper
 * builds them around a token's handle, and handle() casts that handle back. openSession wraps the
 * driver's key list in a TokenSessionContext, and every later session call reads it through
 * keyPairs(). Each caught TokenException becomes a DeviceException through error().
 */
package com.melrinia.security.token;

/**
 * The DeviceAPI of a token whose driver is a {@link TokenDriver}: a device context holds the
 * driver's TokenHandle and a session context its KeyPairList. Calls the driver has no twin for
 * throw DeviceException 213 (vendor error); driver errors keep their code.
 */
public class TokenDriverAPI extends DeviceAPI {

    /**
     * TokenProviderHelper passes each token's own driver here and makes one adapter per new
     * Device.
     */
    private final TokenDriver driver;

    public TokenDriverAPI(TokenDriver driver) {
        this.driver = driver;
    }

    /** A session context that keeps the driver's open session. */
    private static class TokenSessionContext extends SessionContext {
        /**
         * The key list returned by the driver's openSession; closeSession and every key pair call
         * hand it back to the driver.
         */
        private final KeyPairList keyPairList;

        TokenSessionContext(DeviceContext ctx, KeyPairList keyPairList) {
            super(ctx);
            this.keyPairList = keyPairList;
        }
    }

    /**
     * Contexts must carry a TokenHandle as their device handle; any other handle makes this cast
     * throw ClassCastException.
     */
    private static TokenHandle handle(DeviceContext ctx) {
        return (TokenHandle) ctx.getDevHandle();
    }

    /**
     * Only contexts created by openSession of this class pass this cast; any other SessionContext
     * throws ClassCastException.
     */
    private static KeyPairList keyPairs(SessionContext ctx) {
        return ((TokenSessionContext) ctx).keyPairList;
    }

    /**
     * Keeps both driver codes, getErrorCode and getCode, and the vendor name. The last argument is
     * left empty, where unsupported() puts the product name.
     */
    private DeviceException error(TokenException e) {
        return new DeviceException(e.getErrorCode(), e.getCode(), driver.getVendorName(), "");
    }

    /**
     * The product name is asked for with a null handle, since no device context is at hand here.
     */
    private DeviceException unsupported() {
        return new DeviceException(213, -1, driver.getVendorName(), driver.getProductName(null));
    }

    protected String getVendorName() {
        return driver.getVendorName();
    }

    protected boolean canBeUsed() {
        return driver.isAvailable();
    }

    protected boolean canUseManyConnections() {
        return false;
    }

    /**
     * The number of key pairs allowed equals the driver's slot count.
     */
    protected int maxKeypairsCount() {
        return driver.getSlotCount();
    }

    protected int getPINAttempts() {
        throw unsupported();
    }

    protected int getPUKAttempts() {
        throw unsupported();
    }

    protected boolean hasPUKCode() {
        return false;
    }

    /**
     * The params id comes from the driver's library version. PARAMS_ID_257 gives KEY_LENGTH_257,
     * PARAMS_ID_191 gives KEY_LENGTH_191, and any other id gives KEY_LENGTH_ANY.
     */
    protected int getKeyLength() {
        String paramsId = getiBankParamsId();
        if (PARAMS_ID_257.equals(paramsId)) {
            return KEY_LENGTH_257;
        }
        return PARAMS_ID_191.equals(paramsId) ? KEY_LENGTH_191 : KEY_LENGTH_ANY;
    }

    protected String getiBankParamsId() {
        return driver.getLibraryVersion();
    }

    protected int enumDevices() {
        throw unsupported();
    }

    protected void cleanUp(DeviceContext ctx) {
    }

    protected DeviceContext getDeviceContext(int num) {
        throw unsupported();
    }

    /** The driver's status 0 is blank and 3 locked; 2 is initialized. */
    protected int getState(DeviceContext ctx) {
        try {
            int status = driver.getStatus(handle(ctx));
            if (status == 0) {
                return STATE_NOT_INIT;
            }
            // Any status other than 0 and 3, such as 1, 2 or an unknown value, counts as STATE_OK.
            return status == 3 ? STATE_LOCKED_PIN : STATE_OK;
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected String getType(DeviceContext ctx) {
        return driver.getTypeName(handle(ctx));
    }

    protected String getProductName(DeviceContext ctx) {
        return driver.getProductName(handle(ctx));
    }

    protected String getStorageName() {
        return driver.getStorageName();
    }

    protected String getSerialNumber(DeviceContext ctx) {
        try {
            return driver.getSerialNumber(handle(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * The firmware version reported is the driver's model string for this token.
     */
    protected String getFirmwareVersion(DeviceContext ctx) {
        try {
            return driver.getModel(handle(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * The context is not used, so every token of this driver reports the same driver name.
     */
    protected String getDriverVersion(DeviceContext ctx) {
        try {
            return driver.getDriverName();
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected void format(DeviceContext ctx) {
        throw unsupported();
    }

    protected void init(DeviceContext ctx, String deviceName, byte[] pin, byte[] puk) {
        throw unsupported();
    }

    protected String getName(DeviceContext ctx) {
        try {
            return driver.getLabel(handle(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * The PIN change goes through the driver's initializeToken with the old and the new PIN.
     */
    protected void changePin(DeviceContext ctx, byte[] oldPin, byte[] newPin) {
        try {
            driver.initializeToken(handle(ctx), oldPin, newPin);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected void changePuk(DeviceContext ctx, byte[] oldPuk, byte[] newPuk) {
        throw unsupported();
    }

    protected void unlock(DeviceContext ctx, byte[] puk, byte[] pin) {
        throw unsupported();
    }

    /**
     * The check is a driver login on the token; a failed login comes back as a DeviceException
     * carrying the driver's codes.
     */
    protected void checkAnyKeyStored(DeviceContext ctx) {
        try {
            driver.logIn(handle(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * The PIN goes to the driver, which opens the session and returns the key list that the new
     * context keeps.
     */
    protected SessionContext openSession(DeviceContext ctx, byte[] pin) {
        try {
            return new TokenSessionContext(ctx, driver.openSession(handle(ctx), pin));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected void closeSession(SessionContext ctx) {
        try {
            driver.closeSession(keyPairs(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected void rename(SessionContext ctx, String deviceName) {
        throw unsupported();
    }

    /**
     * The key pair count is the driver's object count for the session's key list.
     */
    protected int enumKeypairs(SessionContext ctx) {
        try {
            return driver.getObjectCount(keyPairs(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * Every KeypairInfo gets the same params id, the driver's library version, whatever the key's
     * own type.
     */
    protected KeypairInfo getKeypairInfo(SessionContext ctx, int keypairID) {
        try {
            KeyPairInfo info = driver.getObject(keyPairs(ctx), keypairID);
            return new KeypairInfo(info.getKeyId(), info.getLabel(), info.getKeyType(), getiBankParamsId(),
                    info.getCreatedAt());
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected boolean isInsertNewKeySupported() {
        return true;
    }

    /**
     * The result is the driver's getFreeCount for the session's key list; no other driver call is
     * made.
     */
    protected int generateKeypair(SessionContext ctx) {
        try {
            return driver.getFreeCount(keyPairs(ctx));
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * With an algorithm id, the result is whatever the driver's findObject returns for it.
     */
    protected int generateKeypair(SessionContext ctx, byte[] aid) {
        try {
            return driver.findObject(keyPairs(ctx), aid);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected byte[] getKeypairParams(SessionContext ctx, int keypairID) {
        try {
            return driver.readData(keyPairs(ctx), keypairID);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * Certificates are written as a whole list through fillBuffers and read back through
     * getCertList, since getCert throws.
     */
    protected void setCertList(SessionContext ctx, int keypairID, byte[][] certList) {
        try {
            driver.fillBuffers(keyPairs(ctx), keypairID, certList);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected byte[] getCert(SessionContext ctx, int keypairID) {
        throw unsupported();
    }

    protected byte[][] getCertList(SessionContext ctx, int keypairID) {
        try {
            return driver.readBuffers(keyPairs(ctx), keypairID);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * The slot, system id, external key pair id and name reach the driver in a single createObject
     * call.
     */
    protected void storePrivateKey(SessionContext ctx, int keypairID, int systemId, long extKeypairId,
            String keypairName) {
        try {
            driver.createObject(keyPairs(ctx), keypairID, systemId, extKeypairId, keypairName);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected void renamePrivateKey(SessionContext ctx, int keypairID, String name) {
        throw unsupported();
    }

    protected void addFutureKey(SessionContext ctx, int keypairID, int systemId) {
        throw unsupported();
    }

    protected KeypairInfo getFutureKeypairInfo(SessionContext ctx, int keypairID) {
        throw unsupported();
    }

    protected void activateFutureKey(SessionContext ctx, int keypairID, int system_id) {
        throw unsupported();
    }

    protected void removePrivateKey(SessionContext ctx, int keypairID) {
        try {
            driver.deleteObject(keyPairs(ctx), keypairID);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    protected byte[] getPublicKey(SessionContext ctx, int keypairID) {
        try {
            return driver.getObjectData(keyPairs(ctx), keypairID);
        } catch (TokenException e) {
            throw error(e);
        }
    }

    /**
     * Hash signing is not offered by this adapter: signHash always throws the 213 exception.
     */
    protected byte[] signHash(SessionContext ctx, int keypairID, byte[] data) {
        throw unsupported();
    }

    /**
     * SCP is reported as unsupported, and each scp method below throws the 213 exception.
     */
    protected boolean scpIsSupport(DeviceContext ctx) {
        return false;
    }

    protected byte[] scpPrepare(SessionContext ctx, byte[] keyName, byte[] password) {
        throw unsupported();
    }

    protected byte[][] scpInit(SessionContext ctx, byte[] hashOfKey) {
        throw unsupported();
    }

    protected void scpConnect(SessionContext ctx, byte[][] info) {
        throw unsupported();
    }

    protected byte[] scpCopy(SessionContext ctx, int keyID) {
        throw unsupported();
    }

    protected int scpPaste(SessionContext ctx, byte[] buffer, byte[] hostAddr) {
        throw unsupported();
    }

    protected void scpDisconnect(SessionContext ctx) {
        throw unsupported();
    }

    /**
     * Reported true for any key id, in line with the list-based certificate calls above.
     */
    protected boolean isCertificatesSupported(int curKeyID) {
        return true;
    }
}
