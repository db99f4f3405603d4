package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
/**
 * Base for types encoded as a structure under the shared ASN1Sequence tag.
 */
public abstract class PrimitiveEncodable
	extends AbstractEncodable 
	implements ASN1Value 
{
	public static final ASN1Tag TAG = ASN1Sequence.TAG;
	
	protected PrimitiveEncodable(Class clazz) {
		super(clazz);
	}

	/**
	 * Final, so no subclass can report a tag other than TAG.
	 */
	@Override
	public final ASN1Tag getTag() {
		return TAG;
	}

}
