/*
 * Single eagerly created monitor that takes each poll's token list from
 * DeviceManager.listDevices().
 */
package com.melrinia.security.token;

public final class TokenDeviceMonitor extends DeviceMonitor
{
	private static TokenDeviceMonitor instance = new TokenDeviceMonitor();

	TokenDeviceMonitor() {}

	public static TokenDeviceMonitor getInstance() { return instance; }

	protected final TokenDevice[] listDevices()
	{
		return DeviceManager.listDevices();
	}
}
