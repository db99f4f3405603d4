package com.melrinia.security.token;

/** 
 * The default device scanner for general API.
 */
public class DefaultDeviceScanner extends AbstractDeviceScanner {

    /**
     * Eagerly created singleton; every getInstance caller shares one timer, listener and cache.
     */
    private static DefaultDeviceScanner instance = new DefaultDeviceScanner();

    DefaultDeviceScanner() {
    }

    /**
     * Gets scanner instance that uses default API scanner.
     * 
     * @return <code>DefaultDeviceScanner</code> instance.
     */
    public static DefaultDeviceScanner getInstance() {
        return instance;
    }

    /**
     * The base class compares by reference, so DeviceStorageHelper must return the same Device
     * objects for devices that are still connected.
     */
    protected Device[] listConnectedDevices() {
        return DeviceStorageHelper.listConnectedDevices();
    }

}
