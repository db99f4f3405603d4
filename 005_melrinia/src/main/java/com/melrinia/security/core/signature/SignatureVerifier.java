/*
 * Checks a signature against the given data bytes, returning a boolean; it may throw
 * StructureException.
 */
package com.melrinia.security.core.signature;

import com.melrinia.security.core.exceptions.StructureException;

public interface SignatureVerifier {
	
    boolean verify(byte[] data, byte[] signature) throws StructureException;

}
