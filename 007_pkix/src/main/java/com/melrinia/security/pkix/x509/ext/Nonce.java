package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

import java.util.Arrays;

/**
 * Represents 'Nonce' OCSP request and response extension. 
 * 
 */
public class Nonce extends BaseExtension {

	private final byte[] data;
	
	/**
	 * Nonce extension OID.
	 */	
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2");


	/**
	 * Constructs the new extension.
	 * @param value nonce data.
	 */
	public Nonce(byte[] value) {
		super(Nonce.class);
		
		debug("VALUE = " + PKIXUtils.arrayToString(value));
		
		// Copies the array so later changes to the caller's array do not alter the nonce.
		data = PKIXUtils.copy(value);
	}

	
	/**
	 * Constructs the extension from the content of an existing {@link Extension}.
	 * @param ext Nonce extension.
	 */
	public Nonce(Extension ext) {
		super(ext, Nonce.class, OID);
		// The raw extension content becomes the nonce with no ASN.1 decoding. getExtension writes
		// it back the same way.
		data = ext.getContent();
	}

	/**
	 * Returns a copy of the nonce data.
	 * @return nonce data array.
	 */
	public byte[] getData() {
		// Returns a copy so callers cannot change the stored nonce.
		return PKIXUtils.copy(data);
	}


	/* (non-Javadoc)
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	@Override
	public Extension getExtension(boolean critical) {
		return buildExtension(OID, critical, data);
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(data);
		return result;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Nonce other = (Nonce) obj;
		// Compares by array content, not identity, in line with hashCode.
		if (!Arrays.equals(data, other.data))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Nonce [data=" + Arrays.toString(data) + "]";
	}

}
