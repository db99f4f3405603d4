/*
 * Holds the two required time bounds of a certificate and encodes them in the order notBefore,
 * then notAfter. checkValidity compares a given date against those bounds and reports which side
 * it falls outside. ValidityTemplate builds instances from decoded Time values.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.asn1.Time;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

/**
 * <pre>
 * Validity ::= SEQUENCE  {
 *      notBefore      Time,
 *      notAfter       Time
 * }
 * </pre>
 *
 */
public class Validity
    extends SequenceEncodable
{
    public static final ASN1Decoder TEMPLATE = new ValidityTemplate();

    private final Time notBefore;
    private final Time notAfter;

    public Validity( Time notBefore, Time notAfter )
    {
        super( Validity.class );

        debug( "notBefore = " + notBefore + ", notAfter = " + notAfter );

        PKIXUtils.verifyNotNull( notBefore, notAfter );

        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    public final Time getNotBefore()
    {
        return this.notBefore;
    }

    public final Time getNotAfter()
    {
        return this.notAfter;
    }

    /**
     * Both bounds are inclusive: a date equal to notAfter or to notBefore passes, because only
     * strictly after and strictly before are rejected. If the bounds are inverted and the date
     * lies past notAfter, expiry is reported because that check runs first.
     */
    public final void checkValidity( Date date )
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        debug( "date = " + date );

        if ( date.after( this.notAfter.getDate() ) )
        {
            throw new CertificateExpiredException();
        }

        if ( date.before( this.notBefore.getDate() ) )
        {
            throw new CertificateNotYetValidException();
        }
    }

    @Override
    public void encode( ASN1Tag tag,
        OutputStream os )
        throws IOException
    {
        ASN1Elements elements = new ASN1Elements();
        // The order must match ValidityTemplate, which reads element 0 as notBefore and element 1
        // as notAfter.
        elements.add( this.notBefore );
        elements.add( this.notAfter );

        elements.encode( tag, os );
    }

    @Override
    public String toString()
    {
        return "Validity [notBefore=" + this.notBefore.getDate()
            + ", notAfter=" + this.notAfter.getDate() + "]";
    }
}
