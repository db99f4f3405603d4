package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sequence of three optional parts: untagged GeneralNames, IssuerSerial tagged [0], and
 * ObjectDigestInfo tagged [1]. Fields are final, so an instance does not change after
 * construction.
 */
public class V2Form  extends AbstractASN1Sequence  {
	
    public static final ASN1Template TEMPLATE = new V2FormTemplate();

    private final GeneralNames issuerName;
    private final IssuerSerial baseCertificateID;
    private final ObjectDigestInfo objectDigestInfo;

    /**
     * Creates an instance of an <code>V2Form</code> from the given parameters.
     *
     * @param issuerName          issuer name
     * @param baseCertificateID        issuer baseCertificateID
     * @param objectDigestInfo    information about hash object.
     */
    public V2Form(GeneralNames issuerName, IssuerSerial baseCertificateID, ObjectDigestInfo objectDigestInfo) {
        // All three arguments may be null. Each null part is simply left out of the encoding.
        super(V2Form.class);
        this.issuerName = issuerName;
        this.baseCertificateID = baseCertificateID;
        this.objectDigestInfo = objectDigestInfo;
    }

    /**
     * Returns the issuer name.
     *
     * @return issuer name
     */
    public GeneralNames getIssuerName() {
        return issuerName;
    }

    /**
     * Returns the issuer baseCertificateID.
     *
     * @return issuer baseCertificateID
     */
    public IssuerSerial getBaseCertificateID() {
        return baseCertificateID;
    }

    /**
     * Returns information about hash object.
     *
     * @return information about hash object.
     */
    public ObjectDigestInfo getObjectDigestInfo() {
        return objectDigestInfo;
    }
    
    /**
     * Create an instance of the class from encoded bytes
     * 
     * @param in BER encoded data representing <code>V2Form</code>
     * @return <code>V2Form</code> instance
     * @throws PKIXException if something is wrong
     */
    public static V2Form getInstance(byte [] in) throws PKIXException {
        try {
            return (V2Form) ASN1Util.decode(TEMPLATE, in);
        }
        catch (InvalidBERException e) {
            // BER errors are reported as PKIXException with code 2.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }
    
    /**
     * Encode body of the object to <code>OutputStream</code>.
     */
    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        
        // The order and tag numbers must match V2FormTemplate, because the [0] and [1] tags are
        // what tell the two tagged optional elements apart on decode.
        seq.addOptionalElement(issuerName);
        seq.addOptionalElement(ASN1Tag.get(0x00L), baseCertificateID);
        seq.addOptionalElement(ASN1Tag.get(0x01L), objectDigestInfo);
        
        seq.encode(tag, out);
    }

    private static final class V2FormTemplate extends AbstractTemplateSequence {

        public V2FormTemplate() {
            seqt.addOptionalElement(GeneralNames.TEMPLATE);
            // These tag numbers must name the same tags as the ones used in encode.
            seqt.addOptionalElement(ASN1Tag.get(0), IssuerSerial.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(1), ObjectDigestInfo.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag nTag, InputStream in) throws IOException, InvalidBERException {
            // An absent optional element comes back as null at its index, which the constructor
            // accepts.
            ASN1Sequence seq = (ASN1Sequence) seqt.decode(nTag, in);
            return new V2Form(
                    (GeneralNames) seq.elementAt(0),
                    (IssuerSerial) seq.elementAt(1),
                    (ObjectDigestInfo) seq.elementAt(2));
        }
    }
    
}
