/*
 * Callbacks TokenRegistry invokes when a token device appears or disappears.
 */
package com.melrinia.security.du.model;

public abstract interface TokenListener {
	public abstract void onDeviceAdded(TokenDevice device);

	public abstract void onDeviceRemoved(TokenDevice device);
}
