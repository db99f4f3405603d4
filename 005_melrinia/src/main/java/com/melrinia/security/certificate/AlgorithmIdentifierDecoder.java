/*
 * Reads an AlgorithmIdentifier from a SEQUENCE with a required OID and an optional value of any
 * type. The inherited decodeFields fills a sequence in the order the constructor registers its
 * field templates. decode then picks those fields out by index.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

final class AlgorithmIdentifierDecoder extends AbstractTypedParser {
    public AlgorithmIdentifierDecoder() {
        // Index 0 is the OID and index 1 the optional parameters; decode relies on this order.
        decoders.addElement(ASN1ObjectIdentifier.TEMPLATE);
        decoders.addOptionalElement(ASN1Any.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
            throws IOException, InvalidBERException {
        final ASN1Sequence record = decodeFields(tag, in);

        final ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) record.elementAt(0);
        // Parameters are declared optional, so this may be empty when the input has none, and
        // setParameters then stores that as is.
        final ASN1Value params = record.elementAt(1);

        final AlgorithmIdentifier alg = new AlgorithmIdentifier(oid);
        alg.setParameters(params);

        return alg;
    }
}
