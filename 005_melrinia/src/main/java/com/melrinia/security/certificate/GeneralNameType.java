package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1IA5String;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.Asn1TaggedObject;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn12.AbstractDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks the GeneralName choice by context tag number 0 to 8.
 */
final class GeneralNameType extends AbstractDecoder {

	public GeneralNameType() {
		checker.put(Asn1Tag.of(0), OtherName.TEMPLATE);
		checker.put(Asn1Tag.of(1), Asn1IA5String.TEMPLATE);
		checker.put(Asn1Tag.of(2), Asn1IA5String.TEMPLATE);
		checker.put(Asn1Tag.of(3), Asn1Any.TEMPLATE);
		// Tag 4 is registered as an explicit wrapper around X500Name. The other tags decode their
		// value implicitly.
		checker.add(Asn1TaggedObject.of(Asn1Tag.of(4), X500Name.TEMPLATE));
		checker.put(Asn1Tag.of(5), Asn1Any.TEMPLATE);
		checker.put(Asn1Tag.of(6), Asn1IA5String.TEMPLATE);
		checker.put(Asn1Tag.of(7), DataBlock.TEMPLATE);
		checker.put(Asn1Tag.of(8), ObjectIdentifier.TEMPLATE);
	}

	@Override
	public final Asn1Encodable decode(InputStream input) throws Asn1Exception, IOException {
		Asn1Tagged tagged = (Asn1Tagged) checker.decode(input);
		GeneralNameTag type = GeneralNameTag.fromTag(tagged.getTag());
		// For directoryName the explicit wrapper is stripped, so GeneralName holds the X500Name
		// itself. writeTo adds the wrapper back when encoding.
		Asn1Encodable name = (type == GeneralNameTag.DIRECTORY_NAME)
				? ((Asn1TaggedObject) tagged.getValue()).getValue()
				: tagged.getValue();
		return new GeneralName(type, name);
	}

}
