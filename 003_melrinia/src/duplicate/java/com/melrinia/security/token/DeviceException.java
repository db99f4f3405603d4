package com.melrinia.security.token;

/** 
 * Exception that hold information about specific error that occurs with device
 */
public class DeviceException extends RuntimeException {
    private static final long serialVersionUID = 8195072778849957934L;
    
    private int code;
    /**
     * The value -1 marks "not set" for both deviceCode and extraCode. getSuffix relies on this to
     * decide which suffix to produce.
     */
    private int deviceCode = -1;
    private String vendorName = "";
    private String productName = "";
    private int extraCode = -1;
    
    /** Message key of the error title */
    public final static int APP_ERROR_TITLE = 100;
    /** PIN code is too short */
    public final static int APP_ERROR_TOO_SHORT_PIN = 0;
    /** PUK code is too short */
    public final static int APP_ERROR_TOO_SHORT_PUK = 1;
    /** PIN code for the device is invalid */
    public final static int APP_ERROR_INVALID_PIN = 2;
    /** PUK code for the device is invalid */
    public final static int APP_ERROR_INVALID_PUK = 3;
    /** Device name is too long */
    public final static int APP_ERROR_TOO_LONG_DEVICE_NAME = 4;
    /** Device name is too short */
    public final static int APP_ERROR_TOO_SHORT_DEVICE_NAME = 5;
    /** Key name is too long */
    public final static int APP_ERROR_TOO_LONG_KEY_NAME = 6;
    /** Key name is too short */
    public final static int APP_ERROR_TOO_SHORT_KEY_NAME = 7;
    /** Device is blocked (PIN code blocked) */
    public final static int APP_ERROR_DEVICE_BLOCKED = 8;
    /** Device is completely blocked (PUK code blocked). */
    public final static int APP_ERROR_DEVICE_COMPLETELY_BLOCKED = 9;
    /** Device is not connected */
    public final static int APP_ERROR_DEVICE_NOT_CONNECTED = 10;
    /** No keys are stored on device */
    public final static int APP_ERROR_NO_KEYS_STORED = 11;
    /** Name specified for a private key is not different from that of another key already stored on device */
    public final static int APP_ERROR_SAME_KEY_NAMES = 12;
    /** Too many keys generated on device */
    public final static int APP_ERROR_TOO_MANY_KEYS_GENERATED = 13;
    
    /** API-specific exception */
    public final static int VENDOR_ERROR = 101;

    /**
     * Creates new Device Exception with specified code
     *
     * @param code Code of the exception
     */
    public DeviceException (int code) {
        // Only the code is set here. The other fields keep their defaults: -1 for the numeric
        // fields and empty strings for the names.
        this.code = code;
    }

    /**
     * Creates new Device Exception with specified code and extraCode
     *
     * @param code Code of the exception (see {@link #getCode() getCode()}
     * @param extraCode additional information about exception
     */
    public DeviceException (int code, int extraCode) {
        this.code = code;
        this.extraCode = extraCode;
    }
    
    /**
     * Creates new Device Exception with specified code, deviceCode, vendorName
     * and productName
     *
     * @param code Code of the exception
     * @param deviceCode Code of the exception on the device side
     * @param vendorName Name of the API Token implementation vendor
     * @param productName Name of the device that caused the exception
     */
    public DeviceException (int code, int deviceCode, String vendorName, String productName) {
        this.code = code;
        this.deviceCode = deviceCode;
        this.vendorName = vendorName;
        this.productName = productName;
    }
    
    /**
     * Copy constructor for DeviceException
     * @param other other DeviceException
     */
    public DeviceException(DeviceException other) {
        code = other.code;
        extraCode = other.extraCode;
        deviceCode = other.deviceCode;
        vendorName = other.vendorName;
        productName = other.productName;
    }
    
    /**
     * Gets the code of the exception
     *
     * @return Code of the exception
     */
    public int getCode () {
        return code;
    }

    /**
     * Gets the deviceCode of the exception.
     *
     * @return deviceCode if it was specified, otherwise -1
     */
    public int getDeviceCode () {
        return deviceCode;
    }
    
    /**
     * Gets the name of the API Token implementation vendor.
     *
     * @return vendorName if it was specified, otherwise ""
     */
    public String getVendorName () {
        return vendorName;
    }

    /**
     * Gets the name of the device for which exception was thrown.
     *
     * @return productName if it was specified, otherwise ""
     */
    public String getProductName () {
        return productName;
    }
    
    /**
     * Determines whether exception occured caused by blocked PIN.
     * </p>
     *
     * @return true if getCode is APP_ERROR_DEVICE_BLOCKED
     */
    public boolean isBlockedPIN () {
        return (code == APP_ERROR_DEVICE_BLOCKED);
    }

    /**
     * Determines whether exception occured caused by blocked PUK.
     * </p>
     *
     * @return true if getCode is APP_ERROR_DEVICE_COMPLETELY_BLOCKED
     */
    public boolean isBlockedPUK () {
        return (code == APP_ERROR_DEVICE_COMPLETELY_BLOCKED);
    }

    /**
     * Gets the suffix for the exception message
     *
     * @return suffix for the exception message
     */
    public String getSuffix () {
        // Precedence: a set extraCode wins, producing for example " 6" for MIN_PIN_LEN 6.
        // Otherwise VENDOR_ERROR adds the vendor, device and device code. Any other case gives an
        // empty suffix.
        String suffix = "";
        if (extraCode != -1)
            suffix = " " + extraCode;
        else if (code == VENDOR_ERROR)
            suffix = " Vendor: " + vendorName + ". Device: " + productName + ". Code: " + deviceCode + ".";
        return suffix;
    }
}
