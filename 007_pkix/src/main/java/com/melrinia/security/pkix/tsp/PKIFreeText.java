/*
 * Keeps a sequence of UTF8 strings that the public API does not let become empty: the public
 * constructor starts it with one string, and both removal methods refuse to drop the last one. The
 * template decodes a sequence of UTF8 strings and wraps it through the package-private
 * constructor.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1UTF8String;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;

public class PKIFreeText extends AbstractGenericASN1Sequence<ASN1UTF8String> {

    /**
     * Wraps an already decoded sequence as given; the template uses it.
     */
    PKIFreeText(final ASN1Sequence seq) {
        super(seq, PKIFreeText.class);
    }

    public PKIFreeText(final ASN1UTF8String str) {
        super(PKIFreeText.class);

        PKIXUtils.verifyNotNull(str);

        sequence.addElement(str);
    }

    @Override
    public void removeElementAt(int index) {
        // The size test runs before removal: with one element every index throws, while with two,
        // either can be removed and one remains.
        if (sequence.size() == 1) {
            throw new IllegalStateException("Must contain at least 1 element");
        }
        sequence.removeElementAt(index);
    }

    @Override
    public void removeAllElements() {
        // Always throws, since clearing would leave no elements.
        throw new IllegalStateException("Must contain at least 1 element");
    }

    private static final class Template extends AbstractGenericTemplate {

        public Template() {
            super(ASN1UTF8String.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag aTag, InputStream aStrm)
                throws IOException, 
                InvalidBERException {

            ASN1Sequence seq = (ASN1Sequence) seqt.decode(aTag, aStrm); // Contains ASN1UTF8String elements.

            return new PKIFreeText(seq);
        }
    }

    public static final ASN1Template TEMPLATE = new Template();

    @Override
    public String toString() {
        return "PKIFreeText [sequence=" + sequence + "]";
    }
}
