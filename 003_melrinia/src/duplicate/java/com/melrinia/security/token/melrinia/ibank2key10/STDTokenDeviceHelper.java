/*
 * Keeps a static cache of token devices keyed by serial number and rebuilds it when the driver's
 * enumerated device count differs from the cached count. listConnectedDevices enumerates, calls
 * refreshDevices on a count change, then returns the cached devices as an array. cleanUp closes
 * open login sessions and empties the cache.
 */
package com.melrinia.security.token.melrinia.ibank2key10;

import com.melrinia.j14pcsc.Card;
import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceException;
import com.melrinia.security.token.DeviceHelper;
import com.melrinia.security.token.LoginContext;

import java.util.HashMap;
import java.util.Iterator;

public class STDTokenDeviceHelper implements DeviceHelper {
    public int getOrder() {
        return 15;
    }

    public String getName() {
        return driver.getVendorName() + " - " + driver.getProductName(null);
    }

    public synchronized boolean isDriverInstalled() {
        // Checked once, then cached in the static field for later calls.
        if (driverInstalled == null) driverInstalled = a.a().canBeUsed(); 
        return driverInstalled.booleanValue();
    }
    
    /**
     * Rebuilds the cache, reusing a cached Device for a serial if it still answers and otherwise
     * accepting the new one only if the b check on its card handle passes.
     */
    private static int refreshDevices(int newDeviceCount) {
//      перечисление прошло успешно - актаулизируем список устройств, 
        HashMap newDevices = new HashMap();
        for (int i = 0; i < newDeviceCount; i++) {
//          получение устройств не может быть прервано ошибкой,
//          возникшей всего на одном из устройств
            Device device = null;
            String SN = null;
            try {
              // A failure here leaves SN null, so nothing is stored for this index.
              device = new Device(driver, driver.getDeviceContext(i));
              SN = device.getSerialNumber();
            } catch (Throwable e) {
            }
            Device d = (Device)devices.get(SN);
            if (d != null) {
              try {
                // Re-reading the serial probes whether the cached object still works; these two
                // exceptions discard it.
                d.getSerialNumber();
              } catch (IllegalStateException e) {
                d = null;
              } catch (DeviceException e) {
                d = null;
              }
            }
            
            // With duplicate serials, the later index overwrites the earlier one.
            if (d != null)
                newDevices.put(SN, d);
            else if (device != null && SN != null && b.if_().try_((Card) device.getDeviceContext().getDevHandle()))
              {
                newDevices.put(SN, device);
              }
        }
        devices = new HashMap();
        devices.putAll(newDevices);
        // This can be below newDeviceCount: if 3 are enumerated and 1 fails, it stores 2, so the
        // next listing rebuilds again.
        deviceCount = devices.size();
        return deviceCount; 
    }
    
    public synchronized Device[] listConnectedDevices() {
        int newDeviceCount = Device.isNeedRefresh() ? driver.if_() : driver.enumDevices();
        // With an equal count, the cached map is returned unchanged.
        if (newDeviceCount != deviceCount) { 
          refreshDevices(newDeviceCount);
        }
        Device res[] = new Device[devices.size()];
        int i = 0;
        for (Iterator iter = devices.values().iterator(); iter.hasNext(); ) 
          {
            res[i++] = (Device) iter.next();
          }
        return res;
    }

    public void reset() {
    }

    public void cleanUp() {
        Iterator i = devices.values().iterator(); 
        while(i.hasNext()) {
            Device device = (Device)i.next();
            LoginContext ldc = device.getLoginContext();
            if (ldc.isSessionOpened())
                ldc.closeSession();
        }
        devices = new HashMap();
        // A zero count makes the next listing rebuild unless enumeration also returns 0.
        deviceCount = 0;
    }

    private static Boolean driverInstalled = null; 
    /**
     * Keyed by serial number.
     */
    private static HashMap devices = new HashMap();
    private static int deviceCount = 0; 
    private static a driver = a.a();
}
