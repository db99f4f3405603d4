/*
 * Holds failure flags as a BitSet indexed by PKIFailureKey bit numbers and encodes them as an
 * ASN.1 BIT STRING under the universal BIT STRING tag; the template decodes a bit string back into
 * a BitSet.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.asn1.InvalidBERException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

public class PKIFailureInfo extends AbstractASN1Primitive {

    public static final ASN1Tag TAG = ASN1BitString.TAG;

    private final BitSet bits;

    public PKIFailureInfo(final PKIFailureKey... fkey) {
        // 25 is only an initial size; BitSet grows on demand, so keys at bits 25 and 26 can still
        // be set.
        bits = new BitSet(25);

        for (PKIFailureKey k : fkey) {
            bits.set(k.getBitNum());
        }
    }

    /**
     * Keeps the given BitSet itself, so later setBit calls change that same set.
     */
    PKIFailureInfo(final BitSet aBitSet) {
        bits = aBitSet;
    }

    public void setBit(final PKIFailureKey fKey, boolean aFlag) {
        bits.set(fKey.getBitNum(), aFlag);
    }

    public boolean getBit(final PKIFailureKey fKey) {
        return bits.get(fKey.getBitNum());
    }

    @Override
    public void encode(final ASN1Tag expectedTag, final OutputStream aOs) throws IOException {
        // bits.length() is the index of the highest set bit plus one, so the encoding stops at the
        // last set flag: with only BAD_TIME (bit 3) it is 4 bits, and with no flags it is 0 bits.
        new ASN1BitString(bits, bits.length()).encode(expectedTag, aOs);
    }

    @Override
    public ASN1Tag getTag() {
        return TAG;
    }

    private static final class Template implements ASN1Template {

        public final boolean tagMatch(final ASN1Tag aTag) {
            return TAG.equals(aTag);
        }

        @Override
        public final ASN1Value decode(final InputStream aIs) throws IOException, InvalidBERException {
            return decode(TAG, aIs);
        }

        @Override
        public final ASN1Value decode(ASN1Tag aTag, final InputStream aStrm)
                throws IOException, InvalidBERException {

            ASN1BitString bitStr = (ASN1BitString) ASN1BitString.TEMPLATE.decode(aTag, aStrm);

            return new PKIFailureInfo(bitStr.toBitSet());
        }

    }

    @Override
    public String toString() {
        return "PKIFailureInfo [bits=" + bits + "]";
    }

    public static final ASN1Template TEMPLATE = new Template();
}
