/*
 * Discovers hardware tokens through the shared IntegraApi singleton and keeps a static cache of
 * Device objects keyed by serial number. listConnectedDevices gets a device count from the API and
 * rebuilds the cache through refreshDevices only when that count differs from the last recorded
 * one. It then returns the cached devices. cleanUp closes open sessions, releases every device
 * context and empties the cache, so the next listing rebuilds it.
 */
package com.melrinia.security.token.melrinia.integra;

import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceContext;
import com.melrinia.security.token.DeviceException;
import com.melrinia.security.token.DeviceHelper;
import com.melrinia.security.token.LoginContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class IntegraTokenDeviceHelper implements DeviceHelper {
    /**
     * Null means not yet checked; isDriverInstalled sets it once and keeps that answer.
     */
    private static Boolean driverInstalled = null;
    private static HashMap devicesBySerial = new HashMap();
    /**
     * Counts usable plus unusable devices from the last rebuild; a count of zero matches the
     * initial value, so an empty bus never triggers a rebuild.
     */
    private static int lastDeviceCount = 0;

    private static IntegraApi api = IntegraApi.getInstance();

    public IntegraTokenDeviceHelper() {
    }

    public int getOrder() {
        return 25;
    }

    public String getName() {
        return api.getVendorName()+" - Integra, iBank2Key 1.1";
    }

    public synchronized boolean isDriverInstalled() {
        if (driverInstalled == null) {
            driverInstalled = IntegraApi.getInstance().canBeUsed();
        }
        return driverInstalled.booleanValue();
    }

    /**
     * Rebuilds the device cache, reusing still-valid cached devices.
     * The returned count also includes unusable devices so that it can be
     * compared with the raw enumeration count.
     */
    private static int refreshDevices(int deviceCount) {
        HashMap newDevices = new HashMap();
        int unusableCount = 0;
        for (int i = 0; i < deviceCount; ++i) {
            Device device = null;
            String serial = null;
            Device cached = null;
            DeviceContext ctx = null;
            try {
                ctx = api.getDeviceContext(i);
                device = new Device(api, ctx);
                serial = device.getSerialNumber();
                // Any failure here leaves device or serial null, so this index adds nothing to the
                // new cache.
                cached = (Device) devicesBySerial.get(serial);
            } catch (Throwable e) {
                //do nothing
            }
            if (cached != null) {
                try {
                    // A cached device whose serial lookup throws is treated as stale: its context
                    // is released and the freshly opened device is considered instead.
                    cached.getSerialNumber();
                } catch (IllegalStateException e) {
                    api.cleanUp(cached.getDeviceContext());
                    cached = null;
                } catch (DeviceException e) {
                    api.cleanUp(cached.getDeviceContext());
                    cached = null;
                }
            }
            if (cached != null) {
                newDevices.put(serial, cached);
            } else if (device != null && serial != null) {
                // A new device is kept only if the API reports it usable; otherwise its context is
                // released and it is counted as unusable.
                if (IntegraApi.getInstance().checkUsable((IntegraDeviceContext) device.getDeviceContext())) {
                    newDevices.put(serial, device);
                } else {
                    ++unusableCount;
                    if (ctx != null) {
                        api.cleanUp(ctx);
                    }
                }
            }
        }
        devicesBySerial = new HashMap();
        devicesBySerial.putAll(newDevices);
        // For example, 3 enumerated devices with 1 unusable give 2 cached entries and a count of
        // 3, which matches the next enumeration and skips a rebuild.
        lastDeviceCount = devicesBySerial.size() + unusableCount;
        return lastDeviceCount;
    }

    public synchronized Device[] listConnectedDevices() {
        int i;
        int count = (Device.isNeedRefresh() ? api.countRefreshedDevices() : api.enumDevices());
        if (count != lastDeviceCount) {
            refreshDevices(count);
        }

        Device[] res = new Device[devicesBySerial.size()];
        i = 0;
        // The index advances in the loop header, in step with the iterator.
        for (Iterator iterator = devicesBySerial.values().iterator(); iterator.hasNext(); ++i) {
            res[i] = (Device) iterator.next();
        }
        return res;
    }

    public void reset() {
    }

    public void cleanUp() {
        for (Iterator iterator = devicesBySerial.values().iterator(); iterator.hasNext();) {
            Device device = (Device) iterator.next();

            LoginContext loginContext = device.getLoginContext();
            if(loginContext.isSessionOpened())
                loginContext.closeSession();
            ((IntegraApi) device.getAPI()).cleanUp(device.getDeviceContext());
        }
        devicesBySerial = new HashMap();
        // Resetting to zero makes the next non-zero device count trigger a rebuild.
        lastDeviceCount = 0;
    }
}
