/*
 * Declares how a token backend names, orders, lists and resets connected devices.
 */
package com.melrinia.security.token;

public interface TokenProvider
{
	String getName();

	int getOrder();

	TokenDevice[] listConnectedDevices() throws TokenException;

	void reset();


	public boolean isDriverInstalled();

	void cleanUp();

}
