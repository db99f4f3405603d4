package com.melrinia.security.token;

/**
 * Callback for changes of a device's presence.
 */
public interface DeviceStateListener
{
    /**
     * Called with isPresent true when the device appears and false when it goes away.
     */
    public void onDeviceStateChanged( TokenDevice device, boolean isPresent );
}
