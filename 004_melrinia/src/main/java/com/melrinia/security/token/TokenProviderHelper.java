package com.melrinia.security.token;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The DeviceHelper of a {@link TokenProvider}: lists its tokens as Devices over
 * {@link TokenDriverAPI}. A token listed again keeps its Device object, as the device
 * scanners compare devices by reference.
 */
public class TokenProviderHelper implements DeviceHelper {

    private final TokenProvider provider;
    /**
     * Keyed by identity, so a token matches only the same object, whatever its equals says. The
     * map is replaced on each listing, so tokens no longer connected drop out.
     */
    private Map<TokenDevice, Device> devices = new IdentityHashMap<TokenDevice, Device>();

    public TokenProviderHelper(TokenProvider provider) {
        this.provider = provider;
    }

    public int getOrder() {
        return provider.getOrder();
    }

    public String getName() {
        return provider.getName();
    }

    public boolean isDriverInstalled() {
        return provider.isDriverInstalled();
    }

    /**
     * Synchronized because a listing reads and then replaces the device map; two listings at once
     * could each drop the other's Devices.
     */
    public synchronized Device[] listConnectedDevices() {
        TokenDevice[] tokens = provider.listConnectedDevices();
        Map<TokenDevice, Device> listed = new IdentityHashMap<TokenDevice, Device>();
        Device[] result = new Device[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            // A token returned again reuses its Device; only a new token gets a new driver API and
            // context.
            Device device = devices.get(tokens[i]);
            if (device == null) {
                device = new Device(new TokenDriverAPI(tokens[i].getDriver()),
                        new DeviceContext(tokens[i].getHandle()));
            }
            listed.put(tokens[i], device);
            result[i] = device;
        }
        devices = listed;
        return result;
    }

    public void reset() {
        provider.reset();
    }

    public void cleanUp() {
        provider.cleanUp();
    }
}
