package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for types whose content is written under their own tag instead of the tag a caller asks
 * for.
 */
public abstract class ExplicitlyTagged
	extends AbstractEncodable 
	implements Asn1Encodable 
{
	protected Asn1Encodable wrapped;

	protected ExplicitlyTagged(Class clazz, Asn1Encodable wrapped) {
		super(clazz);
		this.wrapped = wrapped;
	}

	public final Asn1Encodable getWrapped() {
		return wrapped;
	}

	/**
	 * Writes {@code wrapped} under this object's own tag,
	 * the given {@code tag} is ignored
	 */
	@Override
	public void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		wrapped.writeWithTag(getTag(), out);
	}

}
