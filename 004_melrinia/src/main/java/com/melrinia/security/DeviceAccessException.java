package com.melrinia.security;

/**
 * Logging in to a key device failed; the message is the device error's.
 */
public class DeviceAccessException extends RuntimeException {

    public DeviceAccessException(Throwable cause) {
        // cause must not be null, because its message is read here.
        super(cause.getMessage(), cause);
    }
}
