/*
 * Exposes a certificate parsed from ASN.1 through the standard X509Certificate API. It holds the
 * to-be-signed part, the signature algorithm and the signature bits. Most getters delegate to the
 * TBSCertificate: extensions, validity, names, unique IDs and version. The certificate encodes
 * itself as a SEQUENCE of those three parts. decode uses CertificateDecoder, which builds an
 * instance through the constructor.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.pkix.x509.ext.BasicConstraints;
import com.melrinia.security.certificate.CertExtension;
import com.melrinia.security.pkix.x509.ext.KeyUsage;
import com.melrinia.security.pkix.exception.GeneratorException;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.ext.BaseExtension;
import com.melrinia.security.pkix.x509.ext.UnsupportedExtension;
import com.melrinia.security.core.exceptions.ChainedException;
import com.melrinia.security.core.exception.DecodingException;
import com.melrinia.security.core.logging.LogFactory;
import com.melrinia.security.core.logging.LogSink;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Certificate extends X509Certificate implements ASN1Value {

    private final TBSCertificate info; // Подписываемая часть сертификата

    private final AlgorithmIdentifier algId; // Идентификатор алгоритма подписи

    private final ASN1BitString signature; // Подпись

    /**
     * The SEQUENCE tag is used by getTag, by encode(OutputStream) and by
     * CertificateDecoder.tagMatch, so all three agree on how a certificate is framed.
     */
    public static final ASN1Tag TAG = ASN1Sequence.TAG;

    private static ASN1Template DECODER = new CertificateDecoder();

    private static final LogSink LOG = LogFactory.create(Certificate.class);

    public Certificate(final TBSCertificate info, final AlgorithmIdentifier algId,
            final ASN1BitString signature) {

        LOG.debug("info = " + info + ", algId = " + algId + ", signature = " + signature);

        // All three parts are required; the getters below dereference them without null checks.
        CryptoUtils.checkNotNull(info, algId, signature);

        this.info = info;
        this.algId = algId;
        this.signature = signature;
    }

    /**
     * Reports true when any extension the parser kept as UnsupportedExtension is marked critical.
     * Any exception while reading the list also yields true, so a failure counts as having such an
     * extension.
     */
    @Override
    public boolean hasUnsupportedCriticalExtension() {
        final List<BaseExtension> extensions;

        try {
            extensions = info.getExtensionList();
            for (final BaseExtension e : extensions)
                if (e instanceof UnsupportedExtension) {
                    final UnsupportedExtension unknownExtension = (UnsupportedExtension) e;
                    if (unknownExtension.getExtension().isCritical())
                        return true;
                }
            return false;
        } catch (final Exception expt) {
            expt.printStackTrace();
            return true;
        }
    }

    @Override
    public Set getCriticalExtensionOIDs() {
        // The boolean argument selects the set: true gives the critical extension OIDs, and false,
        // in getNonCriticalExtensionOIDs, gives the rest.
        return info.getCriticalExtensionOids(true);
    }

    @Override
    public Set getNonCriticalExtensionOIDs() {
        return info.getCriticalExtensionOids(false);
    }

    @Override
    public byte[] getExtensionValue(final String oid) {
        LOG.debug("oid = " + oid);

        CryptoUtils.checkNotNull(oid);

        // The dotted string is turned into an OID so it can be looked up in the TBS extension
        // list; the result stays null when no extension has that OID.
        final ASN1ObjectIdentifier extnId = new ASN1ObjectIdentifier(oid);

        byte[] extnValue = null;

        if (info.hasExtension(extnId))
            extnValue = info.getExtension(extnId).getExtnValue().getOctets();

        return extnValue;
    }

    @Override
    public void checkValidity() throws CertificateExpiredException,
            CertificateNotYetValidException {
        final Calendar date = Calendar.getInstance();
        // Zeroing the milliseconds compares at whole-second precision; for example, 12:00:00.750
        // is checked as 12:00:00.000.
        date.set(Calendar.MILLISECOND, 0);

        checkValidity(date.getTime());
    }

    @Override
    public void checkValidity(final Date date) throws CertificateExpiredException,
            CertificateNotYetValidException {

        LOG.debug("date = " + date);

        CryptoUtils.checkNotNull(date);

        // The Validity object decides, throwing the expired or not-yet-valid exception for dates
        // outside its range.
        info.getValidity().checkValidity(date);
    }

    @Override
    public int getVersion() {
        // Returns the version number, 1 to 3, not its encoded value; a v3 certificate, encoded as
        // 2, gives 3.
        return info.getVersion().getNumber();
    }

    @Override
    public BigInteger getSerialNumber() {
        return info.getSerialNumber();
    }

    @Override
    public Principal getIssuerDN() {
        return info.getIssuer().getPrincipal();
    }

    @Override
    public Principal getSubjectDN() {

        return info.getSubject().getPrincipal();
    }

    @Override
    public Date getNotBefore() {
        return info.getValidity().getNotBefore().getDate();
    }

    @Override
    public Date getNotAfter() {
        return info.getValidity().getNotAfter().getDate();
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return info.encode();
    }

    @Override
    public String getSigAlgName() {
        // Returns the OID's string form, the same text as getSigAlgOID, rather than a name looked
        // up from it.
        return algId.getOidString().toString();
    }

    @Override
    public String getSigAlgOID() {
        return algId.getOid().toString();
    }

    @Override
    public byte[] getSigAlgParams() {
        return Asn1Util.encode(info.getSubjectPublicKeyInfo().getAlgorithm().getParameters());
    }

    @Override
    public byte[] getSignature() {
        return signature.getBytes();
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        // Returns null when the TBS part has no issuer unique ID; otherwise each bit becomes one
        // array element.
        if (info.hasIssuerUID())
            return info.getIssuerUID().toBooleanArray();
        return null;
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        if (info.hasSubjectUID())
            return info.getSubjectUID().toBooleanArray();
        return null;
    }

    @Override
    public boolean[] getKeyUsage() {
        final byte[] keyUsage = getExtensionValue(KeyUsage.OID.toString());
        try {
            // The extension's octets are decoded as a BIT STRING whose bits are the key usage
            // flags; a BER decoding error returns null.
            final ASN1BitString bits = ASN1BitString.decode(keyUsage);
            return bits.toBooleanArray();
        } catch (final InvalidBERException e) {
        }

        return null;
    }

    @Override
    public int getBasicConstraints() {
        final CertExtension ext = info.getExtension(BasicConstraints.OID);
        if (ext != null)
            try {
                // The stored CertExtension is rewrapped as an Extension so the BasicConstraints
                // parser can read it. The result is -1 when the extension is absent or cannot be
                // parsed.
                return new BasicConstraints(new Extension(ext.getExtnId(), ext.isCritical(), ext.getExtnValue()))
                        .getPathLenConstraint();
            } catch (final GeneratorException ex) {
                LOG.error("Gerring pathlenconstraint error", ex);
                return -1;
            }

        return -1;
    }

    public final String getSerialNumberString() {
        // BigInteger.toByteArray gives two's-complement bytes, so a serial such as 128 gives the
        // bytes 00 80, including the sign byte.
        return CryptoUtils.toHex(info.getSerialNumber().toByteArray());
    }

    @Override
    public byte[] getEncoded() {
        // getEncoded and encode give the same bytes, both produced by encode(ASN1Tag,
        // OutputStream) below.
        return Asn1Util.encode(this);
    }

    @Override
    public final byte[] encode() {
        return Asn1Util.encode(this);
    }

    public static Certificate decode(final byte[] encoding)
            throws DecodingException {
        try {
            return (Certificate) Asn1Util.decodeBytes(DECODER, encoding);
        } catch (final InvalidBERException e) {
            throw new DecodingException(2, e);
        }
    }

    @Override
    public void verify(final PublicKey key) throws CertificateException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
            SignatureException {
        throw new CertificateException("Unsupported method");

    }

    @Override
    public void verify(final PublicKey key, final String sigProvider)
            throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        throw new CertificateException("Unsupported method");

    }

    @Override
    public PublicKey getPublicKey() {
        return null;
    }

    public final TBSCertificate getInfo() {
        return this.info;
    }

    public final AlgorithmIdentifier getAlgId() {
        return this.algId;
    }

    @Override
    public final ASN1Tag getTag() {
        return TAG;
    }

    @Override
    public final void encode(final OutputStream out) throws IOException {
        // Writes with the default SEQUENCE tag.
        this.encode(TAG, out);
    }

    @Override
    public final void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        // The order TBS part, algorithm, then signature must match the element indexes
        // CertificateDecoder reads.
        final ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(info);
        seq.addElement(algId);
        seq.addElement(signature);

        seq.encode(tag, out);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the X509Certificate hash, which java.security.cert.Certificate derives from
        // getEncoded, and then mixes in the three fields.
        int result = super.hashCode();
        result = prime * result + (algId == null ? 0 : algId.hashCode());
        result = prime * result + (info == null ? 0 : info.hashCode());
        result = prime * result + (signature == null ? 0 : signature.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // java.security.cert.Certificate.equals compares getEncoded output, so field comparison is
        // reached only when both encodings match.
        if (!super.equals(obj))
            return false;

        if (getClass() != obj.getClass())
            return false;
        final Certificate other = (Certificate) obj;
        if (algId == null) {
            if (other.algId != null)
                return false;
        } else if (!algId.equals(other.algId))
            return false;
        if (info == null) {
            if (other.info != null)
                return false;
        } else if (!info.equals(other.info))
            return false;
        if (signature == null) {
            if (other.signature != null)
                return false;
        } else if (!signature.equals(other.signature))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Certificate [info=" + info + ", algId=" + algId + ", signature=" + signature
                + ']';
    }
}
