/*
 * Reads a keypair's public key from the token once, in the constructor, and keeps it in a buffer
 * sized by the device's key length: 24 bytes for 191, 33 bytes for 257. Any other length throws.
 * getPublicKey2 returns clones, so callers cannot change the stored key.
 */
package com.melrinia.security.token;

public class PublicKeyHolder {
    private TokenKeypair keypair;
    private byte[] key191 = new byte[24];
    private byte[] key257 = new byte[33];
    private int keyLength;

    PublicKeyHolder(TokenKeypair keypair) throws DeviceException,
            IllegalArgumentException {
        this.keypair = keypair;

        LoginContext loginContext = keypair.getLoginContext();
        Device device = loginContext.getDevice();
        keyLength = loginContext.getDevice().getKeyLength();

        // The key id comes from the keypair's info, so the keypair must set that info before it
        // builds this holder.
        byte[] pub = device.getAPI().getPublicKey(
                loginContext.getSessionContext(),
                keypair.getKeypairInfo2().getKeyId());
        if (keyLength == 191)
            System.arraycopy(pub, 0, key191, 0, 24);
        else if (keyLength == 257)
            System.arraycopy(pub, 0, key257, 0, 33);
        else
            throw new IllegalArgumentException("unsupported key length");
    }

    public TokenKeypair getKeypair() {
        return keypair;
    }

    /**
     * Возвращает копию открытого ключа
     */
    public byte[] getPublicKey2() {
        if (keyLength == 191)
            return key191.clone();
        else if (keyLength == 257)
            return key257.clone();
        else
            throw new IllegalArgumentException("unsupported key length");
    }
}
