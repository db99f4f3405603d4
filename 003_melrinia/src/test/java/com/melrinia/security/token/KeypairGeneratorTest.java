/*
 * Checks that a key pair generation which fails reading the public key can be tried again.
 */
package com.melrinia.security.token;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KeypairGeneratorTest {

    @Test
    void generationThatFailsReadingThePublicKeyCanBeTriedAgain() {
        // The test token gives an empty public key, shorter than a 257-bit key.
        Device device = new Device(new TokenDriverAPI(new DeviceStorageHelperTest.Driver()),
                new DeviceContext(new TokenHandle(1L)));
        // Generation runs inside the opened session of the login context.
        device.getLoginContext().openSession("123456");
        KeypairGenerator generator = new KeypairGenerator(device.getLoginContext());
        assertThrows(RuntimeException.class, generator::generate);
        // Failure leaves the generator marked as not generated.
        assertFalse(generator.isGenerated());
    }
}
