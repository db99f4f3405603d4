/*
 * Holds an algorithm object identifier plus optional parameters and writes them back as an ASN.1
 * sequence. Decoding goes through TEMPLATE: decode hands the octets and that template to
 * TickerUtils.decodeObject and casts the result back to this type. The OID is fixed at
 * construction and must not be null, while parameters are set afterwards and may stay null.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.ticker.support.TickerUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE  {
 *      algorithm OBJECT IDENTIFIER,
 *      parameters ANY DEFINED BY algorithm OPTIONAL
 *  }
 * </pre>
 * <p>
 * The algorithm field shall contain an object identifier (OID) ...
 * </p>
 * <p>
 * The contents of the parameters field shall depend on the algorithm OID ...
 * </p>
 *
 */
public class AlgorithmIdentifier
    extends SequenceEncodable
{
    /**
     * Shared decoder; AlgorithmIdentifierTemplate builds instances by calling the constructor and
     * then setParameters with whatever it parsed.
     */
    public static final ASN1Decoder TEMPLATE = new AlgorithmIdentifierTemplate();

    private ASN1ObjectIdentifier oid;
    /**
     * Null means the optional parameters element was absent or was never set.
     */
    private ASN1Encodable parameters;

    public AlgorithmIdentifier( ASN1ObjectIdentifier oid )
    {
        super( AlgorithmIdentifier.class );

        debug( "oid = " + oid );

        // Rejecting null here lets getOidString and encode dereference oid without a check of
        // their own.
        PKIXUtils.verifyNotNull( oid );

        this.oid = oid;
    }

    public final ASN1ObjectIdentifier getOid()
    {
        return this.oid;
    }

    public final String getOidString()
    {
        return this.oid.toString();
    }

    public final void setParameters( ASN1Encodable parameters )
    {
        debug( "parameters = " + parameters );
        this.parameters = parameters;
    }

    public final ASN1Encodable getParameters()
    {
        return this.parameters;
    }

    public static AlgorithmIdentifier decode( byte[] octets )
        throws PkixBaseException
    {
        try
        {
            return (AlgorithmIdentifier)TickerUtils.decodeObject( TEMPLATE, octets );
        }
        catch ( ASN1ParseException e )
        {
            // Parse failures are rethrown as the package's own exception type, with the parser
            // error kept as the cause.
            throw new PkixBaseException( 2, e );
        }
    }

    @Override
    public void encode( ASN1Tag tag,
        OutputStream os )
        throws IOException
    {
        ASN1Elements elements = new ASN1Elements();
        elements.add( this.oid );
        // Parameters go through addOptional rather than add, so a null value is left to that
        // helper instead of being forced into the sequence.
        elements.addOptional( this.parameters );

        elements.encode( tag, os );
    }

    @Override
    public String toString()
    {
        return "AlgorithmIdentifier [oid=" + this.oid + ", parameters=" + this.parameters + "]";
    }
}
