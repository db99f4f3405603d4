package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;

/**
 * Base for types encoded as a structure under the shared SecureEnvelope tag.
 */
public abstract class PrimitiveEncodable
	extends AbstractEncodable 
	implements Asn1Encodable 
{
	public static final Asn1Tag TAG = SecureEnvelope.TAG;
	
	protected PrimitiveEncodable(Class clazz) {
		super(clazz);
	}

	/**
	 * Final, so no subclass can report a tag other than TAG.
	 */
	@Override
	public final Asn1Tag getTag() {
		return TAG;
	}

}
