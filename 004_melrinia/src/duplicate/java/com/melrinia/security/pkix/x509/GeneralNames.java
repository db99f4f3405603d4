/*
 * Wraps a decoded SEQUENCE of GeneralName values and can decode one directly from encoded bytes.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.pkix.asn1.SequenceOfEncodable;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.ticker.support.TickerUtils;

public class GeneralNames extends SequenceOfEncodable {
    
    public static final ASN1Decoder decoder = new GeneralNamesDecoder();

    GeneralNames(ASN1Sequence seq) {
        super(seq, GeneralNames.class);
    }

    @Override
    public String toString() {
        return "GeneralNames [sequence=" + elements + "]";
    }

    /**
     * Uses the shared GeneralNamesDecoder through TickerUtils.decodeObject. A parse failure
     * surfaces as a PkixBaseException carrying the number 2, with the parse exception as its
     * cause.
     */
    public static GeneralNames fromBytes(byte[] bytes) throws PkixBaseException {
        try {
            return (GeneralNames) TickerUtils.decodeObject(decoder, bytes);
        } catch (ASN1ParseException e) {
            throw new PkixBaseException(2, e);
        }
    }
}
