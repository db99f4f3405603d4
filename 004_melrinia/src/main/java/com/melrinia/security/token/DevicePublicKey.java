/*
 * Reads the public key of a device private key from the token once, at construction, and returns
 * it from getQc. For device key lengths 191 and 257, only the first 24 or 33 bytes are kept; any
 * other length keeps the array exactly as the device returned it.
 */
package com.melrinia.security.token;

public class DevicePublicKey {

    private final byte[] publicKeyBytes;
    private final DevicePrivateKey privateKey;

    DevicePublicKey(DevicePrivateKey privateKey) {
        this.privateKey = privateKey;

        LoginContext loginContext = privateKey.getLoginContext();
        Device device = loginContext.getDevice();
        int keyLength = loginContext.getDevice().getKeyLength();

        byte[] publicKey = device.getAPI().getPublicKey(
                loginContext.getSessionContext(), privateKey.getKeypairInfo().getKeyId());

        // A device array shorter than the kept length makes arraycopy throw
        // IndexOutOfBoundsException.
        if (keyLength == 191) {
            publicKeyBytes = new byte[24];
            System.arraycopy(publicKey, 0, publicKeyBytes, 0, 24);
        } else if (keyLength == 257) {
            publicKeyBytes = new byte[33];
            System.arraycopy(publicKey, 0, publicKeyBytes, 0, 33);
        } else {
            publicKeyBytes = publicKey;
        }
    }

    public DevicePrivateKey getPrivateKey() {
        return privateKey;
    }
    
    public byte[] getQc() {
        return publicKeyBytes;
    }
}
