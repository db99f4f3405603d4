/*
 * Builds DSA key pairs over one set of domain parameters, either generated for a requested modulus
 * strength or supplied by the caller. generate draws a private value x with 1 < x < q-1 from the
 * SecureRandom through BigInt, then computes y = g^x mod p using the parameters' precomputed data.
 * getPublic and getPrivate throw IllegalStateException until generate has run; each call to
 * generate replaces both keys.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

public class DSAKeyPairGenerator {
	private SecureRandom 	 random;
	private DSAPublicKey 	 publicKey 	= null;
	private DSAPrivateKey 	 privateKey = null;
	private	DSAParams		 params 	= null;


	public DSAKeyPairGenerator(int strength, SecureRandom rand) {
		// Strength is the modulus bit length, from 512 to 3072 in steps of 64; 1024 passes and
		// 1000 fails.
		if (strength < 512 || strength > 3072 || strength % 64 != 0) {
			throw new IllegalArgumentException("strength must be from 512 - 3072 and a multiple of 64");
		}

		this.random = rand;
		params = new DSAParametersGenerator(strength, random).generateParameters();
	}


	public DSAKeyPairGenerator(DSAParams params, SecureRandom random) {
		this.random = random;
		this.params = params;
	}


	public void generate() {
		int wordCount = params.getWordCount();

		int[] x = new int[wordCount];
		int[] size = new int[wordCount];
		BigInt bigInt = new BigInt(wordCount);

		// q - 1 is the exclusive upper bound for x.
		bigInt.subtract(params.getSubprime(), bigInt.getOne(), size);
		bigInt.getRandomNumber(random, size, x);

		privateKey = new DSAPrivateKey(params, x);
		publicKey = getPublicByPrivate(privateKey);
	}


	public DSAPublicKey getPublic() {
		if (publicKey != null) {
			return publicKey;
		} else {
			throw new IllegalStateException("key pair were not generated");
		}
	}


	public DSAPrivateKey getPrivate() {
		if (publicKey != null) {
			return privateKey;
		} else {
			throw new IllegalStateException("key pair were not generated");
		}
	}


	public static DSAPublicKey getPublicByPrivate(DSAPrivateKey privateKey) {
		DSAParams params = privateKey.getParams();

		GFp primeField = new GFp(params.getPrime());
		int[] y = new int[params.getWordCount()];

		primeField.modPow(params.getGenerator(), privateKey.getInternalX(), params.getPrecomp(), null, null, null, y);

		return new DSAPublicKey(params, y);
	}
}
