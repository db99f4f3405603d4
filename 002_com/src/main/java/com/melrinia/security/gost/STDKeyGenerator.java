/*
 * Generates GOST R 34.10 key pairs (non-EC parameters) through the core generator, which shares
 * this object's SecurePRNG, so seeds given to init before generate feed the keys. generate clears
 * cached wrappers, and getPrivate/getPublic lazily wrap the engine's current pair and return the
 * same object until the next generate. getPublic with a private key derives a public key without
 * touching the generator.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410KeyPairGenerator;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.core.SecurePRNG;

class STDKeyGenerator extends KeyGen {
	private GOST3410KeyPairGenerator engine;
	/**
	 * Handed to the engine in the constructor; this shared instance is how init's seed reaches key
	 * generation.
	 */
	private SecurePRNG prng = new SecurePRNG();
	private PrivateKey privateKey;
	private PublicKey publicKey;

	public STDKeyGenerator(GOST3410Params params) {
		engine = new GOST3410KeyPairGenerator(params, prng);
	}

	public void init(byte[] seed) {
		prng.updateSeed(seed);
	}

    public void generate() {
        engine.generate();
        // Drops the wrappers of the previous pair so the getters rebuild them from the new one.
        this.privateKey = null;
        this.publicKey = null;
    }

    public PrivateKey getPrivate() {
        if (privateKey == null) {
            privateKey = new GOST3410PrivateKeyWrapper(engine.getPrivate());
        }
        return privateKey;
    }

    public PublicKey getPublic() {
        if (publicKey == null) {
            publicKey = new GOST3410PublicKeyWrapper(engine.getPublic());
        }
        return publicKey;
    }

	/**
	 * Возвращает открытую ключ посредством указанного секретного ключа
	 *
	 * @param key
	 *            секретный ключ
	 * @return открытый ключ
	 */
	public PublicKey getPublic(PrivateKey key) {
		// Only GOST3410PrivateKeyWrapper is accepted; EC wrappers and null fail instanceof and
		// throw IllegalArgumentException.
		if (!(key instanceof GOST3410PrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410PrivateKeyWrapper: " + key);
		}
		return getPublic(((GOST3410PrivateKeyWrapper) key).getKey());
	}

    /**
     * Static derivation independent of generator state; each call returns a new, uncached wrapper.
     */
    public PublicKey getPublic(GOST3410PrivateKey key) {
		return new GOST3410PublicKeyWrapper(GOST3410KeyPairGenerator.getPublicByPrivate(key));
	}
}
