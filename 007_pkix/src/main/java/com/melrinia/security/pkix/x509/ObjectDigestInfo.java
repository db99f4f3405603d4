/*
 * Models the ObjectDigestInfo SEQUENCE as an immutable value made of the digested object type, an
 * optional other-type OID, the digest algorithm and the digest bits. The constructor requires
 * every field except the OID to be non-null. encode writes the four fields in schema order,
 * passing the OID as optional. The nested template reads the same four slots back through the
 * constructor. getInstance is the byte-array entry point and wraps BER failures in PKIXException.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ObjectDigestInfo ::= SEQUENCE {
		digestedObjectType  ENUMERATED,
		otherObjectTypeID   OBJECT IDENTIFIER OPTIONAL,
		digestAlgorithm     AlgorithmIdentifier,
		objectDigest        BIT STRING }
 *
 */
public class ObjectDigestInfo extends AbstractASN1Sequence {
    
    private final DigestedObjectType digestedObjectType;
    /**
     * May be null; the constructor does not check it, and encode passes it as an optional element.
     */
    private final ASN1ObjectIdentifier otherObjectTypeID; // Optional
    private final AlgorithmIdentifier digestAlgorithm;
    private final ASN1BitString objectDigest;
    
    public static final ASN1Template TEMPLATE = new ObjectDigestInfoTemplate();

    public ObjectDigestInfo(DigestedObjectType digestedObjectType, ASN1ObjectIdentifier otherObjectTypeID, AlgorithmIdentifier digestAlgorithm, ASN1BitString objectDigest){
        super(ObjectDigestInfo.class);
        
        // otherObjectTypeID is left out of the check because it is OPTIONAL.
        PKIXUtils.verifyNotNull(digestedObjectType, digestAlgorithm, objectDigest);
        
        this.digestedObjectType = digestedObjectType;
        this.digestAlgorithm = digestAlgorithm;
        this.objectDigest = objectDigest;
        this.otherObjectTypeID = otherObjectTypeID;
    }

    public DigestedObjectType getDigestedObjectType() {
        return digestedObjectType;
    }

    public ASN1ObjectIdentifier getOtherObjectTypeID() {
        return otherObjectTypeID;
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public ASN1BitString getObjectDigest() {
        return objectDigest;
    }
    
    public static ObjectDigestInfo getInstance( byte[] b ) throws PKIXException {
        try {
            return (ObjectDigestInfo) ASN1Util.decode(TEMPLATE, b);
            
        } catch (InvalidBERException e) {
            // The original InvalidBERException stays attached as the cause of the PKIXException.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }
    
    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(digestedObjectType);
        // Position matters: the optional OID sits between the ENUMERATED and the
        // AlgorithmIdentifier, as in both the schema and the template order.
        seq.addOptionalElement(otherObjectTypeID);
        seq.addElement(digestAlgorithm);
        seq.addElement(objectDigest);
        
        seq.encode(tag, out);
    }
    
    private static final class ObjectDigestInfoTemplate extends AbstractTemplateSequence {
        public ObjectDigestInfoTemplate() {
            seqt.addElement( DigestedObjectType.TEMPLATE );
            // The optional slot is declared second to line up with the schema; moving it would
            // shift the indexes that decode reads.
            seqt.addOptionalElement( ASN1ObjectIdentifier.TEMPLATE );
            seqt.addElement( AlgorithmIdentifier.TEMPLATE );
            seqt.addElement( ASN1BitString.TEMPLATE );
        }
        
        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence( tag, in );
            
            // Indexes follow the four template slots, so digestAlgorithm and objectDigest are read
            // from 2 and 3 whether or not the optional OID was present.
            DigestedObjectType digestedObjectType = (DigestedObjectType)seq.elementAt( 0 );
            ASN1ObjectIdentifier otherObjectTypeID = (ASN1ObjectIdentifier)seq.elementAt( 1 );
            AlgorithmIdentifier digestAlgorithm = (AlgorithmIdentifier)seq.elementAt( 2 );
            ASN1BitString objectDigest = (ASN1BitString) seq.elementAt( 3 );
            
            // The constructor's non-null check also applies to decoded values.
            return new ObjectDigestInfo( digestedObjectType, otherObjectTypeID, digestAlgorithm, objectDigest);
        }
    }

}
