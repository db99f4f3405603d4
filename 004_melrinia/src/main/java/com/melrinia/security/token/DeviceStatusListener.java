/*
 * Callback given a device and a boolean status, which DeviceScanner passes on as the connected
 * flag.
 */
package com.melrinia.security.token;

public interface DeviceStatusListener
{
	void deviceStatusChangedEvent(Device device, boolean status);
}
