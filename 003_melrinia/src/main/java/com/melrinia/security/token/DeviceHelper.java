package com.melrinia.security.token;

/**
 * This interface is generic helper for all devices to be found. This helpers can be used to directly support recognized devices.
 */
public interface DeviceHelper {
    /** Helpers are sorted with this property and process order will respect it
     * @return integer value
     */
    public int getOrder();
    
    /** Get name of the device which this helper class support
     * @return Name of the device supported by this helper
     */
    public String getName ();
    
    /** Determines if all driver features required by this class are installed
     *
     * @return true if all features needed for proper device operation are installed, otherwise false
     */
    public boolean isDriverInstalled();
    
    /** Get list of connected devices currently visible to this helper
     * (list of connected devices is recognized each time that it is called)
     * @return array of Devices connected to system
     */
    public Device[] listConnectedDevices();

    /**
     * Reset all connections
     */
    void reset();

    /** Signals that application has finished working with security devices */
    void cleanUp();
}
