package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/**
 * ESSCertIDv2s type is a container for ESSCertIDv2 items.<br>
 * ASN.1 Type: <code>
 * ESSCertIDv2s ::= SEQUENCE OF ESSCertIDv2
 * </code>
 */
public class ESSCertIDv2s extends AbstractGenericASN1Sequence<ESSCertIDv2> {

    /** ESSCertIDv2s definition. */
    public static final ASN1Template TEMPLATE = new ESSCertIDv2sTemplate();

    /**
     * Constructs a new empty ESSCertIDv2s object.
     */
    public ESSCertIDv2s() {
        // Starts empty; an empty SEQUENCE OF is still encoded as a valid, zero-length container.
        super(ESSCertIDv2s.class);
    }

    /**
     * Constructs a new ESSCertIDv2s object using ESSCertIDv2 array as
     * initializer.
     * @param essCertIDv2s initial value
     */
    public ESSCertIDv2s(final ESSCertIDv2[] essCertIDv2s) {
        super(ESSCertIDv2s.class);
        // Elements keep array order; a null array throws NullPointerException and null entries are
        // added as they are.
        for (ESSCertIDv2 essCertIDv2: essCertIDv2s) {
            this.sequence.addElement(essCertIDv2);
        }
    }

    /**
     * Constructs a new initialized ESSCertIDv2s object.
     * @param decode decoded {@code com.melrinia.security.asn1.ASN1Sequence}
     *              that represents all items.
     */
    ESSCertIDv2s(final ASN1Sequence decode) {
        super(decode, ESSCertIDv2s.class);
    }

    /**
     * Returns a new array on every call, so resizing it leaves the sequence unchanged; the
     * elements themselves are shared.
     */
    public ESSCertIDv2[] toArray() {
        ESSCertIDv2[] rv = new ESSCertIDv2[this.sequence.size()];
        for (int i = 0; i < sequence.size(); i++) {
            rv[i] = (ESSCertIDv2)sequence.elementAt(i);
        }
        return rv;
    }

    /**
     * Overrides {@link Object#toString()}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ESSCertIDv2s");
        sb.append(" [");
        sb.append("sequence=").append(this.sequence);
        sb.append("]");
        return sb.toString();
    }

    private static final class ESSCertIDv2sTemplate
                            extends AbstractGenericTemplate {
        public ESSCertIDv2sTemplate() {
            // Each element of the sequence is decoded with the ESSCertIDv2 template.
            super(ESSCertIDv2.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                                throws IOException, InvalidBERException {
            return new ESSCertIDv2s((ASN1Sequence) this.seqt.decode(tag, in));
        }
    }
}
