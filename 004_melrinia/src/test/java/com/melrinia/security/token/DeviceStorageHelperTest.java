/*
 * Checks how DeviceStorageHelper finds token providers and lists their devices, using a provider
 * defined here whose driver answers from constants and from an in-memory PIN check. The helper's
 * state is static: the first init finds the drivers on the class path, which have no native
 * library here, and the second init, given a provider class name, yields one device. The device's
 * name, serial number and session behaviour then come back from the Driver below.
 */
package com.melrinia.security.token;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class DeviceStorageHelperTest {

    @Test
    void listsDevicesOfTheDriversOnTheClassPathAndOfTheConfiguredHelpers() {
        // The registration dialog's start: the built token drivers are found, none has its
        // native library here, so there is no driver and no device.
        DeviceStorageHelper.initDeviceHelpers();
        // At least two helpers are expected even though none of them has a driver installed, so
        // helpers are listed whether or not they work.
        ArrayList helpers = DeviceStorageHelper.getDeviceHelpers();
        assertTrue(helpers.size() >= 2, "token drivers on the class path");
        assertFalse(DeviceStorageHelper.isDriverInstalled());
        assertEquals(0, DeviceStorageHelper.listConnectedDevices().length);

        // A helper named in the ticker's configuration, with one token connected.
        DeviceStorageHelper.initDeviceHelpers(OneToken.class.getName());
        Device[] devices = DeviceStorageHelper.listConnectedDevices();
        assertEquals(1, devices.length);
        // Listing again gives back the same Device object, so a device and its login state persist
        // between listings.
        assertSame(devices[0], DeviceStorageHelper.listConnectedDevices()[0]);
        Device token = devices[0];
        // The name is the driver's label "Token 1", not its product name or the provider's name.
        assertEquals("Token 1", token.getName());
        assertEquals("0001", token.getSerialNumber());
        assertFalse(token.hasFactoryPIN());
        assertEquals(257, token.getKeyLength());
        // "123456" is the one PIN that the Driver's openSession accepts, and an open session is
        // needed before key names can be read.
        token.getLoginContext().openSession("123456");
        // The Driver reports one object, and getObject labels every object "signing key", so
        // exactly one name is listed.
        assertEquals(new Vector(List.of("signing key")), token.getKeyNames());
        DeviceException wrongPin = assertThrows(DeviceException.class,
                () -> token.getLoginContext().openSession("000000"));
        // The TokenException thrown by the driver with code 202 reaches the caller as a
        // DeviceException carrying the same code.
        assertEquals(202, wrongPin.getCode());
        // A failed open leaves no session open, even though the earlier open with the right PIN
        // had succeeded.
        assertFalse(token.getLoginContext().isSessionOpened());
    }

    /** One connected token whose driver answers from memory. */
    public static class OneToken implements TokenProvider {
        /**
         * The device is static, so every listing returns this same TokenDevice instance.
         */
        private static final TokenDevice DEVICE = new TokenDevice(new Driver(), new TokenHandle(1L));

        public String getName() { return "Test token"; }
        public int getOrder() { return 1; }
        public TokenDevice[] listConnectedDevices() { return new TokenDevice[] {DEVICE}; }
        public void reset() { }
        public boolean isDriverInstalled() { return true; }
        public void cleanUp() { }
    }

    /**
     * The driver answers from constants; only openSession depends on its input.
     */
    static class Driver extends TokenDriver {
        protected String getVendorName() { return "Test"; }
        protected String getDriverName() { return "test"; }
        protected int getSlotCount() { return 2; }
        protected int getMaxDevices() { return 1; }
        protected String getStorageName() { return "token"; }
        protected boolean isAvailable() { return true; }
        protected String getTypeName(TokenHandle device) { return DeviceAPI.DEVICE_TYPE_USB_TOKEN; }
        protected String getProductName(TokenHandle device) { return "Test token"; }
        protected String getSerialNumber(TokenHandle device) { return "0001"; }
        protected String getModel(TokenHandle device) { return "1"; }
        protected String getLibraryVersion() { return DeviceAPI.PARAMS_ID_257; }
        protected int getStatus(TokenHandle device) { return 2; }
        protected void logIn(TokenHandle device) { }
        protected void logOut(TokenHandle device) { }
        protected void initializeToken(TokenHandle device, byte[] soPin, byte[] userPin) { }
        protected String getLabel(TokenHandle device) { return "Token 1"; }

        /**
         * The PIN bytes are decoded with the platform's default charset before they are compared.
         * Any value other than "123456" throws code 202, and a match returns a KeyPairList for the
         * handle.
         */
        protected KeyPairList openSession(TokenHandle device, byte[] pin) {
            if (!"123456".equals(new String(pin))) {
                throw new TokenException(202);
            }
            return new KeyPairList(device);
        }

        protected void closeSession(KeyPairList sessionHandle) { }
        protected int findObject(KeyPairList sessionHandle, byte[] ckaId) { return 0; }
        /**
         * Every keyId gets the same label, with the given keyId kept in the result.
         */
        protected KeyPairInfo getObject(KeyPairList sessionHandle, int keyId) {
            return new KeyPairInfo(keyId, "signing key", 1, null, 0L);
        }
        protected void fillBuffers(KeyPairList sessionHandle, int keyId, byte[][] templates) { }
        protected void createObject(KeyPairList sessionHandle, int keyType, int keyLength, long timestamp,
                String ckaLabel) { }
        protected int getObjectCount(KeyPairList sessionHandle) { return 1; }
        protected byte[] readData(KeyPairList sessionHandle, int byteCount) { return new byte[0]; }
        protected int getFreeCount(KeyPairList sessionHandle) { return 1; }
        protected byte[][] readBuffers(KeyPairList sessionHandle, int keyId) { return new byte[0][]; }
        protected void deleteObject(KeyPairList sessionHandle, int keyId) { }
        protected byte[] getObjectData(KeyPairList keyPairList, int keyId) { return new byte[0]; }
    }
}
