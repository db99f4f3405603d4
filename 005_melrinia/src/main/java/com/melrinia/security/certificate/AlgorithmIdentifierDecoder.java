package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * The parameters are registered as optional, so an identifier without parameters still decodes and
 * element 1 is then empty.
 */
final class AlgorithmIdentifierDecoder extends AbstractTypedParser {
    public AlgorithmIdentifierDecoder() {
        decoders.addDecoder(ObjectIdentifier.DECODER);
        decoders.addOptionalDecoder(Asn1Any.DECODER);
    }

    @Override
    public final Asn1Encodable decodeImplicit(final Asn1Tag tag, final InputStream in)
            throws IOException, Asn1Exception {
        final SecureEnvelope record = decodeFields(tag, in);

        final ObjectIdentifier oid = (ObjectIdentifier) record.getElement(0);
        // Kept as a generic encodable because the parameter type depends on the algorithm.
        final Asn1Encodable params = record.getElement(1);

        final AlgorithmIdentifier alg = new AlgorithmIdentifier(oid);
        alg.setParameters(params);

        return alg;
    }
}
