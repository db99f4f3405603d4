/*
 * Holds an X.509-style algorithm identifier, a required object identifier plus an optional
 * parameters value, and turns it to and from DER bytes. The instance encodes itself as a SEQUENCE
 * of the OID followed by the parameters. Decoding goes through the shared TEMPLATE, which rebuilds
 * an instance by calling the constructor and then setParameters.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.core.exception.DecodingException;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class AlgorithmIdentifier extends PrimitiveEncodable {

    private ASN1ObjectIdentifier oid;

    /**
     * Null means no parameters; encode then writes a SEQUENCE with only the OID.
     */
    private ASN1Value parameters;

    /**
     * Shared decoder used by decode here and as a field template by other decoders, such as the
     * certificate decoder.
     */
    public static final ASN1Template TEMPLATE = new AlgorithmIdentifierDecoder();

    public AlgorithmIdentifier(final ASN1ObjectIdentifier oid) {
        super(AlgorithmIdentifier.class);

        debug("oid = " + oid);

        // A null OID is rejected here, so getOid and getOidString can dereference it without
        // checks.
        CryptoUtils.checkNotNull(oid);
        this.oid = oid;
    }

    public final ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public final String getOidString() {
        return oid.toString();
    }

    public final void setParameters(final ASN1Value params) {
        debug("parameters = " + params);
        parameters = params;
    }

    public final ASN1Value getParameters() {
        return this.parameters;
    }

    /**
     * Parses a complete encoding with TEMPLATE; a BER parse failure is rethrown as a
     * DecodingException that wraps the original cause.
     */
    public static AlgorithmIdentifier decode(final byte[] encoding)
            throws DecodingException {
        try {
            return (AlgorithmIdentifier) Asn1Util.decodeBytes(TEMPLATE, encoding);
        } catch (final InvalidBERException e) {
            throw new DecodingException(2, e);
        }
    }

    @Override
    public final void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        // The order OID then parameters must match AlgorithmIdentifierDecoder, which reads element
        // 0 as the OID and element 1 as the parameters.
        final ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(oid);
        seq.addOptionalElement(parameters);

        seq.encode(tag, out);
    }

    @Override
    public String toString() {
        return "AlgorithmIdentifier [oid=" + oid + ", parameters=" + parameters + ']';
    }
}
