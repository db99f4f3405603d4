/*
 * Keeps a class-wide registry of connected USB tokens for the shared SecureToken318Provider:
 * TokenDevice objects are keyed by serial, and devices whose serial could not be read wait in a
 * pending list. listConnectedDevices calls refreshDevices, which rebuilds the registry only when
 * the provider's token count differs from the number of known devices. When the count is
 * unchanged, refreshDevices instead tries to name the pending devices by label. The driver probe
 * runs once and its result is cached. cleanUp releases the registered tokens and clears both
 * collections and the DeviceHandle cache.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.TokenDevice;
import com.melrinia.security.token.TokenHandle;
import com.melrinia.security.token.TokenProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Реализация TokenProvider для USB-токенов "Автор"
 */
public class AuthorTokenDeviceHelper implements TokenProvider {

  /**
   * Null means the driver has not been probed yet; the first isDriverInstalled call fixes it to
   * true or false for the rest of the class's life.
   */
  private static Boolean driverInstalled = null;

  /**
   * The sizes of this map and of pendingDevices are added together and compared with the token
   * count to decide whether a rebuild is needed.
   */
  private static HashMap devicesById = new HashMap();
  private static Vector pendingDevices = new Vector();
  private static SecureToken318Provider deviceLib = SecureToken318Provider.getInstance();

  public AuthorTokenDeviceHelper() {
  }

  @Override
  public int getOrder() {
    return 35;
  }

  @Override
  public String getName() {
    return deviceLib.getVendorName() + " - " + deviceLib.getProductName((TokenHandle) null);
  }

  @Override
  public synchronized boolean isDriverInstalled() {
    if (driverInstalled == null) {
      try {
        SecureToken318Provider provider;
        provider = SecureToken318Provider.getInstance();
        driverInstalled = provider.isAvailable2();
      }
      catch (Throwable th) {
        th.printStackTrace();
        // Any Throwable, errors included, is recorded as false, so a failing probe is not retried.
        driverInstalled = false;
      }
    }

    return driverInstalled.booleanValue();
  }

  private synchronized int refreshDevices() {
    boolean needScan = DeviceManager.needsRescan();

    int count;

    // The provider rescans only when DeviceManager asks; otherwise its current count is used.
    count = needScan ? deviceLib.scanTokens() : deviceLib.getTokenCount();

    // For example, with 2 named and 1 pending device, a count of 3 retries the pending ones, while
    // a count of 4 rebuilds everything.
    if ((count != devicesById.size() + pendingDevices.size())) {
      HashMap newDevicesById = new HashMap();
      Vector newPendingDevices = new Vector();

      for (int i = 0; i < count; i++) {
        TokenDevice dev = null;
        String devName = null;
        TokenDevice tmpdev = null;
        try {
          dev = new TokenDevice(deviceLib, deviceLib.openToken(i));

          devName = deviceLib.getSerialNumber(deviceLib.openToken(i));

          if (devName != null) {
            tmpdev = (TokenDevice) devicesById.get(devName);
          }
        }
        catch (Throwable t) {
          t.printStackTrace();
        }

        // A serial that is already known keeps its existing TokenDevice, so callers holding it see
        // the same object; the freshly built dev is dropped.
        if (tmpdev != null) {
          newDevicesById.put(devName, tmpdev);
        }
        else {
          if (devName != null) {
            newDevicesById.put(devName, dev);
          }
          else {
            newPendingDevices.add(dev);
          }
        }

      }

      // Serials that were not seen in this scan are left out of the new map.
      devicesById = new HashMap();
      devicesById.putAll(newDevicesById);
      pendingDevices = newPendingDevices;

    }
    else { /* Количество не изменилось, пробуем получить имена ожидающих устройств... */
      Vector stillPending = new Vector();
      for (int j = 0; j < pendingDevices.size(); j++) {
        TokenDevice dev = (TokenDevice) pendingDevices.get(j);

        String devName = null;

        try {
          devName = dev.getLabel();
        }
        catch (Throwable t) {
          t.printStackTrace();
        }

        if (devName == null) {
          stillPending.add(dev);
        }
        else {
          // A pending device that now has a label moves into the map, so the combined size stays
          // equal to count.
          devicesById.put(devName, dev);
        }

      }
      pendingDevices = stillPending;
    }

    return count;
  }

  @Override
  public synchronized TokenDevice[] listConnectedDevices() {
    refreshDevices();

    // Only named devices are returned, in HashMap iteration order, which is unspecified.
    TokenDevice[] tdev = new TokenDevice[devicesById.size()];
    int count = 0;
    Iterator iter = devicesById.values().iterator();

    while (iter.hasNext()) {
      tdev[count++] = (TokenDevice) iter.next();
    }

    return tdev;

  }

  @Override
  public synchronized void reset() {
    // Only the TokenRecord cache is cleared; the device registry is left as it is.
    TokenRecord.clearCache();

  }

  public synchronized void cleanUp() {
    Iterator iter = devicesById.values().iterator();

    while (iter.hasNext()) {
      TokenDevice dev = (TokenDevice) iter.next();

      deviceLib.removeToken(dev.getHandle());
    }

    devicesById = new HashMap();
    pendingDevices = new Vector();

    DeviceHandle.clearCache();
  }
}
