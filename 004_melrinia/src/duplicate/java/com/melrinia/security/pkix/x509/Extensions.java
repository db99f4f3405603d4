/*
 * Holds a decoded SEQUENCE of Extension objects and looks entries up by object identifier, either
 * raw or decoded into a typed extension; it can also decode every entry at once. Instances are
 * built only inside this package, by ExtensionsDecoder.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.pkix.asn1.SequenceOfEncodable;
import com.melrinia.security.pkix.errors.PkixCauseException;
import com.melrinia.security.pkix.x509.extensions.DecodedExtension;

import java.util.ArrayList;
import java.util.List;

public class Extensions extends SequenceOfEncodable {

    public static final ASN1Decoder decoder = new ExtensionsDecoder();

    Extensions(ASN1Sequence seq) {
        super(seq, Extensions.class);
    }

    /**
     * Scans linearly in sequence order. With duplicate identifiers the first one is returned, and
     * null means no element matched.
     */
    public final Extension getExtension(ASN1ObjectIdentifier oid) {
        for (int i = 0; i < elements.size(); i++) {
            Extension extension = (Extension) getElement(i);
            if (extension.getExtnId().equals(oid))
                return extension;
        }
        return null;
    }

    /**
     * Returns null both when the identifier is absent and when decoding fails, so the failure
     * shows only in the error log.
     */
    public final DecodedExtension getDecodedExtension(ASN1ObjectIdentifier oid)
    {
        Extension extension = getExtension(oid);
        if (extension == null)
            return null;
        try {
            return extension.decodeValue();
        }
        catch (Exception e) {
            error("DECODE_EXT_ERROR = " + oid, e);
            return null;
        }
    }

    /**
     * Decodes in sequence order and stops at the first PkixCauseException. Unknown identifiers
     * yield UnsupportedExtension entries instead of failing.
     */
    public final List decodeAll() throws PkixCauseException {
        List decodedList = new ArrayList();
        for (int i = 0; i < elements.size(); i++)
            decodedList.add(((Extension) getElement(i)).decodeValue());
        return decodedList;
    }

    @Override
    public String toString() {
        return "Extensions [sequence=" + elements + "]";
    }
}
