package com.melrinia.security.pkix.x509;

/**
 * CRL reason codes mapped to bit positions in ReasonFlags.
 */
public enum ReasonBits 
{
	UNSPECIFIED ( 0 ),
	KEY_COMPROMISE ( 1 ),
	CA_COMPROMISE ( 2 ),
	AFFILIATION_CHANGED ( 3 ),
	SUPERSEDED ( 4 ),
	CESSATION_OF_OPERATION ( 5 ),
	CERTIFICATE_HOLD ( 6 ),
	AA_COMPROMISE ( 8 ),
	REMOVE_FROM_CRL( 8 ),
	PRIVILEGE_WITHDRAWN ( 7 );

	private int index;

	ReasonBits( int index )
	{
		this.index = index;
	}

	public final int getIndex()
	{
		return index;
	}

	/**
	 * Looks up a reason by its bit index; returns null for negative values and for any
	 * index with no constant.
	 */
	public static ReasonBits valueOf( int index )
	{
		ReasonBits[] bits = ReasonBits.values();
		for( int i = 0; i < bits.length; i++ )
		{
			if( bits[ i ].getIndex() == index )
			{
				return bits[ i ];
			}
		}
		return null;
	}
}
