package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.core.exception.DecodingException;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Algorithm identifier, made of an object identifier and optional parameters, encoded as a
 * sequence.
 */
public class AlgorithmIdentifier extends PrimitiveEncodable {

    private ObjectIdentifier oid;

    private Asn1Encodable parameters;

    public static final Asn1Codec TEMPLATE = new AlgorithmIdentifierDecoder();

    /**
     * The object identifier is required and is checked for null; the parameters may be set
     * afterwards or left empty.
     */
    public AlgorithmIdentifier(final ObjectIdentifier oid) {
        super(AlgorithmIdentifier.class);

        comment("oid = " + oid);

        CryptoUtils.checkNotNull(oid);
        this.oid = oid;
    }

    public final ObjectIdentifier getOid() {
        return oid;
    }

    public final String getOidString() {
        return oid.toString();
    }

    public final void setParameters(final Asn1Encodable params) {
        comment("parameters = " + params);
        parameters = params;
    }

    public final Asn1Encodable getParameters() {
        return this.parameters;
    }

    /**
     * Wraps any ASN.1 failure in a DecodingException with code 2, matching Certificate.decode.
     */
    public static AlgorithmIdentifier decode(final byte[] encoding)
            throws DecodingException {
        try {
            return (AlgorithmIdentifier) Asn1Util.decodeBytes(TEMPLATE, encoding);
        } catch (final Asn1Exception e) {
            throw new DecodingException(2, e);
        }
    }

    @Override
    public final void encodeTo(final Asn1Tag tag, final OutputStream out)
            throws IOException {
        // The object identifier must come first; the parameters are written only when present, so
        // leaving them null drops them from the output.
        final SecureEnvelope seq = new SecureEnvelope();
        seq.add(oid);
        seq.addOptional(parameters);

        seq.encodeTo(tag, out);
    }

    @Override
    public String toString() {
        return "AlgorithmIdentifier [oid=" + oid + ", parameters=" + parameters + ']';
    }
}
