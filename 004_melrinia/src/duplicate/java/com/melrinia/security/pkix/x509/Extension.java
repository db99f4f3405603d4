/*
 * Models one certificate or CRL extension as an object identifier, a criticality flag and the raw
 * octet-string value, and turns that raw value into a typed extension object on request.
 * decodeValue compares the identifier against the identifier exposed by each known extension class
 * and hands this whole Extension to the matching class's constructor. encode writes the fields
 * back as a SEQUENCE and leaves out the flag when it is false. ExtensionDecoder restores an absent
 * flag through its default false, so a decode-encode round trip keeps the same fields.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.errors.PkixCauseException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.extensions.AcceptableResponses;
import com.melrinia.security.pkix.x509.extensions.ArchiveCutoff;
import com.melrinia.security.pkix.x509.extensions.AuthorityInfoAccess;
import com.melrinia.security.pkix.x509.extensions.AuthorityKeyIdentifier;
import com.melrinia.security.pkix.x509.extensions.BasicConstraints;
import com.melrinia.security.pkix.x509.extensions.CRLDistributionPoints;
import com.melrinia.security.pkix.x509.extensions.CRLNumber;
import com.melrinia.security.pkix.x509.extensions.CRLReason;
import com.melrinia.security.pkix.x509.extensions.CertificateIssuer;
import com.melrinia.security.pkix.x509.extensions.CertificatePolicies;
import com.melrinia.security.pkix.x509.extensions.CrlIdentifier;
import com.melrinia.security.pkix.x509.extensions.DecodedExtension;
import com.melrinia.security.pkix.x509.extensions.DeltaCRLIndicator;
import com.melrinia.security.pkix.x509.extensions.ExtKeyUsage;
import com.melrinia.security.pkix.x509.extensions.FreshestCRL;
import com.melrinia.security.pkix.x509.extensions.HoldInstructionCode;
import com.melrinia.security.pkix.x509.extensions.InvalidityDate;
import com.melrinia.security.pkix.x509.extensions.IssuerAlternativeName;
import com.melrinia.security.pkix.x509.extensions.KeyUsage;
import com.melrinia.security.pkix.x509.extensions.Nonce;
import com.melrinia.security.pkix.x509.extensions.PrivateKeyUsagePeriod;
import com.melrinia.security.pkix.x509.extensions.QCStatements;
import com.melrinia.security.pkix.x509.extensions.ServiceLocator;
import com.melrinia.security.pkix.x509.extensions.SubjectAlternativeName;
import com.melrinia.security.pkix.x509.extensions.SubjectDirectoryAttributes;
import com.melrinia.security.pkix.x509.extensions.SubjectInfoAccess;
import com.melrinia.security.pkix.x509.extensions.SubjectKeyIdentifier;
import com.melrinia.security.pkix.x509.extensions.UnsupportedExtension;

import java.io.IOException;
import java.io.OutputStream;

public class Extension extends SequenceEncodable {

    private ASN1ObjectIdentifier extnId;

    /**
     * True only when the extension was marked critical; encode never writes a false value.
     */
    private boolean critical;

    /**
     * The extension value is kept still encoded, as read, so it can be re-encoded unchanged and
     * parsed later by decodeValue.
     */
    private ASN1OctetString extnValue;

    public static final ASN1Decoder decoder = new ExtensionDecoder();

    public Extension(final ASN1ObjectIdentifier extnId, final boolean critical,
            final ASN1OctetString extnValue) {
        super(Extension.class);

        // Both object fields go through PKIXUtils.verifyNotNull before being stored; decodeValue,
        // getExtnValueBytes and encode all dereference them without further checks.
        PKIXUtils.verifyNotNull(extnId, extnValue);

        this.extnId = extnId;
        this.critical = critical;
        this.extnValue = extnValue;
    }

    public final ASN1ObjectIdentifier getExtnId() {
        return extnId;
    }

    public final boolean isCritical() {
        return critical;
    }

    public final ASN1OctetString getExtnValue() {
        return extnValue;
    }

    /**
     * Returns the value's content bytes from getOctets, not the OCTET STRING wrapper object.
     */
    public final byte[] getExtnValueBytes() {
        return extnValue.getOctets();
    }

    /**
     * Tries each known identifier in turn and returns the first match, so if two classes exposed
     * the same identifier the earlier check would win. An identifier that matches none is logged
     * with a warning and wrapped in UnsupportedExtension rather than rejected, so callers get an
     * object for every extension. Any exception thrown while a typed class parses the value,
     * checked or unchecked, is rethrown as PkixCauseException with the original as its cause.
     */
    public final DecodedExtension decodeValue() throws PkixCauseException {
        try {
            if (extnId.equals(AuthorityInfoAccess.oid))
                return new AuthorityInfoAccess(this);
            if (extnId.equals(AuthorityKeyIdentifier.oid))
                return new AuthorityKeyIdentifier(this);
            if (extnId.equals(BasicConstraints.oid))
                return new BasicConstraints(this);
            if (extnId.equals(CertificatePolicies.oid))
                return new CertificatePolicies(this);
            if (extnId.equals(CRLDistributionPoints.oid))
                return new CRLDistributionPoints(this);
            if (extnId.equals(ExtKeyUsage.extKeyUsageOid))
                return new ExtKeyUsage(this);
            if (extnId.equals(FreshestCRL.freshestCrlOid))
                return new FreshestCRL(this);
            if (extnId.equals(IssuerAlternativeName.issuerAlternativeNameOid))
                return new IssuerAlternativeName(this);
            if (extnId.equals(KeyUsage.keyUsageOid))
                return new KeyUsage(this);
            if (extnId.equals(
                    PrivateKeyUsagePeriod.privateKeyUsagePeriodOid))
                return new PrivateKeyUsagePeriod(this);
            if (extnId.equals(QCStatements.qcStatementsOid))
                return new QCStatements(this);
            if (extnId.equals(SubjectAlternativeName.oid))
                return new SubjectAlternativeName(this);
            if (extnId.equals(SubjectDirectoryAttributes.oid))
                return new SubjectDirectoryAttributes(this);
            if (extnId.equals(SubjectInfoAccess.oid))
                return new SubjectInfoAccess(this);
            if (extnId.equals(SubjectKeyIdentifier.oid))
                return new SubjectKeyIdentifier(this);
            if (extnId.equals(CertificateIssuer.oid))
                return new CertificateIssuer(this);
            if (extnId.equals(CRLNumber.oid))
                return new CRLNumber(this);
            if (extnId.equals(CRLReason.oid))
                return new CRLReason(this);
            if (extnId.equals(DeltaCRLIndicator.deltaCrlIndicatorOid))
                return new DeltaCRLIndicator(this);
            if (extnId.equals(HoldInstructionCode.holdInstructionCodeOid))
                return new HoldInstructionCode(this);
            if (extnId.equals(InvalidityDate.invalidityDateOid))
                return new InvalidityDate(this);
            if (extnId.equals(AcceptableResponses.oid))
                return new AcceptableResponses(this);
            if (extnId.equals(ArchiveCutoff.oid))
                return new ArchiveCutoff(this);
            if (extnId.equals(CrlIdentifier.oid))
                return new CrlIdentifier(this);
            if (extnId.equals(Nonce.nonceOid))
                return new Nonce(this);
            if (extnId.equals(ServiceLocator.oid))
                return new ServiceLocator(this);
            warn("NO_DECODER = " + extnId);
            return new UnsupportedExtension(this);
        }
        catch (Exception e) {
            throw new PkixCauseException(e);
        }
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream os) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();

        // Element order matters because ExtensionDecoder reads the identifier, flag and value by
        // position.
        seq.add(extnId);

        // Writing the flag only when it is true follows the DER rule that a field equal to its
        // DEFAULT is omitted. A non-critical extension therefore encodes as two elements,
        // identifier then value.
        if (critical)
            seq.add(new ASN1Boolean(true));

        seq.add(extnValue);
        // The caller's tag is passed on to the sequence encoding.
        seq.encode(tag, os);
    }

    @Override
    public String toString() {
        return "Extension [extnId=" + extnId + ", critical=" + critical
                + ", extnValue=" + extnValue + "]";
    }
}
