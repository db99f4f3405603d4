/*
 * Adds signing of a byte array to the verification operations of VerifyAdapter.
 */
package com.melrinia.security.pkix.crypto;

import com.melrinia.security.pkix.exception.CryptoException;

public interface SignatureAdapter extends VerifyAdapter {

    byte[] sign(byte[] data) throws CryptoException;
}
