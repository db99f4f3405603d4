/*
 * Wraps an ordered sequence of Certificate values, built empty, from an array, or by TEMPLATE from
 * a decoded sequence, and turns it back into an array with toArray.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

public class Certificates extends AbstractGenericASN1Sequence<Certificate>
{
   
    public static final ASN1Template TEMPLATE = new CertificatesTemplate();
    
    public Certificates()
    {
        super(Certificates.class);
    }

    Certificates(ASN1Sequence seq)
    {
        super(seq, Certificates.class);
    }
    
    /**
     * Adds the certificates in array order; an empty array gives an empty sequence, and a null
     * array throws NullPointerException in the loop.
     */
    public Certificates(Certificate[] certs)
    {
        super(Certificates.class);
        
        for (Certificate cert : certs)
        {
            this.sequence.addElement(cert);
        }
    }

    /**
     * Fills a new array of the current size, so replacing entries in the returned array does not
     * alter the sequence.
     */
    public Certificate[] toArray()
    {
        int elementsCount = this.sequence.size();
        Certificate[] certs = new Certificate[elementsCount];
        for (int n = 0; n < elementsCount; n++)
        {
            certs[n] = (Certificate)this.sequence.elementAt(n);
        }

        return certs;
    }


    @Override
    public String toString()
    {
        return "Certificates [sequence=" + sequence + "]";
    }

    private static final class CertificatesTemplate extends AbstractGenericTemplate
    {
        public CertificatesTemplate()
        {
            super(Certificate.TEMPLATE);
        }

        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException
        {

            // The inner sequence template decodes each element with Certificate.TEMPLATE, and the
            // result is wrapped through the package-private constructor.
            ASN1Sequence seq = (ASN1Sequence)this.seqt.decode(tag, in);
            return new Certificates(seq);
        }
    }
}
