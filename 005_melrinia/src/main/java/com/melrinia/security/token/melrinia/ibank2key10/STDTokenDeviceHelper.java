/*
 * Exposes connected iBank2Key tokens to the token framework as TokenDevice objects keyed by label.
 * listConnectedDevices decides when to rebuild the set. loadDevices walks the driver's card list
 * and keeps an existing TokenDevice when it still answers and refers to the same card. cleanUp
 * logs out open sessions and empties the cache. All state is static, so every instance shares the
 * same map and count.
 */
package com.melrinia.security.token.melrinia.ibank2key10;

import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.TokenDevice;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenProvider;
import com.melrinia.security.token.TokenHandle;
import com.melrinia.security.token.TokenSession;

import java.util.HashMap;
import java.util.Iterator;

import javax.smartcardio.Card;

public class STDTokenDeviceHelper implements TokenProvider {

	/**
	 * Caches the PC/SC availability check, which is computed on the first call.
	 */
	private static Boolean driverInstalled = null;
	private static HashMap devices = new HashMap();
	private static int deviceCount = 0;
	private static Ibank2KeyDevice device =
			Ibank2KeyDevice.getInstance();

	public STDTokenDeviceHelper() {}

	@Override
	public int getOrder() {
		return 15;
	}

	@Override
	public String getName() {
		return device.getVendorName()
			+ " - " + device.getProductName((TokenHandle) null);
	}

	@Override
	public synchronized boolean isDriverInstalled() {
		if (driverInstalled == null) {
			Ibank2KeyDevice.getInstance();
			driverInstalled = Boolean.valueOf(Ibank2KeyDevice.isDriverAvailable());
		}
		return driverInstalled.booleanValue();
	}

	/**
	 * Devices whose creation or label read throws are skipped silently. Because the map is keyed
	 * by label, a later card with the same label replaces an earlier one.
	 */
	private static int loadDevices(int count) throws TokenException {
		TokenDevice dev;
		String label;
		TokenDevice old;

		HashMap map = new HashMap();
		for (int i = 0; i < count; ++i) {

			dev = null;
			label = null;
			old = null;

			try {
				dev = new TokenDevice(device,
						device.getDevice(i));
				label = dev.getLabel();
				old = (TokenDevice) devices.get(label);
			}
			catch (Throwable t) {}
			if (old != null) {
				try {
					old.getLabel();
				}
				catch (IllegalStateException e) {
					old = null;
				}
				catch (TokenException e) {
					old = null;
				}
			}
			// Reusing the old TokenDevice keeps its session across rescans.
			if (old != null
					&& device.isSameDevice(i,
							old.getHandle())) {
				map.put(label, old);
			}
			else if (dev != null && label != null
					&& CardOperations.get()
					.isValid((Card) dev.getHandle().getHandle())) {
				map.put(label, dev);
			}
		}
		devices = new HashMap();
		devices.putAll(map);

		deviceCount = devices.size();
		return deviceCount;
	}

	@Override
	public synchronized TokenDevice[]
			listConnectedDevices() throws TokenException {
		int i;
		int count;

		// The driver refreshes its cards when the manager requests a rescan. Otherwise the devices
		// are reloaded only when the card count differs from the last load.
		if ((count = DeviceManager.needsRescan()
					? device.refreshCards() : device.getCardCount())
				!= deviceCount
				|| DeviceManager.needsRescan()) {
			loadDevices(count);
		}

		TokenDevice result[] =
				new TokenDevice[devices.size()];
		i = 0;
		for (Iterator iter = devices.values().iterator();
				iter.hasNext();) {
			result[i] = (TokenDevice) iter.next();
			i++;
		}
		return result;
	}

	@Override
	public void reset() {}

	public void cleanUp() {
		TokenDevice dev;
		TokenSession sess;
		for (Iterator iter = devices.values().iterator();
				iter.hasNext();) {
			dev = (TokenDevice) iter.next();
			sess = dev.getSession();
			// Sessions that are logged in are logged out before the map is replaced.
			if (sess.isLoggedIn()) {
				sess.logout();
			}
		}
		devices = new HashMap();
		deviceCount = 0;
	}
}
