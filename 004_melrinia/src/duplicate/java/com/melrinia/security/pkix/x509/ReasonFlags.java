/*
 * Wraps the reason bits of a distribution point as a BitSet and writes them back as a BIT STRING
 * under the universal bit string tag. ReasonFlagsTemplate builds it from a decoded bit string.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Object;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.log.Logger2;
import com.melrinia.security.pkix.log.LoggerFactory2;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

public class ReasonFlags
    extends ASN1Object
{
    public static final ASN1Tag TAG = ASN1BitString.TAG;
    public static final ASN1Decoder TEMPLATE = new ReasonFlagsTemplate();

    private static final Logger2 LOG = LoggerFactory2.getLogger( ReasonFlags.class );

    private final BitSet bits;


    public ReasonFlags( ASN1BitString bitString )
    {
        LOG.debug( "bits = " + bitString );

        PKIXUtils.verifyNotNull( bitString );

        // Only the BitSet is kept; the original string's declared length and pad bits are not
        // stored here.
        this.bits = bitString.getBits();
    }

    @Override
    public void encode( ASN1Tag tag,
        OutputStream os )
        throws IOException
    {
        // Длина бит строки, т.к. иногда именно по длине определяется смысл бит (как в этом случае)
        int length = this.bits.length();
        // BitSet.length() is the index of the highest set bit plus one, so trailing zero bits are
        // dropped. With bits 1 and 3 set the length is 4, and with no bits set it is 0.
        ASN1BitString bitString = new ASN1BitString( this.bits, length );
        bitString.encode( tag, os );
    }

    @Override
    public ASN1Tag getTag()
    {
        return TAG;
    }

    @Override
    public String toString()
    {
        return "ReasonFlags ["
            + "bits=" + this.bits + "]";
    }
}
