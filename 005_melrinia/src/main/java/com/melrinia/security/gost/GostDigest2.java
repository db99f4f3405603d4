package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
/**
* Message digest processor.
*/

public abstract class GostDigest2 {

// fields 
protected SBox state;


/**
* Sets the key material of the digest.
* @param key the key bytes.
*/
public abstract void setKey(byte[] key);

/**
* Update the digest with the byte array passed in.
* @param data the data to add to the digest.
*/
public final void update(final byte[] data) {
  // Whole-array form of processBytes; a null array throws before processBytes is reached.
  processBytes(data, 0, data.length);
}

/**
* Update the digest with the byte array, or a portion of it,
* passed in.
* @param data the array with the data to add to the digest.
* @param offset the offset into the array where the data starts.
* @param len the amount of data to process.
*/
public abstract void processBytes(final byte[] data, int offset, int len);

/**
* Completes the digest computation and returns the hash value.
*/
public abstract byte[] doFinal();
}
