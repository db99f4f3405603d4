/*
 * Wraps a SEQUENCE OF GeneralName. The public constructor starts the list with one name, and the
 * removal overrides refuse to drop the last one. GeneralNamesTemplate decodes each element with
 * GeneralName.TEMPLATE and wraps the result through the package-private constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/**
 * Коллекция средств представления и сообщения идентифицирующих данных
 */
public class GeneralNames extends AbstractGenericASN1Sequence<GeneralName> {

	/**
	 * Used by the template for a sequence that is already decoded; its size is not checked here.
	 */
	GeneralNames(ASN1Sequence sequence) {
		super(sequence, GeneralNames.class);
	}

	public GeneralNames(GeneralName initial) {
		super(GeneralNames.class);
		debug("initial = " + initial);
		addElement(initial);
	}

	@Override
	public void removeElementAt(int i) {
		debug("INDEX = " + i);
		// With one element left, every index is refused, even an out-of-range one, so at least one
		// name remains.
		if (sequence.size() == 1)
			throw new IllegalStateException("Must contain at least 1 element");
		super.removeElementAt(i);
	}

	@Override
	public void removeAllElements() {
		// Always throws, since clearing would leave the empty sequence that GeneralNames does not
		// allow.
		throw new IllegalStateException("Must contain at least 1 element");
	}

	@Override
	public String toString() {
		return "GeneralNames [sequence=" + sequence + "]";
	}

	public static GeneralNames getInstance(byte[] encoded) throws PKIXException {
		try {
			return (GeneralNames) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException ex) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
		}
	}



	private static final class GeneralNamesTemplate
			extends AbstractGenericTemplate {

		public GeneralNamesTemplate() {
			super(GeneralName.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream stream)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = (ASN1Sequence) seqt.decode(tag, stream);
			return new GeneralNames(seq);
		}

	}



	public static final ASN1Template TEMPLATE = new GeneralNamesTemplate();

}
