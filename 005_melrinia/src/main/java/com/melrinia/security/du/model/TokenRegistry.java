/*
 * Singleton registry of token devices keyed by the hashCode of the underlying device. At class
 * initialization it scans the class path and registers itself with TokenDeviceMonitor. load lists
 * current devices once and starts polling every 1000 ms; monitor events then add wrappers or
 * remove them, notifying listeners. unload stops polling, reports every known device as removed
 * and clears the map.
 */
package com.melrinia.security.du.model;

import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.DeviceStateListener;
import com.melrinia.security.token.TokenDeviceMonitor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class TokenRegistry implements DeviceStateListener {
	private static TokenRegistry instance = new TokenRegistry();
	private final Vector listeners = new Vector();
	private final Hashtable devices = new Hashtable();
	private boolean loaded = false;

	public TokenRegistry() {
		DeviceManager.scanClassPath();
		TokenDeviceMonitor monitor = TokenDeviceMonitor.getInstance();

		monitor.setListener(this);
	}

	public static TokenRegistry getInstance() {
		return instance;
	}

	public final Vector getDevices() {
		// Returns a copy, so callers can iterate while events change the map.
		return new Vector(this.devices.values());
	}

	public final void addListener(TokenListener l) {
		if (l != null)
			listeners.add(l);
	}

	@Override
	public final void onDeviceStateChanged(com.melrinia.security.token.TokenDevice device, boolean added) {
		if (added) {
			TokenDevice d = new TokenDevice(device);
			devices.put(Integer.valueOf(device.hashCode()), d);
			for (TokenListener listener : (Vector<TokenListener>) listeners)
				listener.onDeviceAdded(d);
		} else {
			int code = device.hashCode();
			// A removal for a device that was never added finds no wrapper, and listeners receive
			// null.
			TokenDevice d = (TokenDevice) devices.get(Integer.valueOf(code));
			devices.remove(Integer.valueOf(code));
			for (TokenListener listener : (Vector<TokenListener>) listeners)
				listener.onDeviceRemoved(d);
		}
	}

	public final void reload() {
		// Sessions are logged out while devices are still known, since unload clears the map; the
		// listener is then set again before polling restarts.
		logoutAll();
		unload();
		TokenDeviceMonitor monitor = TokenDeviceMonitor.getInstance();
		monitor.setListener(this);
		load();
	}

	public final void load() {
		if(!loaded)
		{
			com.melrinia.security.token.TokenDevice[] deviceList = DeviceManager.listDevices();
			for (com.melrinia.security.token.TokenDevice device : deviceList) {
				TokenDevice d = new TokenDevice(device);
				// Devices found by this initial listing go into the map without listener
				// notification, unlike those added by monitor events.
				devices.put(Integer.valueOf(device.hashCode()), d);
			}
			TokenDeviceMonitor.getInstance().startPolling(1000L);
		}
		loaded = true;
	}

	public final void unload() {
		if(loaded)
		{
			TokenDeviceMonitor.getInstance().stopPolling();

			Vector<TokenDevice> deviceList = new Vector<TokenDevice>(this.devices.values());
			for (TokenDevice tokenDevice : deviceList) {
				for (TokenListener listener : (Vector<TokenListener>) listeners)
					listener.onDeviceRemoved(tokenDevice);
			}
			devices.clear();
		}
		loaded = false;
	}

	public final void logoutAll() {
		for (Iterator iterator = new Vector(this.devices.values())
				.iterator(); iterator.hasNext();) {
			TokenDevice d = (TokenDevice) iterator.next();
			if (d.isInitialized()) {
				d.logout();
			}
		}
	}
}
