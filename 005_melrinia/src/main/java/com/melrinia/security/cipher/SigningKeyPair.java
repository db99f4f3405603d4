/*
 * Generates a private scalar x below q from the supplied generator, together with the matching
 * public value y = a^x mod p, for one parameter set. The getters throw until generate has run, and
 * each generate call replaces both keys. derivePublicKey can also be used on its own to rebuild y
 * from an existing private key.
 */
package com.melrinia.security.cipher;

public final class SigningKeyPair {

    private PrngGenerator random;
    private PrivateKeyParams privateKey = null;
    private PublicKeyParams publicKey = null;
    private DomainParameters params;

    public SigningKeyPair(DomainParameters params, PrngGenerator random) {
        this.random = random;
        this.params = params;
    }

    public final void generate() {
        int[] order = params.getOrderValues();
        BigIntCore core = new BigIntCore(32);
        int[] scalar = new int[32];
        // x is drawn below q and stored through the package constructor, so no further range check
        // runs on it.
        core.randomBelowPrng(random, order, scalar);
        privateKey = new PrivateKeyParams(params, scalar);
        publicKey = derivePublicKey(privateKey);
    }

    public final PrivateKeyParams getPrivateKey() {
        if (privateKey == null)
            throw new IllegalStateException("key pair were not generated");
        return privateKey;
    }

    public final PublicKeyParams getPublicKey() {
        if (publicKey == null)
            throw new IllegalStateException("key pair were not generated");
        return publicKey;
    }

    // y = a^x mod p
    public static PublicKeyParams derivePublicKey(PrivateKeyParams key) {
        int[] secret = key.getSecretValues();
        DomainParameters domain = key.getParameters();
        MontgomeryField field = new MontgomeryField(domain.getModulusValues());
        int[] generator = domain.getGeneratorValues();
        int[] publicValues = new int[32];
        // Uses the parameter set's generator table when precompute or loadPrecomputed has set one;
        // the key's secret array is read in place.
        field.multiExp(generator, secret, domain.getPrecomputed(), null, null, null, publicValues);
        return new PublicKeyParams(domain, publicValues);
    }
}
