package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.ticker.support.TickerUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * 
 * RelativeDistinguishedName ::= SET SIZE (1..MAX) OF AttributeTypeAndValue
 * 
 * AttributeTypeAndValue ::= SEQUENCE {
 *      type     AttributeType,
 *      value    AttributeValue }
 * 
 * AttributeType         ::= OBJECT IDENTIFIER
 * 
 * AttributeValue        ::= ANY -- DEFINED BY AttributeType
 * 
 * DirectoryString ::= CHOICE {
 *    teletexString           TeletexString (SIZE (1..MAX)),
 *    printableString         PrintableString (SIZE (1..MAX)),
 *    universalString         UniversalString (SIZE (1..MAX)),
 *    utf8String              UTF8String (SIZE (1..MAX)),
 *    bmpString               BMPString (SIZE (1..MAX)) }
 * </pre>
 * <p>
 * - {@link #type} field may take one of the OID values as defined in RFC 5280
 * </p>
 * 
 *
 * @see RelativeDistinguishedName
 * @see Name
 */
public class AttributeValueAssertion
    extends SequenceEncodable
{
    public static final ASN1Template TEMPLATE = new AttributeValueAssertionTemplate();

    private ASN1ObjectIdentifier type;
    private ASN1Any value;

    /**
     * The value is stored as ASN1Any so that any attribute type can be encoded the same way.
     */
    public AttributeValueAssertion( ASN1ObjectIdentifier type, ASN1Value value )
    {
        super( AttributeValueAssertion.class );

        this.type = type;
        if ( value instanceof ASN1Any )
        {
            this.value = (ASN1Any)value;
        }
        else
        {
            // Re-decode the encoded value as an ANY
            byte[] bytes = TickerUtils.encodeDefault( value );
            try
            {
                this.value = ASN1Any.getInstance( bytes );
            }
            catch ( InvalidBERException e )
            {
                // On a parse failure the exception is only printed and value stays null.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void encode( ASN1Tag tag,
        OutputStream os )
        throws IOException
    {
        ASN1Sequence elements = new ASN1Sequence();
        elements.addElement( this.type );
        elements.addElement( this.value );

        elements.encode( tag, os );
    }

    @Override
    public String toString()
    {
        return "AttrValueAssertion [type=" + this.type + ", value=" + this.value + "]";
    }
}
