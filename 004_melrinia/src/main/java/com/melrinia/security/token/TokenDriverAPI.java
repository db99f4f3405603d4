package com.melrinia.security.token;

import java.util.function.Supplier;

/**
 * The DeviceAPI of a token whose driver is a {@link TokenDriver}: a device context holds the
 * driver's TokenHandle and a session context its KeyPairList. Calls the driver has no twin for
 * throw DeviceException 213 (vendor error); driver errors keep their code.
 */
public class TokenDriverAPI extends DeviceAPI {

    private final TokenDriver driver;

    public TokenDriverAPI(TokenDriver driver) {
        this.driver = driver;
    }

    /** A session context that keeps the driver's open session. */
    private static class TokenSessionContext extends SessionContext {
        private final KeyPairList keyPairList;

        TokenSessionContext(DeviceContext ctx, KeyPairList keyPairList) {
            super(ctx);
            this.keyPairList = keyPairList;
        }
    }

    private static TokenHandle handle(DeviceContext ctx) {
        return (TokenHandle) ctx.getDevHandle();
    }

    private static KeyPairList keyPairs(SessionContext ctx) {
        return ((TokenSessionContext) ctx).keyPairList;
    }

    private <T> T call(Supplier<T> driverCall) {
        try {
            return driverCall.get();
        } catch (TokenException e) {
            throw new DeviceException(e.getErrorCode(), e.getCode(), driver.getVendorName(), "");
        }
    }

    private void run(Runnable driverCall) {
        call(() -> { driverCall.run(); return null; });
    }

    private DeviceException unsupported() {
        return new DeviceException(213, -1, driver.getVendorName(), driver.getProductName(null));
    }

    protected String getVendorName() { return driver.getVendorName(); }
    protected boolean canBeUsed() { return driver.isAvailable(); }
    protected boolean canUseManyConnections() { return false; }
    protected int maxKeypairsCount() { return driver.getSlotCount(); }
    protected int getPINAttempts() { throw unsupported(); }
    protected int getPUKAttempts() { throw unsupported(); }
    protected boolean hasPUKCode() { return false; }

    protected int getKeyLength() {
        String paramsId = getiBankParamsId();
        if (PARAMS_ID_257.equals(paramsId)) {
            return KEY_LENGTH_257;
        }
        return PARAMS_ID_191.equals(paramsId) ? KEY_LENGTH_191 : KEY_LENGTH_ANY;
    }

    protected String getiBankParamsId() { return driver.getLibraryVersion(); }
    protected int enumDevices() { throw unsupported(); }
    protected void cleanUp(DeviceContext ctx) { }
    protected DeviceContext getDeviceContext(int num) { throw unsupported(); }

    /** The driver's status 0 is blank and 3 locked; 2 is initialized. */
    protected int getState(DeviceContext ctx) {
        int status = call(() -> driver.getStatus(handle(ctx)));
        if (status == 0) {
            return STATE_NOT_INIT;
        }
        return status == 3 ? STATE_LOCKED_PIN : STATE_OK;
    }

    protected String getType(DeviceContext ctx) { return driver.getTypeName(handle(ctx)); }
    protected String getProductName(DeviceContext ctx) { return driver.getProductName(handle(ctx)); }
    protected String getStorageName() { return driver.getStorageName(); }
    protected String getSerialNumber(DeviceContext ctx) { return call(() -> driver.getSerialNumber(handle(ctx))); }
    protected String getFirmwareVersion(DeviceContext ctx) { return call(() -> driver.getModel(handle(ctx))); }
    protected String getDriverVersion(DeviceContext ctx) { return call(() -> driver.getDriverName()); }
    protected void format(DeviceContext ctx) { throw unsupported(); }
    protected void init(DeviceContext ctx, String deviceName, byte[] pin, byte[] puk) { throw unsupported(); }
    protected String getName(DeviceContext ctx) { return call(() -> driver.getLabel(handle(ctx))); }

    protected void changePin(DeviceContext ctx, byte[] oldPin, byte[] newPin) {
        run(() -> driver.initializeToken(handle(ctx), oldPin, newPin));
    }

