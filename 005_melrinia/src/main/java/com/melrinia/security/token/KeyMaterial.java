/*
 * Holds the key object data the driver reads for a key pair, cut according to the device's
 * getMaxDevices value. The value 191 keeps the first 24 bytes, 257 keeps the first 33, and any
 * other value keeps the whole array. Example: 40 bytes read with value 257 give 33 bytes.
 */
package com.melrinia.security.token;

/** Key data read from the device, cut to the size of the device's curve. **/
public final class KeyMaterial 
{
    private final byte[] data;
    KeyMaterial(TokenKeyPair keyPair) throws TokenException
    {
        TokenSession session = keyPair.getSession();
        TokenDevice device = session.getDevice();
        int deviceCurveId = device.getMaxDevices();
        byte[] privateKey = device.getDriver().getObjectData(session.getKeyPairList(), keyPair.getKeyPairInfo().getKeyId()); 
        if (deviceCurveId == 191)
        {
            data = new byte[24];
            System.arraycopy(privateKey, 0, data, 0, 24);
        }
        else if (deviceCurveId == 257)
        {
            data = new byte[33];
            System.arraycopy(privateKey, 0, data, 0, 33);
        }
        else 
            data = privateKey;
    }	
    public final byte[] getData() { return data; }
}
