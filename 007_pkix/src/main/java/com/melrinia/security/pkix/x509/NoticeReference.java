/*
 * Models the NoticeReference SEQUENCE: an organization DisplayText plus a SEQUENCE OF INTEGER
 * notice numbers held as a generic ASN1Sequence. The constructor checks that every element of that
 * sequence is an ASN1Integer. The template decodes through the constructor, so decoded input is
 * checked the same way. The stored sequence is the caller's own object, so both addNoticeNumbers
 * and outside changes to it show up in later encodings.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Integer;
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
 * NoticeReference ::= SEQUENCE {
		organization     DisplayText,
		noticeNumbers    SEQUENCE OF INTEGER }
 *
 */
public class NoticeReference extends AbstractASN1Sequence {

    private final DisplayText 	organization;
    /**
     * Stored by reference; checked at construction to hold only ASN1Integer elements.
     */
    private final ASN1Sequence	noticeNumbers; // ASN1Integer
    
    public static final ASN1Template TEMPLATE = new NoticeReferenceTemplate();
    
    public NoticeReference(DisplayText organization, ASN1Sequence noticeNumbers) throws IOException{
        super(NoticeReference.class);
        
        PKIXUtils.verifyNotNull(organization);
        this.organization = organization;
        
        PKIXUtils.verifyNotNull(noticeNumbers);
        // A sequence holding any non-INTEGER element is rejected with IOException rather than with
        // a PKIX or BER exception.
        if( !noticeNumbers.checkElementsType( ASN1Integer.class )) {
            throw new IOException("Invalid noticeNumbers type");
        }

        this.noticeNumbers = noticeNumbers;
    }
    
    public static NoticeReference getInstance( byte[] b ) throws PKIXException {
        try {
            return (NoticeReference) ASN1Util.decode(TEMPLATE, b);
            
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }
    
    public DisplayText getOrganization() {
        return organization;
    }

    public void addNoticeNumbers( ASN1Integer noticeNumber ) {
        // Appends to the shared sequence, so the new number becomes part of the next encode.
        noticeNumbers.addElement(noticeNumber);
    }
    
    public ASN1Sequence getNoticeNumbers() {
        return noticeNumbers;
    }
    
    public ASN1Integer getNoticeNumber(int index) {
        try {
            return (ASN1Integer) noticeNumbers.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
    
    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence noticeRefSequence = new ASN1Sequence();
        noticeRefSequence.addElement(organization);
        // noticeNumbers is added as a single element, so it is written as a nested SEQUENCE inside
        // the outer one.
        noticeRefSequence.addElement(noticeNumbers);
        
        noticeRefSequence.encode(tag, out);
    }
    
    private static final class NoticeReferenceTemplate extends AbstractTemplateSequence {
        public NoticeReferenceTemplate() {
            seqt.addElement( DisplayText.TEMPLATE );
            // The second slot is a SEQUENCE whose elements decode with the INTEGER template.
            seqt.addElement( ASN1Sequence.getSequenceTemplate( ASN1Integer.TEMPLATE ) );
        }

        @Override
        public final ASN1Value decode( ASN1Tag tag, InputStream in ) throws IOException, InvalidBERException {
            
            ASN1Sequence  seq = getSequence( tag, in );
            DisplayText    org = (DisplayText)seq.elementAt( 0 );
            ASN1Sequence list = (ASN1Sequence)seq.elementAt( 1 );
            // The constructor's IOException for wrong element types passes straight out of decode.
            return new NoticeReference( org, list );
        }
    }

}
