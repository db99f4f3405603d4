package com.melrinia.security.token;

/**
 * Context to store any information about the device, that is needed for DeviceAPI to support device
 */
public class DeviceContext {
    /**
     * An opaque handle interpreted only by the DeviceAPI implementation that created it. It may be
     * null.
     */
    private Object handle;
    
    /**
     * Creates empty DeviceContext with handle = null
     */
    public DeviceContext () {
        handle = null;
    }
    
    /**
     * Creates DeviceContext with specified handle
     *
     * @param handle Handle to device needed to communicate with
     */
    public DeviceContext (Object handle) {
        this.handle = handle;
    }
    
    /**
     * Gets handle of the device
     *
     * @return handle of the device
     */
    public Object getDevHandle () {
        return handle;
    }

}
