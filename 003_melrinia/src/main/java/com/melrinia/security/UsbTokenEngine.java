package com.melrinia.security;

import com.melrinia.security.token.Device;

/**
 * Key store engine whose keys are held on a USB token: the registry's key store when the user
 * works with a token instead of a key file.
 */
public class UsbTokenEngine extends CryptoEngine {

    /**
     * The token is fixed at construction and returned as is by getToken.
     */
    private final Device token;

    public UsbTokenEngine(Device token) {
        this.token = token;
    }

    public Device getToken() {
        return token;
    }

    public String getType() {
        return "USB";
    }
}
