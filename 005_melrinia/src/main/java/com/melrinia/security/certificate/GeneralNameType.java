/*
 * Decodes a GeneralName by matching the input against the nine tagged alternatives registered in
 * the constructor, then wraps the match in a GeneralName with its choice type.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn12.AbstractDecoder;

import java.io.IOException;
import java.io.InputStream;

final class GeneralNameType extends AbstractDecoder {

	public GeneralNameType() {
		// Each addTaggedAlternative decodes the inner type with the context tag in place of its
		// own tag. Tags 1, 2 and 6 carry IA5String text, while tags 3 and 5 are kept as undecoded
		// ASN1Any.
		checker.addTaggedAlternative(ASN1Tag.get(0), OtherName.TEMPLATE);
		checker.addTaggedAlternative(ASN1Tag.get(1), ASN1IA5String.TEMPLATE);
		checker.addTaggedAlternative(ASN1Tag.get(2), ASN1IA5String.TEMPLATE);
		checker.addTaggedAlternative(ASN1Tag.get(3), ASN1Any.TEMPLATE);
		// Only tag 4 is registered as an explicit wrapper around an X500Name, so its value arrives
		// as an ASN1Explicit that decode has to unwrap.
		checker.addAlternative(ASN1Explicit.getTemplate(ASN1Tag.get(4), X500Name.TEMPLATE));
		checker.addTaggedAlternative(ASN1Tag.get(5), ASN1Any.TEMPLATE);
		checker.addTaggedAlternative(ASN1Tag.get(6), ASN1IA5String.TEMPLATE);
		checker.addTaggedAlternative(ASN1Tag.get(7), ASN1OctetString.TEMPLATE);
		checker.addTaggedAlternative(ASN1Tag.get(8), ASN1ObjectIdentifier.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(InputStream input) throws InvalidBERException, IOException {
		Asn1Tagged tagged = (Asn1Tagged) checker.decode(input);
		GeneralNameTag type = GeneralNameTag.fromTag(tagged.getTag());
		// For the directory name, the ASN1Explicit layer is removed so that GeneralName holds the
		// X500Name itself; GeneralName.encode adds that layer back.
		ASN1Value name = (type == GeneralNameTag.DIRECTORY_NAME)
				? ((ASN1Explicit) tagged.getValue()).getContent()
				: tagged.getValue();
		return new GeneralName(type, name);
	}

}
