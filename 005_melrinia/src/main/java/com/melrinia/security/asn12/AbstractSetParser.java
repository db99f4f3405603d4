/*
 * Base for parsers of SET-tagged values. It accepts only AbstractSet.TAG and sends untagged
 * decoding to the subclass's tagged decode with that tag, while the factory wraps the given
 * element parser in a SET OF template that subclasses can use.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractSetParser implements ASN1Template {

	protected final ASN1Set.OF_Template factory;

	protected AbstractSetParser(ASN1Template parser) {
		this.factory = new ASN1Set.OF_Template(parser);
	}

	@Override
	public final boolean tagMatch(ASN1Tag tag) {
		return AbstractSet.TAG.equals(tag);
	}

	@Override
	public final ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(AbstractSet.TAG, in);
	}

	@Override
	public abstract ASN1Value decode(ASN1Tag tag, InputStream in)
			throws InvalidBERException, IOException;
	
}
