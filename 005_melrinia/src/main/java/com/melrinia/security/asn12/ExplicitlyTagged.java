package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for types whose content is written under their own tag instead of the tag a caller asks
 * for.
 */
public abstract class ExplicitlyTagged
	extends AbstractEncodable 
	implements ASN1Value 
{
	protected ASN1Value wrapped;

	protected ExplicitlyTagged(Class clazz, ASN1Value wrapped) {
		super(clazz);
		this.wrapped = wrapped;
	}

	public final ASN1Value getWrapped() {
		return wrapped;
	}

	/**
	 * Writes {@code wrapped} under this object's own tag,
	 * the given {@code tag} is ignored
	 */
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		wrapped.encode(getTag(), out);
	}

}
