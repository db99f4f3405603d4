package com.melrinia.security.pkix.x509.ext;

/**
 * KeyUsage bits (RFC 5280, 4.2.1.3) mapped to their bit positions in the KeyUsage BIT STRING.
 */
public enum UsageBits 
{
	/**
	 * The index is also the position in the boolean array that Certificate.getKeyUsage returns.
	 */
	DIGITAL_SIGNATURE ( 0 ),
	NON_REPUDIATION ( 1 ),
	KEY_ENCIPHERMENT ( 2 ),
	DATA_ENCIPHERMENT ( 3 ),
	KEY_AGREEMENT ( 4 ),
	KEY_CERT_SIGN ( 5 ),
	CRL_SIGN ( 6 ),
	ENCIPHER_ONLY ( 7 ),
	DECIPHER_ONLY ( 8 );

	private int index;

	UsageBits( int index )
	{
		this.index = index;
	}

	public final int getIndex()
	{
		return index;
	}
}
