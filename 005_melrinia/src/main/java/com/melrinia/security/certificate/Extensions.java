/*
 * Wraps a decoded SEQUENCE of CertExtension elements and offers lookup by OID and bulk conversion
 * to typed extension objects.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.core.exceptions.WrappedException;
import com.melrinia.security.asn12.AbstractSequence;

import java.util.ArrayList;
import java.util.List;

public class Extensions extends AbstractSequence {

	Extensions(ASN1Sequence envelope) {
		super(envelope, Extensions.class);
	}

	public final CertExtension getExtension(ASN1ObjectIdentifier oid) {
		debug("oid = " + oid);
		for (int i = 0; i < elements.size(); ++i) {
			CertExtension ext = (CertExtension) getElement(i);
			// This is a linear scan that returns the first element with an equal OID. If OIDs
			// repeat, later entries are never reached, and null means no element matched.
			if (ext.getExtnId().equals(oid))
				return ext;
		}
		return null;
	}

	public final List getAllExtensions() throws WrappedException {
		List extensions = new ArrayList();
		for (int i = 0; i < elements.size(); ++i) {
			CertExtension ext = (CertExtension) getElement(i);
			// Elements are converted through CertExtension.getExtension in sequence order. The
			// first WrappedException ends the loop, so no partial list is returned.
			extensions.add(ext.getExtension());
		}
		return extensions;
	}

	@Override
	public String toString() {
		return "Extensions [sequence=" + elements + "]";
	}

	public static final ASN1Template TEMPLATE = new ExtensionsType();

}
