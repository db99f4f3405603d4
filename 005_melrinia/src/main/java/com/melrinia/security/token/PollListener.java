/*
 * Relays each tick of a PollThread to its owning DeviceMonitor through checkDevice.
 */
package com.melrinia.security.token;

import java.util.EventListener;

public class PollListener implements EventListener
{
    final DeviceMonitor owner;
    public void notifyOwner()
    {
        owner.checkDevice();
    }

    PollListener(DeviceMonitor owner)
    {
        super();
        this.owner = owner;
    }
}
