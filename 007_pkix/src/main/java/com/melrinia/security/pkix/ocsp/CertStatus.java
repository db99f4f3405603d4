/*
 * Represents one certificate's status as a choice among good, revoked and unknown, where the
 * chosen CSType supplies the context tag and only the revoked alternative carries a RevokedInfo
 * body. Encoding writes either that body or an empty NULL under the type's tag, and decoding runs
 * a choice template built from every CSType, then maps the tag read back to its type.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Null;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * CertStatus ::= CHOICE {
 * good        [0]     IMPLICIT NULL,
 * revoked     [1]     IMPLICIT RevokedInfo,
 * unknown     [2]     IMPLICIT UnknownInfo }
 */
public class CertStatus extends AbstractASN1Choice {

    /**
     * Selects the alternative; the RevokedInfo itself is kept in the inherited value field.
     */
    private CSType statusType;

    public CertStatus(final CSType statusType, final RevokedInfo statusValue) {
        super(CertStatus.class, statusValue);
        debug("statusType = " +  statusType + ", statusValue = " + statusValue);
        PKIXUtils.verifyNotNull(statusType);
        // A revoked status without details is refused; for GOOD and UNKNOWN any info passed in is
        // kept but never encoded.
        if (statusType == CSType.REVOKED && statusValue == null) {
            throw new IllegalArgumentException("REVOKED type must contain status info");
        }
        this.statusType = statusType;
    }

    // Getters and Setters
    public CSType getStatusType() {
        return statusType;
    }

    public void setStatusType(final CSType statusType) {
        debug("statusType = " +  statusType);
        PKIXUtils.verifyNotNull(statusType);
        // Checks the value already stored, so switching to REVOKED requires setStatusValue to be
        // called first.
        if (statusType == CSType.REVOKED && value == null) {
            throw new IllegalArgumentException("REVOKED type must contain status info");
        }
        this.statusType = statusType;
    }

    public RevokedInfo getStatusValue() {
        return (RevokedInfo) value;
    }

    public void setStatusValue(final RevokedInfo statusValue) {
        debug("statusValue = " +  statusValue);
        this.value = statusValue;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        if (statusType == CSType.REVOKED) {
            // The alternative's tag is used as the implicit tag, e.g. a revoked status is written
            // under tag 1 and a good one as NULL under tag 0.
            value.encode(statusType.tag(), out);
        } else {
            new ASN1Null().encode(statusType.tag(), out);
        }
    }

    @Override
    public void encode(final ASN1Tag tag, final OutputStream out) throws IOException {
        // The passed tag is ignored because a choice is identified by its alternative's own tag.
        encode(out);
    }

    @Override
    public ASN1Tag getTag() {
        return statusType.tag();
    }

    @Override
    public String toString() {
        return new StringBuilder("CertStatus [statusType=").append(statusType).append(", statusValue=").append(value).append("]").toString();
    }

    private static final class Template extends AbstractTemplateChoice {

        public Template() {
            for (CSType e : CSType.values()) {
                choicet.addElement(e.tag(), e.template());
            }
        }

        @Override
        public final ASN1Value decode(final InputStream in) throws IOException,
                InvalidBERException {
            final ASN1Choice choice = (ASN1Choice) choicet.decode(in);
            // A tag not registered in CSType throws InvalidBERException here.
            final CSType type = CSType.getByTag(choice.getTag());
            RevokedInfo info = null;
            if (type == CSType.REVOKED) {
                info = (RevokedInfo) choice.getValue();
            }

            return new CertStatus(type, info);
        }
    }

    public static final ASN1Template TEMPLATE = new Template();
}
