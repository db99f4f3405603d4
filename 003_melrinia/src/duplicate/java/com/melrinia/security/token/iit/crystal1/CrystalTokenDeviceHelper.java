/*
 * Tracks connected token devices, keeping Device objects in a static vector shared by all
 * instances. listConnectedDevices rebuilds that vector through the api field only when the
 * reported device count differs from its size, reusing Device objects whose handle is unchanged.
 * cleanUp closes each device's session and empties the vector.
 */
package com.melrinia.security.token.iit.crystal1;

import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceContext;
import com.melrinia.security.token.DeviceHelper;
import com.melrinia.security.token.SessionContext;

import java.util.Vector;

public class CrystalTokenDeviceHelper implements DeviceHelper {
	
	/**
	 * Null until the first isDriverInstalled call; the result is then kept for the life of the
	 * class.
	 */
	private static Boolean driverInstalled = null;
	private static Vector<Device> devices = new Vector<Device>();
	private static a api = a.a();
	
	public int getOrder() {
		return 5;
	}
	
	public String getName() {
		return api.getVendorName() + " - " + api.getProductName(null);
	}
	
	public synchronized boolean isDriverInstalled() {
		if (driverInstalled == null) {
			driverInstalled = a.a().canBeUsed();
		}
		return driverInstalled;
	}

	/**
	 * Matches by device handle value, not object identity; returns null when no cached device has
	 * that handle.
	 */
	private static Device findDevice(Vector<Device> devices,
			DeviceContext dc) {
		for (int i = 0; i < devices.size(); ++i) {
			Device dev = (Device)devices.get(i);
			if (dev.getDeviceContext().getDevHandle() == dc.getDevHandle()) {
				return dev;
			}
		}
		return null;
	}
	
	/**
	 * With cached handles 7 and 9 and devices now reported with handles 7, 9 and 12, two Device
	 * objects are reused and one is made. If a lookup throws, the devices gathered so far still
	 * replace the cache.
	 */
	private static synchronized int refreshDevices() {
		
		int rv = api.enumDevices();
		
		Vector<Device> v = new Vector<Device>();
		try {
			for (int i = 0; i < rv; ++i) {
				DeviceContext dc = api.getDeviceContext(i);
				Device dev = findDevice(devices, dc);
				if (dev != null) {
					v.add(dev);
				} else {
					v.add(new Device(api, dc));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		devices = v;
		
		return rv;
	}
	
	public synchronized Device[] listConnectedDevices() {
		// A change of devices that keeps the same count does not trigger a refresh.
		if (api.enumDevices() != devices.size()) {
			refreshDevices();
		}
		Device result[] = new Device[devices.size()];
		for (int i = 0; i < devices.size(); ++i) {
			result[i] = (Device)devices.elementAt(i);
		}
		return result;
	}
	
	public void reset() {
		// do nothing
	}

	/**
	 * Each exception of type c is swallowed so one failing device does not stop cleanup of the
	 * rest.
	 */
	public void cleanUp() {
		for (int i = 0; i < devices.size(); ++i) {
			Device dev = (Device)devices.elementAt(i);
			try {
				dev.getAPI().closeSession(
						new SessionContext(dev.getDeviceContext()));
			} catch (c e) {
				// do nothing
			}
			try {
				((a)dev.getAPI()).cleanUp(dev.getDeviceContext());
			} catch (c e) {
				// do nothing
			}
		}
		devices = new Vector<Device>();
	}

}
