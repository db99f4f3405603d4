/*
 * Random source whose SecurePRNG is seeded once, at construction, with 40 bytes from
 * RandomSourceUnix; every later nextBytes call is served by that PRNG.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.RandomSource;

import com.melrinia.security.core.RandomSourceUnix;
import com.melrinia.security.core.SecurePRNG;

final class SecureRandomSource implements RandomSource {
    private static int SEED_LENGTH = 40;
    private final SecurePRNG prng;

    public SecureRandomSource() {
        byte[] seed = new byte[SEED_LENGTH];

        RandomSourceUnix rnd = new RandomSourceUnix();
        rnd.nextBytes(seed);

        this.prng = new SecurePRNG(seed);
    }

    @Override
    public final void nextBytes(byte[] result) {
        this.prng.nextBytes(result);
    }
}
