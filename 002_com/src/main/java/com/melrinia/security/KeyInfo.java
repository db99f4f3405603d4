package com.melrinia.security;

/**
 * Description of a key in a key store: its id, the system (bank) it is registered in, its
 * alias, crypto type and the serial of the hardware device holding it.
 */
public class KeyInfo {
    public String key_id;
    public int system_id;
    public String system_name;
    public String key_alias;
    public String crypto_type;
    public byte[] hwDeviceSerial;

    /**
     * Shallow copy: the copy shares the hwDeviceSerial array, so changing its bytes shows in both
     * objects.
     */
    public KeyInfo copy() {
        KeyInfo ki = new KeyInfo();
        ki.key_id = key_id;
        ki.system_id = system_id;
        ki.system_name = system_name;
        ki.key_alias = key_alias;
        ki.crypto_type = crypto_type;
        ki.hwDeviceSerial = hwDeviceSerial;
        return ki;
    }
}