    protected void changePuk(DeviceContext ctx, byte[] oldPuk, byte[] newPuk) { throw unsupported(); }
    protected void unlock(DeviceContext ctx, byte[] puk, byte[] pin) { throw unsupported(); }
    protected void checkAnyKeyStored(DeviceContext ctx) { run(() -> driver.logIn(handle(ctx))); }

    protected SessionContext openSession(DeviceContext ctx, byte[] pin) {
        return new TokenSessionContext(ctx, call(() -> driver.openSession(handle(ctx), pin)));
    }

    protected void closeSession(SessionContext ctx) { run(() -> driver.closeSession(keyPairs(ctx))); }
    protected void rename(SessionContext ctx, String deviceName) { throw unsupported(); }
    protected int enumKeypairs(SessionContext ctx) { return call(() -> driver.getObjectCount(keyPairs(ctx))); }

    protected KeypairInfo getKeypairInfo(SessionContext ctx, int keypairID) {
        KeyPairInfo info = call(() -> driver.getObject(keyPairs(ctx), keypairID));
        return new KeypairInfo(info.getKeyId(), info.getLabel(), info.getKeyType(), getiBankParamsId(),
                info.getCreatedAt());
    }

    protected boolean isInsertNewKeySupported() { return true; }
    protected int generateKeypair(SessionContext ctx) { return call(() -> driver.getFreeCount(keyPairs(ctx))); }

    protected int generateKeypair(SessionContext ctx, byte[] aid) {
        return call(() -> driver.findObject(keyPairs(ctx), aid));
    }

    protected byte[] getKeypairParams(SessionContext ctx, int keypairID) {
        return call(() -> driver.readData(keyPairs(ctx), keypairID));
    }

    protected void setCertList(SessionContext ctx, int keypairID, byte[][] certList) {
        run(() -> driver.fillBuffers(keyPairs(ctx), keypairID, certList));
    }

    protected byte[] getCert(SessionContext ctx, int keypairID) { throw unsupported(); }

    protected byte[][] getCertList(SessionContext ctx, int keypairID) {
        return call(() -> driver.readBuffers(keyPairs(ctx), keypairID));
    }

    protected void storePrivateKey(SessionContext ctx, int keypairID, int systemId, long extKeypairId,
            String keypairName) {
        run(() -> driver.createObject(keyPairs(ctx), keypairID, systemId, extKeypairId, keypairName));
    }

    protected void renamePrivateKey(SessionContext ctx, int keypairID, String name) { throw unsupported(); }
    protected void addFutureKey(SessionContext ctx, int keypairID, int systemId) { throw unsupported(); }
    protected KeypairInfo getFutureKeypairInfo(SessionContext ctx, int keypairID) { throw unsupported(); }
    protected void activateFutureKey(SessionContext ctx, int keypairID, int system_id) { throw unsupported(); }
    protected void removePrivateKey(SessionContext ctx, int keypairID) {
        run(() -> driver.deleteObject(keyPairs(ctx), keypairID));
    }

    protected byte[] getPublicKey(SessionContext ctx, int keypairID) {
        return call(() -> driver.getObjectData(keyPairs(ctx), keypairID));
    }

    protected byte[] signHash(SessionContext ctx, int keypairID, byte[] data) { throw unsupported(); }
    protected boolean scpIsSupport(DeviceContext ctx) { return false; }
    protected byte[] scpPrepare(SessionContext ctx, byte[] keyName, byte[] password) { throw unsupported(); }
    protected byte[][] scpInit(SessionContext ctx, byte[] hashOfKey) { throw unsupported(); }
    protected void scpConnect(SessionContext ctx, byte[][] info) { throw unsupported(); }
    protected byte[] scpCopy(SessionContext ctx, int keyID) { throw unsupported(); }
    protected int scpPaste(SessionContext ctx, byte[] buffer, byte[] hostAddr) { throw unsupported(); }
    protected void scpDisconnect(SessionContext ctx) { throw unsupported(); }
    protected boolean isCertificatesSupported(int curKeyID) { return true; }
}
