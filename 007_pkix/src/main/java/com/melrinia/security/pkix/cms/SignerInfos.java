package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;

import java.io.IOException;
import java.io.InputStream;

/**
 * SignerInfos is a set of signer objects.
 *
 * <pre>
 * SignerInfos ::= SET OF SignerInfo
 * </pre>
 */
public class SignerInfos
        extends AbstractGenericASN1Set<SignerInfo>
{
    /**
     * Create an empty SignerInfos
     */
    public SignerInfos()
    {
        super(SignerInfos.class);
    }

    /**
     * Create SignerInfos from a decoded set.
     *
     * @param s
     *            decoded set of SignerInfo.
     */
    SignerInfos(ASN1Set s)
    {
        // Used by the template to wrap an already decoded set of SignerInfo elements.
        super(s, SignerInfos.class);
    }

    /**
     * A template capable of decoding this type of ASN.1 object.
     */
    public static final ASN1Template TEMPLATE = new SignerInfosTemplate();

    /** generic templates for the SignerInfos */
    private static final class SignerInfosTemplate
            extends AbstractGenericASN1Set.AbstractGenericTemplate
    {
        public SignerInfosTemplate()
        {
            super(SignerInfo.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag as, InputStream in)
                throws IOException, InvalidBERException
        {
            // Each element is decoded with SignerInfo.TEMPLATE, given to the generic template
            // constructor.
            ASN1Set s = (ASN1Set) sett.decode(as, in);

            return new SignerInfos(s);
        }
    }

    /**
     * A Human readable Display of a SignerInfos
     */
    @Override
    public String toString()
    {
        return new StringBuilder("SignerInfos [set=").append(set).append("]")
                .toString();
    }
}
