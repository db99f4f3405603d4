package com.melrinia.security.token;

import com.melrinia.security.SecurityErrorCode;

/**
 * The DeviceException handles problems associated with the device token 
 * and returns codes and messages.
 */
public class DeviceException extends SecurityErrorCode {

    /** version UID for serializable. */
    private static final long serialVersionUID = 8195072778849957934L;

    /**
     * -1 means not set; only the four-argument and copy constructors fill it in.
     */
    private int deviceCode = -1;

    private String vendorName = "";

    private String productName = "";

    /* Contains the count of remained attempts for login to the device:  */
    private int remainedAttempts = -1;

    /**
     * Attempts stay at -1, so getSuffix adds only device details, and only for code 213.
     */
    public DeviceException(int eventCode) {
        super(eventCode);
    }

    public DeviceException(int eventCode, int attempts) {
        super(eventCode);
        this.remainedAttempts = attempts;
    }

    public DeviceException(int eventCode, int devCode, String vendor, 
            String product) {
        super(eventCode);
        this.deviceCode = devCode;
        this.vendorName = vendor;
        this.productName = product;
    }

    /**
     * Copies every field, so the copy keeps the same code, attempts and device details.
     */
    public DeviceException(DeviceException e) {
        super(e.getCode());
        this.remainedAttempts = e.remainedAttempts;
        this.deviceCode = e.deviceCode;
        this.vendorName = e.vendorName;
        this.productName = e.productName;
    }

    /**
     * Gets device code.
     * @return device code.
     */
    public int getDeviceCode() {
        return deviceCode;
    }

    /**
     * Gets device vendor name.
     * @return device vendor name.
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * Gets device product name.
     * @return device product name.
     */
    public String getProductName() {
        return productName;
    }

    public boolean isBlockedPIN() {
        // Only code 208 means a blocked PIN here, and 209 a blocked PUK.
        if (this.getCode() == 208) {
            return true;
        }
        return false;
    }

    public boolean isBlockedPUK() {
        if (this.getCode() == 209) {
            return true;
        }
        return false;
    }

    /**
     * Gets exception suffix: the remained attempts counter if set,
     * otherwise the device details for the device error code.
     * 
     * @return suffix text.
     */
    public String getSuffix() {
        String suffix = "";
        // The attempts count takes priority, so a code 213 exception with attempts set shows only
        // the count, e.g. " 2".
        if (remainedAttempts != -1) {
            suffix = " " + remainedAttempts;
        } else if (this.getCode() == 213) {
            suffix = " Vendor: " + vendorName + ". Device: " + productName 
                    + ". Code: " + deviceCode + ".";
        }
        return suffix;
    }

    public String getMessage() {
        return super.getMessage() + getSuffix();
    }

}
