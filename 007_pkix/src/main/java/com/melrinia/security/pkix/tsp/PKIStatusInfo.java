/*
 * Carries a required status plus optional free text and failure flags, encoded as a sequence in
 * that order. Encode writes the status as its integer key and adds the other two only when set.
 * The template decodes the three positions, maps the integer back to a PKIStatus and restores the
 * optional fields through their setters.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PKIStatusInfo extends AbstractASN1Sequence {

    /**
     * Required: the constructor and setStatus both pass it through verifyNotNull, and encode reads
     * its key directly.
     */
    private PKIStatus status;

    /**
     * Both optional fields may be null, which leaves them out of the encoding.
     */
    private PKIFreeText statusString;
    private PKIFailureInfo failInfo;

    public PKIStatusInfo(final PKIStatus aStatus) {
        super(PKIStatusInfo.class);
        
        debug("status = " + aStatus);
        
        PKIXUtils.verifyNotNull(aStatus);
        
        status = aStatus;
    }

    public PKIStatus getStatus() {
        return status;
    }

    public void setStatus(PKIStatus status) {
        
        debug("status = " + status);
        
        PKIXUtils.verifyNotNull(status);
        
        this.status = status;
    }

    public PKIFreeText getStatusString() {
        return statusString;
    }

    public void setStatusString(PKIFreeText statusString) {
        
        debug("statusString = " + statusString);
        
        this.statusString = statusString;
    }

    public PKIFailureInfo getFailInfo() {
        return failInfo;
    }

    public void setFailInfo(PKIFailureInfo failInfo) {
        
        debug("failInfo = " + failInfo);
        
        this.failInfo = failInfo;
    }
    

    /**
     * For example, a REJECTION status with only failure flags encodes as the integer 2 followed by
     * a bit string.
     */
    @Override
    public void encode(ASN1Tag eTag, OutputStream aOs) throws IOException {
        // Create sequence.
        final ASN1Sequence seq = new ASN1Sequence();

        // Write status.
        seq.addElement(status.getKey());

        // Write string if present.
        seq.addOptionalElement(statusString);

        // Write failure information if present.
        if (failInfo != null) {
            seq.addElement(failInfo);
        }

        seq.encode(eTag, aOs);
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {

            // Order must match encode; the failure info uses the BIT STRING tag, so it is told
            // apart from the free-text sequence even when the text is absent.
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addOptionalElement(PKIFreeText.TEMPLATE);
            seqt.addOptionalElement(PKIFailureInfo.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag aTag, InputStream aStrm)
                throws IOException, 
                InvalidBERException {

            ASN1Sequence seq = getSequence(aTag, aStrm); 

            ASN1Integer statusId = (ASN1Integer) seq.elementAt(0);
            PKIFreeText pkiFreeText = (PKIFreeText) seq.elementAt(1);
            PKIFailureInfo failureInfo = (PKIFailureInfo) seq.elementAt(2);

            // An unknown status integer makes fromInteger throw IllegalArgumentException, so
            // decoding fails with that rather than with InvalidBERException.
            PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.fromInteger(statusId));

            pkiStatusInfo.setStatusString(pkiFreeText);
            pkiStatusInfo.setFailInfo(failureInfo);

            return pkiStatusInfo;
        }
    }

    public static final ASN1Template TEMPLATE = new Template();
}
