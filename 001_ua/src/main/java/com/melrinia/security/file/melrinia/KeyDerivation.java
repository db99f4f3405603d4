package com.melrinia.security.file.melrinia;

import com.melrinia.security.SignatureWrapper;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.HashFunction;
import com.melrinia.security.gost.RndGen;

/**
 * The Class KeyDerivation.
 */
final class KeyDerivation {

	    /** Hash initialisation value. */
    	private final static byte[] PAD_KEY = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 
	    						  90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
    	/**
    	 * Distinct 32-byte tags make the cipher key, IV and MAC key differ for the same salt and
    	 * password.
    	 */
    	private final static byte[] ENC_TAG = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
	    								  1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    	private final static byte[] MAC_TAG = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
	    								  2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    	private final static byte[] IV_TAG = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
	    							     3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    	
	    /** The key. */
    	byte[] key;
	    
    	/** The iv. */
    	byte[] iv;
	    
    	/** The mac. */
    	byte[] mac;
    	
	    /**
    	 * Instantiates a new key derivation.
    	 * 
    	 * @param salt the salt
    	 * @param password the password
    	 */
    	public KeyDerivation(byte[] salt, char[] password) {
	        // Each deriveKey call runs 1025 hash finalisations. The IV keeps only the first 8
	        // bytes of its output.
	        key = deriveKey(salt, password, ENC_TAG);
	        byte[] derivedIV = deriveKey(salt, password, IV_TAG);
	        iv = new byte[8];
	        System.arraycopy(derivedIV, 0, iv, 0, iv.length);
	        mac = deriveKey(salt, password, MAC_TAG);
	    }

	    /**
    	 * Instantiates a new key derivation.
    	 * 
    	 * @param keyMaterial the decrypted key material
    	 */
    	public KeyDerivation(byte[] keyMaterial) {
	        // Layout matches getEncoded: key at 0-31, IV at 32-39, MAC key at 40-71. keyMaterial
	        // shorter than 72 bytes throws IndexOutOfBoundsException.
	        key = new byte[32];
	        System.arraycopy(keyMaterial, 0, key, 0, key.length);
	        iv = new byte[8];
	        System.arraycopy(keyMaterial, 32, iv, 0, iv.length);
	        mac = new byte[32];
	        System.arraycopy(keyMaterial, 40, mac, 0, mac.length);
	    }

	    /**
    	 * Instantiates new random keys.
    	 * 
    	 * @param random the random generator
    	 */
    	public KeyDerivation(RndGen random) {
	        key = new byte[32];
	        random.nextBytes(key);
	        iv = new byte[8];
	        random.nextBytes(iv);
	        mac = new byte[32];
	        random.nextBytes(mac);
	    }

	    /**
    	 * Gets the key material in the layout read by {@link #KeyDerivation(byte[])}.
    	 * 
    	 * @return key, iv and mac (72 bytes)
    	 */
    	public byte[] getEncoded() {
	        byte[] encoded = new byte[72];
	        System.arraycopy(key, 0, encoded, 0, key.length);
	        System.arraycopy(iv, 0, encoded, 32, iv.length);
	        System.arraycopy(mac, 0, encoded, 40, mac.length);
	        return encoded;
	    }

    	/**
    	 * The getters return the internal arrays, so changes made by the caller alter this object.
    	 */
    	public byte[] getKey() {
	        return key;
	    }

    	public byte[] getIv() {
	        return iv;
	    }

    	public byte[] getMacKey() {
	        return mac;
	    }

	    /**
    	 * Derive key.
    	 * 
    	 * @param salt the salt
    	 * @param password the password
    	 * @param type the type
    	 * @return the byte[]
    	 */
    	private byte[] deriveKey(byte[] salt, char[] password, byte[] type) {
	        // Input order is password blocks, then salt blocks, then the tag, followed by 1024
	        // rehashes of the previous digest. Changing any step changes every derived key, and
	        // existing stores no longer open.
	        CryptoFactory gostCrypto = CryptoFactory.getInstance();
	        HashFunction digest = gostCrypto.createHashFunction(GostKey.getDefault());
	        digest.init(PAD_KEY);

	        byte[] passwordBlocks = repeatToBlockSize(SignatureWrapper.charsToBytes(password));
	        digest.update(passwordBlocks, 0, passwordBlocks.length);

	        byte[] saltBlocks = repeatToBlockSize(salt);
	        digest.update(saltBlocks, 0, saltBlocks.length);
	        digest.update(type, 0, type.length);

	        byte[] derived = digest.doFinal();

	        for (int i = 0; i < 1024; ++i) {
	            digest.update(derived, 0, derived.length);
	            derived = digest.doFinal();
	        }
	        return derived;
	    }

	    /**
    	 * Repeat to block size.
    	 * 
    	 * @param data the data
    	 * @return the byte[]
    	 */
    	private static byte[] repeatToBlockSize(byte[] data) {
	        // An empty input adds nothing to the hash.
	        if (data.length == 0)
	            return new byte[0];
	        // Rounds up to a multiple of 32 and fills it with copies of data, with the partial
	        // copy last. Example: 10 bytes give 32, made of three full copies and then the first 2
	        // bytes.
	        byte[] result = new byte[(data.length % 32 == 0 ? data.length / 32 : (data.length / 32 + 1)) * 32];
	        int leftoverLen = result.length % data.length;
	        int offset = result.length;

	        if (leftoverLen != 0) {
	            offset -= leftoverLen;
	            System.arraycopy(data, 0, result, offset, leftoverLen);
	        }

	        offset -= data.length;
	        for (; offset >= 0; offset -= data.length) {
	            System.arraycopy(data, 0, result, offset, data.length);
	        }
	        return result;
	    }

	}
