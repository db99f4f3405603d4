package com.melrinia.security.token;

/**
 * The DeviceContext class holds reference to device handler, 
 * that identifies the device binding in the target system.<br>
 * It can be got from the {@link com.melrinia.security.token.DeviceAPI#getDeviceContext(int)} method implementation.
 * 
 * @see com.melrinia.security.token.Device#getDeviceContext()
 */
public class DeviceContext {
    
    /**
     * May be null when the no-argument constructor is used, so callers of getDevHandle must allow
     * for that.
     */
    private final Object devHandle;
    
    /**
     * Creates new <code>DeviceContext</code> with empty handle.
     */
    public DeviceContext() {
        devHandle = null;
    }

    /**
     * Creates new <code>DeviceContext</code> with specified device handle.
     * 
     * @param deviceHandle
     *     the specified device handle.
     */
    public DeviceContext(Object deviceHandle) {
        // The handle is stored as given and never replaced; its meaning depends on the DeviceAPI
        // implementation.
        this.devHandle = deviceHandle;
    }
    
    /**
     * Returns the device handle, that identifies the device binding in the target system.
     * 
     * @return the device handle.
     */
    public Object getDevHandle() {
        return devHandle;
    }

}
