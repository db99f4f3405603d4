package com.melrinia.security.certificate;


import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.core.logging.LogFactory;
import com.melrinia.security.core.logging.LogSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Key identifier bytes held as a ASN1OctetString. The identifier is not null-checked here, so a null
 * only fails later in encodeTo.
 */
public class KeyIdentifier extends AbstractASN1Primitive {

	private final ASN1OctetString identifier;

	public KeyIdentifier(ASN1OctetString identifier) {
		log.debug("identifier = " + identifier);
		this.identifier = identifier;
	}

	public final ASN1OctetString getIdentifier() {
		return identifier;
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream output) throws IOException {
		// Encoding delegates to the ASN1OctetString under the caller's tag. This lets an implicit
		// context tag replace the OCTET STRING tag.
		identifier.encode(tag, output);
	}

	@Override
	public final ASN1Tag getTag() {
		return TAG;
	}

	@Override
	public String toString() {
		return "KeyIdentifier [identifier=" + identifier + "]";
	}

	/**
	 * getTag reports the same tag as a plain ASN1OctetString.
	 */
	private static ASN1Tag TAG = ASN1OctetString.TAG;

	private static final LogSink log = LogFactory.create(KeyIdentifier.class);

}
