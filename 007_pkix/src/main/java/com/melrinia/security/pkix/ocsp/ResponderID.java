/*
 * Identifies an OCSP responder either by its Name or by a hash of its key, modelled as a CHOICE
 * whose alternatives use explicit tags [1] and [2]. Each constructor sets one field and each
 * setter clears the other, so the public API keeps exactly one of name and keyHash non-null.
 * encode, getTag and toString all branch on which field is set. The template decodes the choice
 * and calls the matching constructor.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.log.PKIXLogger;
import com.melrinia.security.pkix.log.PKIXLoggerFactory;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResponderID extends AbstractASN1Primitive {
	private Name name;
	private ASN1OctetString keyHash;

	public ResponderID(Name name) {
		logger.debug("name = " + name);
		PKIXUtils.verifyNotNull(name);
		this.name = name;
	}

	public ResponderID(ASN1OctetString keyH) {
		logger.debug("keyHash = " + keyH);
		PKIXUtils.verifyNotNull(keyH);
		keyHash = keyH;
	}

	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		logger.debug("name = " + name);
		PKIXUtils.verifyNotNull(name);
		this.name = name;
		// Clearing the key hash keeps the single-alternative rule, so encode picks the [1] form.
		keyHash = null;
	}

	public ASN1OctetString getKeyHash() {
		return keyHash;
	}

	public void setKeyHash(ASN1OctetString keyHash) {
		logger.debug("keyHash = " + keyHash);
		PKIXUtils.verifyNotNull(keyHash);
		this.keyHash = keyHash;
		// Clearing the name switches encode and getTag to the [2] form.
		name = null;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		// The alternative is picked from whichever field is set; each is wrapped in its explicit
		// tag.
		if (name != null && keyHash == null) {
			new ASN1Explicit(ASN1Tag.get(1), name).encode(os);
		} else if (keyHash != null && name == null) {
			new ASN1Explicit(ASN1Tag.get(2), keyHash).encode(os);
		}
	}

	/**
	 * The implicit tag is ignored, so the value is always written with its own explicit [1] or [2]
	 * tag.
	 */
	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException {
		this.encode(os);
	}

	@Override
	public ASN1Tag getTag() {
		// Reports [1] only for the name form; every other state reports [2].
		return name != null && keyHash == null ? ASN1Tag.get(1) : ASN1Tag
				.get(2);
	}

	@Override
	public String toString() {
		// When name is null, the key hash bytes are printed.
		return name == null ? "ResponderID [keyHash="
				+ PKIXUtils.arrayToString(keyHash.toByteArray()) + "]"
				: "ResponderID [name=" + name + "]";
	}

	private static final class ResponderIDTemplate implements ASN1Template {
		private final ASN1Choice.Template choiceTemplate = new ASN1Choice.Template();

		public ResponderIDTemplate() {
			choiceTemplate.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(1),
					Name.TEMPLATE));
			choiceTemplate.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(2),
					ASN1OctetString.TEMPLATE));
		}

		@Override
		public final boolean tagMatch(ASN1Tag tag) {
			return choiceTemplate.tagMatch(tag);
		}

		@Override
		public final ASN1Value decode(InputStream is) throws IOException,
				InvalidBERException {
			ASN1Choice c = (ASN1Choice) choiceTemplate.decode(is);
			// Tag [1] means the name alternative. Anything else the choice template accepted is
			// the [2] key hash.
			if (c.getTag().equals(ASN1Tag.get(1))) {
				Name name = (Name) ((ASN1Explicit) c.getValue()).getContent();
				return new ResponderID(name);
			}
			ASN1OctetString keyHash = (ASN1OctetString) ((ASN1Explicit) c
					.getValue()).getContent();
			return new ResponderID(keyHash);
		}

		/**
		 * As with encode, the passed tag is ignored and decoding goes through the choice template.
		 */
		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws IOException, InvalidBERException {
			return decode(is);
		}
	}

	private static final PKIXLogger logger = PKIXLoggerFactory.getLogger(ResponderID.class);

	public static final ASN1Template TEMPLATE = new ResponderIDTemplate();
}
