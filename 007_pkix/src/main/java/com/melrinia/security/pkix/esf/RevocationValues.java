/*
 * Collects revocation data for RFC 5126: an optional list of CRLs under [0], an optional list of
 * basic OCSP responses under [1], and an optional OtherRevVals under [2]. The template registers
 * the three tagged slots in that order, decode copies each slot through the setters, and encode
 * writes the same tags in the same order. Lists can be given whole through the setters, which
 * check element types, or grown one item at a time through the add methods, which create the list
 * on first use.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.ocsp.BasicOCSPResponse;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.x509.CertificateList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * The <code>RevocationValues</code> structure can 
 * contain values of revocation information (CRLs, OCSP
 * responses and other revocation values).
 *
 *      RevocationValues ::= SEQUENCE {
 *          crlVals [0] SEQUENCE OF CertificateList OPTIONAL,
 *          ocspVals [1] SEQUENCE OF BasicOCSPResponse OPTIONAL,
 *          otherRevVals [2]  OtherRevVals OPTIONAL
 *      }
 */
public class RevocationValues extends AbstractASN1Sequence {
    
    /**
     * Null means the [0] field is absent; addCrlVal creates the list on demand.
     */
    private ASN1Sequence crlVals; // of CertificateList
    
    private ASN1Sequence ocspVals; // of BasicOCSPResponse
    
    private OtherRevVals otherRevVals;

    public final static ASN1Template TEMPLATE = new RevocationValuesTemplate();

    private final static class RevocationValuesTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public RevocationValuesTemplate() {

            // The order and tags here fix the positions that decode reads, and they must match the
            // order used in encode.
            seqt.addOptionalElement(
                ASN1Tag.get(0L),
                ASN1Sequence.getSequenceTemplate(CertificateList.TEMPLATE)
            );

            seqt.addOptionalElement(
                ASN1Tag.get(1L),
                ASN1Sequence.getSequenceTemplate(BasicOCSPResponse.TEMPLATE)
            );
            
            seqt.addOptionalElement(ASN1Tag.get(2L), OtherRevVals.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws IOException, InvalidBERException {

            ASN1Sequence s = getSequence(tag, in);
            RevocationValues r = new RevocationValues();
            
            // Positions stay fixed whichever fields are present, so input carrying only [1] leaves
            // positions 0 and 2 to be read as absent. setCrlVals and setOcspVals throw IOException
            // if a list holds the wrong element type, and that exception propagates out of decode.
            r.setCrlVals((ASN1Sequence)s.elementAt(0));
            r.setOcspVals((ASN1Sequence)s.elementAt(1));
            r.setOtherRevVals((OtherRevVals)s.elementAt(2));

            return r;
        }

    }

    public RevocationValues() {
        super(RevocationValues.class);
    }

    public void setCrlVals(ASN1Sequence crlVals) throws IOException {
        // Null is accepted and clears the field. A non-null list must pass checkElementsType for
        // CertificateList, or nothing is stored.
        if (crlVals != null && !crlVals.checkElementsType(
                CertificateList.class)) {
            throw new IOException("Invalid crlVals type");
        }
        this.crlVals = crlVals;
    }

    public void addCrlVal(CertificateList crlVal) {
        // Creates the list lazily, so an instance that never receives a CRL keeps the field null.
        if (crlVals == null) {
            crlVals = new ASN1Sequence();
        }
        crlVals.addElement(crlVal);
    }

    public ASN1Sequence getCrlVals() {
        return crlVals;
    }

    public CertificateList getCrlVal(int i) {
        // Returns null when no CRL list exists; an index beyond the list is handled by elementAt.
        if (crlVals == null) {
            return null;
        }
        return (CertificateList)crlVals.elementAt(i);
    }

    public void setOcspVals(ASN1Sequence ocspVals) throws IOException {
        if (ocspVals != null && !ocspVals.checkElementsType(
                BasicOCSPResponse.class)) {
            throw new IOException("Invalid ocspVals type");
        }
        this.ocspVals = ocspVals;
    }

    public void addOcspVal(BasicOCSPResponse ocspVal) {
        if (ocspVals == null) {
            ocspVals = new ASN1Sequence();
        }
        ocspVals.addElement(ocspVal);
    }

    public ASN1Sequence getOcspVals() {
        return ocspVals;
    }

    /**
     * This overload of getOcspVals returns one response. It returns null when no OCSP list exists;
     * otherwise the index is handled by elementAt.
     */
    public BasicOCSPResponse getOcspVals(int i) {
        if (ocspVals == null) {
            return null;
        }
        return (BasicOCSPResponse)ocspVals.elementAt(i);
    }

    public void setOtherRevVals(OtherRevVals otherRevVals) {
        this.otherRevVals = otherRevVals;
    }

    public OtherRevVals getOtherRevVals() {
        return otherRevVals;
    }

    public static RevocationValues getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (RevocationValues)ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        
        ASN1Sequence s = new ASN1Sequence();

        s.addOptionalElement(ASN1Tag.get(0L), crlVals);

        s.addOptionalElement(ASN1Tag.get(1L), ocspVals);

        s.addOptionalElement(ASN1Tag.get(2L), otherRevVals);

        s.encode(tag, out);
    }

}
