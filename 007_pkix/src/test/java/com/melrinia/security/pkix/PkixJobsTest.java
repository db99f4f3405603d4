/*
 * Runs the pkix package's decoding, encoding and verification against fixture files read with
 * JcaAdapters.resource, and against small DER arrays written out by hand. JcaAdapters supplies the
 * RSA verifier and the SHA-256 digest adapters, while the JDK's own certificate parser gives
 * reference names and dates. Several tests check that a structure encodes back to the bytes it was
 * read from, or that a one-bit change makes verification fail or throw. Others cover ASN.1 fields
 * left out or defaulted, the DSTU and GOST signature byte forms of CryptoConverter, key usage and
 * basic constraints checks, and chain building from a pool.
 */
package com.melrinia.security.pkix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.pkix.cms.ContentInfo;
import com.melrinia.security.pkix.cms.DigestedData;
import com.melrinia.security.pkix.cms.EncapsulatedContentInfo;
import com.melrinia.security.pkix.cms.ESSCertIDv2;
import com.melrinia.security.pkix.cms.EnvelopedData;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.cms.SignedData;
import com.melrinia.security.pkix.cms.SignerInfos;
import com.melrinia.security.pkix.cms.SigningCertificateV2;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.ocsp.BasicOCSPResponse;
import com.melrinia.security.pkix.ocsp.CSType;
import com.melrinia.security.pkix.ocsp.OCSPResponse;
import com.melrinia.security.pkix.ocsp.ResponseStatus;
import com.melrinia.security.pkix.tsp.Accuracy;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.CertificateList;
import com.melrinia.security.pkix.x509.DistributionPoint;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.NameAttribute;
import com.melrinia.security.pkix.x509.ReasonBits;
import com.melrinia.security.pkix.x509.ReasonFlags;
import com.melrinia.security.pkix.x509.ext.BasicConstraints;
import com.melrinia.security.pkix.x509.ext.CRLNumber;
import com.melrinia.security.pkix.x509.ext.UsageBits;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The PKIX jobs on structures made with openssl: an RSA certificate (serial 0x1234, CA, OCSP
 * signing), a CMS SignedData, an OCSP response and a CRL that revoke that serial.
 */
class PkixJobsTest {

    /**
     * The same certificate's key verifies the certificate itself, signed.p7s, the OCSP response
     * and the CRL, so each of those tests builds its RsaVerifier from it.
     */
    private static final String CERT = "signer.cer";

    @Test
    void certificateNamesValidityAndExtensions() throws Exception {
        Certificate cert = Certificate.getInstance(JcaAdapters.resource(CERT));
        // The JDK parser reads the same bytes to give the expected subject and validity dates.
        java.security.cert.X509Certificate jdk = (java.security.cert.X509Certificate)
                java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(JcaAdapters.resource(CERT)));

        assertEquals("Test Signer", cert.getInfo().getSubject().getAttribute(NameAttribute.CN));
        assertEquals(jdk.getSubjectX500Principal(), cert.getSubjectDN());
        assertEquals(BigInteger.valueOf(0x1234), cert.getSerialNumber());
        assertEquals(jdk.getNotBefore(), cert.getNotBefore());
        assertEquals(jdk.getNotAfter(), cert.getNotAfter());
        // 1.2.840.113549.1.1.11 is the OID of sha256WithRSAEncryption.
        assertEquals("1.2.840.113549.1.1.11", cert.getSigAlgOID());

        // getKeyUsage gives one boolean per key usage bit, indexed by UsageBits.getIndex().
        boolean[] usage = cert.getKeyUsage();
        assertTrue(usage[UsageBits.DIGITAL_SIGNATURE.getIndex()]);
        assertTrue(usage[UsageBits.KEY_CERT_SIGN.getIndex()]);
        assertFalse(usage[UsageBits.KEY_AGREEMENT.getIndex()]);
        assertTrue(new BasicConstraints(cert.getInfo().getExtension(BasicConstraints.OID)).isCA());
        assertTrue(cert.isOCSPCertificate());
        assertFalse(cert.isTSPCertificate());
        // encode must give back the exact input bytes, not just an equivalent encoding.
        assertArrayEquals(JcaAdapters.resource(CERT), cert.encode());
    }

    @Test
    void certificateSignatureVerifiesAndTamperedFails() throws Exception {
        byte[] encoded = JcaAdapters.resource(CERT);
        // The verifier takes its key from the same certificate, so this checks a self-signed
        // signature.
        JcaAdapters.RsaVerifier verifier = new JcaAdapters.RsaVerifier(encoded);
        assertTrue(Certificate.getInstance(encoded).verify(verifier));

        // the last byte belongs to the signature
        byte[] tampered = encoded.clone();
        tampered[tampered.length - 1] ^= 1;
        assertFalse(Certificate.getInstance(tampered).verify(verifier));
    }

    @Test
    void signedDataVerifiesAndTamperedContentFails() throws Exception {
        JcaAdapters.RsaVerifier verifier = new JcaAdapters.RsaVerifier(JcaAdapters.resource(CERT));
        byte[] p7s = JcaAdapters.resource("signed.p7s");

        SignedData signed = ContentInfo.getInstance(p7s).getSignedData();
        // signed.p7s carries the signer's certificate as its first certificate.
        assertEquals(verifier.getCertificate(), signed.getCertificate(0));
        assertTrue(signed.verifyInternalData(new JcaAdapters.Sha256(), verifier));

        // a changed byte of the signed content no longer matches the messageDigest attribute
        byte[] content = "hello pkix\n".getBytes("US-ASCII");
        // The content lies in p7s as plain bytes, so indexOf can find it and one bit is flipped in
        // place.
        int at = indexOf(p7s, content);
        p7s[at] ^= 1;
        SignedData changed = ContentInfo.getInstance(p7s).getSignedData();
        // SignerInfo reports it as "Incorrect digest of data."
        assertThrows(PKIXException.class, () -> changed.verifyInternalData(new JcaAdapters.Sha256(), verifier));
    }

    @Test
    void externalStreamVerifiesEverySigner() throws Exception {
        JcaAdapters.RsaVerifier verifier = new JcaAdapters.RsaVerifier(JcaAdapters.resource(CERT));
        SignedData signed = ContentInfo.getInstance(JcaAdapters.resource("signed.p7s")).getSignedData();
        // the same signer twice: each of them must hash the whole data
        SignerInfos twice = new SignerInfos();
        twice.addElement(signed.getSignerInfos().elementAt(0));
        twice.addElement(signed.getSignerInfos().elementAt(0));
        signed.setSignerInfos(twice);

        // Two digest adapters and two verifiers are given, one for each of the two signer entries,
        // and the content comes from a stream rather than from inside the p7s.
        assertTrue(signed.verifyExternalData(Arrays.<DigestAdapter>asList(new JcaAdapters.Sha256(), new JcaAdapters.Sha256()),
                Arrays.<VerifyAdapter>asList(verifier, verifier),
                new java.io.ByteArrayInputStream("hello pkix\n".getBytes("US-ASCII"))));
    }

    @Test
    void signingCertificateV2WithDefaultAlgorithmAndNoIssuerSerialDecodes() throws Exception {
        // SigningCertificateV2 { certs { ESSCertIDv2 { certHash } } }: id-sha256 by DEFAULT, no issuerSerial
        byte[] der = new byte[40];
        // 0x30 0x26 opens a 38-byte SEQUENCE, 0x30 0x24 (36) and 0x30 0x22 (34) nest the certs
        // list and the ESSCertIDv2, and 0x04 0x20 opens a 32-byte OCTET STRING: 8 header bytes
        // plus 32 fill the 40.
        System.arraycopy(new byte[] {0x30, 0x26, 0x30, 0x24, 0x30, 0x22, 0x04, 0x20}, 0, der, 0, 8);
        // All 32 hash bytes are 0x11.
        Arrays.fill(der, 8, der.length, (byte) 0x11);
        SigningCertificateV2 signing = (SigningCertificateV2) ASN1Util.decode(SigningCertificateV2.TEMPLATE, der);

        ESSCertIDv2 id = signing.getCerts().elementAt(0);
        // With the hash algorithm absent, the DEFAULT id-sha256 OID must be filled in.
        assertEquals(new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1"), id.getHashAlgorithm());
        assertNull(id.getIssuerSerial());
        // without issuerSerial the entry names no serial, so no certificate is matched by one
        assertNull(signing.getESSCertIDv2(Certificate.getInstance(JcaAdapters.resource(CERT))));
    }

    @Test
    void signedDataWithoutSignersIsNotVerified() throws Exception {
        SignedData signed = ContentInfo.getInstance(JcaAdapters.resource("signed.p7s")).getSignedData();
        // An empty SignerInfos replaces the parsed one; with no signers, both checks must throw
        // rather than report success.
        signed.setSignerInfos(new SignerInfos());
        assertThrows(PKIXException.class, () -> signed.verifyInternalData(
                Collections.<DigestAdapter>emptyList(), Collections.<VerifyAdapter>emptyList()));
        assertThrows(PKIXException.class, () -> signed.verifySigningCertificateV2(
                Collections.<DigestAdapter>emptyList(), Collections.<Certificate>emptyList()));
    }

    @Test
    void ocspResponseVerifiesAndReadsStatus() throws Exception {
        JcaAdapters.RsaVerifier verifier = new JcaAdapters.RsaVerifier(JcaAdapters.resource(CERT));
        byte[] der = JcaAdapters.resource("ocsp-response.der");

        OCSPResponse response = OCSPResponse.getInstance(der);
        assertEquals(ResponseStatus.SUCCESSFUL, response.getStatus());
        BasicOCSPResponse basic = response.getBytes().getBasicResponse();
        assertTrue(basic.verify(verifier));
        // The first single response must report the certificate as revoked.
        assertEquals(CSType.REVOKED, basic.getRespData().getResponses().elementAt(0).getCertStatus().getStatusType());

        // One bit of the signature is flipped and the bytes are set back as a new bit string,
        // after which verify must fail.
        byte[] signature = basic.getSignature().getBits();
        signature[0] ^= 1;
        basic.setSignature(new ASN1BitString(signature, 0));
        assertFalse(basic.verify(verifier));
    }

    @Test
    void crlVerifiesAndFindsRevokedCertificate() throws Exception {
        byte[] certDer = JcaAdapters.resource(CERT);
        byte[] crlDer = JcaAdapters.resource("signer.crl");
        JcaAdapters.RsaVerifier verifier = new JcaAdapters.RsaVerifier(certDer);
        Certificate cert = Certificate.getInstance(certDer);

        CertificateList crl = CertificateList.getInstance(crlDer);
        // Both the decoded CRL and verifyUndecoded, which works on the raw bytes, must accept the
        // signature.
        assertTrue(crl.verify(verifier));
        assertTrue(CertificateList.verifyUndecoded(crlDer, verifier));
        assertArrayEquals(crlDer, crl.encode());

        // The CRL lists the test certificate, but serial 7 has no entry, so its lookup returns
        // null.
        assertTrue(crl.isContain(cert));
        assertNotNull(crl.getCertificateInfo(cert));
        assertNull(crl.getCertificateInfo(new ASN1Integer(7)));
        assertNotNull(crl.getTbsCertList().getCrlExtensions().getExtension(CRLNumber.OID));
        assertTrue(crl.getNextUpdate().after(crl.getThisUpdate()));
        assertFalse(crl.isDelta());

        byte[] tampered = crlDer.clone();
        // The last byte lies in the signature, so checking the raw bytes must now fail.
        tampered[tampered.length - 1] ^= 1;
        assertFalse(CertificateList.verifyUndecoded(tampered, verifier));
    }

    @Test
    void uaSignatureFormsRoundTrip() throws Exception {
        byte[] raw = new byte[64];
        for (int i = 0; i < raw.length; i++) {
            // The values 1, 8, 15 and so on wrap modulo 256, and 7i + 1 first reaches 0 mod 256 at
            // i = 73, so raw[32] below is the only zero byte.
            raw[i] = (byte) (i * 7 + 1);
        }
        raw[32] = 0; // a half with a leading zero octet

        AlgorithmIdentifier dstuLe = new AlgorithmIdentifier(OidUA.PKI_DSTU4145_PB_LE);
        ASN1BitString bits = CryptoConverter.signBytes2BitString(dstuLe, raw);
        // the body is an OCTET STRING holding the reversed signature
        byte[] reversed = raw.clone();
        // reversed is raw read backwards, starting with byte 63.
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = raw[raw.length - 1 - i];
        }
        assertArrayEquals(reversed, ASN1OctetString.getInstance(bits.getBits()).toByteArray());
        // Both decoders, from the bit string and from an OCTET STRING of its bits, must give raw
        // back, zero byte included.
        assertArrayEquals(raw, CryptoConverter.signBitString2Bytes(dstuLe, bits));
        assertArrayEquals(raw, CryptoConverter.signOctetString2Bytes(dstuLe, new ASN1OctetString(bits.getBits())));

        AlgorithmIdentifier gost = new AlgorithmIdentifier(OidUA.PKI_GOST34310_WITH_GOST34311);
        // For the GOST form only the round trip is checked, not the inner layout.
        assertArrayEquals(raw, CryptoConverter.signBitString2Bytes(gost, CryptoConverter.signBytes2BitString(gost, raw)));
    }

    @Test
    void digestedDataDecodes() throws Exception {
        EncapsulatedContentInfo content = new EncapsulatedContentInfo(ContentInfo.DATA);
        content.setContent(new ASN1OctetString("hello pkix\n".getBytes("US-ASCII")));
        DigestedData digested = new DigestedData(new ASN1Integer(0),
                new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1"), content, new ASN1OctetString(new byte[32]));

        // Encoding, decoding and encoding again must give the same bytes; the 32-byte zero digest
        // is never compared with the content.
        assertArrayEquals(digested.encode(), DigestedData.getInstance(digested.encode()).encode());
    }

    @Test
    void accuracyMillisReadsAndWritesTagged() throws Exception {
        // Accuracy ::= SEQUENCE { millis [0] 500 }
        byte[] der = {0x30, 0x04, (byte) 0x80, 0x02, 0x01, (byte) 0xF4};
        // 0x01 0xF4 is 1*256 + 244 = 500; seconds is absent and must read as null.
        Accuracy accuracy = (Accuracy) ASN1Util.decode(Accuracy.TEMPLATE, der);

        assertNull(accuracy.getSeconds());
        assertEquals(500, accuracy.getMillis().intValue());
        assertArrayEquals(der, accuracy.encode());
    }

    @Test
    void keyAgreementCheckRejectsShortKeyUsage() throws Exception {
        // the key usage holds only digitalSignature, a bit string of one bit
        Certificate leaf = Certificate.getInstance(JcaAdapters.resource("chain-leaf.cer"));
        // keyAgreement is bit 4, but the string holds only bit 0, so the check must throw rather
        // than read past its end.
        assertThrows(PKIXException.class, () -> EnvelopedData.checkKeyUsage(leaf));
    }

    @Test
    void distributionPointWithIssuerOnlyReadsReasons() throws Exception {
        // reasons privilegeWithdrawn (bit 7) and aACompromise (bit 8), cRLIssuer URI http://x
        byte[] der = {0x30, 0x11, (byte) 0x81, 0x03, 0x07, 0x01, (byte) 0x80,
                (byte) 0xA2, 0x0A, (byte) 0x86, 0x08, 'h', 't', 't', 'p', ':', '/', '/', 'x'};
        // 0x81 0x03 0x07 0x01 0x80 is reasons [1], 3 bytes with 7 unused bits, so the 9 bits 0x01
        // 0x80 set bits 7 and 8; 0xA2 0x0A wraps cRLIssuer [2] holding an 8-character URI [6].
        DistributionPoint point = (DistributionPoint) ASN1Util.decode(DistributionPoint.TEMPLATE, der);

        assertNull(point.getDistributionPoint());
        assertTrue(point.getReasons().getBit(ReasonBits.PRIVILEGE_WITHDRAWN));
        assertTrue(point.getReasons().getBit(ReasonBits.AA_COMPROMISE));
        assertFalse(point.getReasons().getBit(ReasonBits.KEY_COMPROMISE));
        assertArrayEquals(der, point.encode());
        // privilegeWithdrawn alone is bit 7, the lowest bit of the first byte, so it encodes as
        // length 2 with 0 unused bits and content 0x01.
        assertArrayEquals(new byte[] {0x03, 0x02, 0x00, 0x01}, new ReasonFlags(ReasonBits.PRIVILEGE_WITHDRAWN).encode());
    }

    @Test
    void caWithoutPathLengthIsUnlimited() throws Exception {
        Certificate cert = Certificate.getInstance(JcaAdapters.resource(CERT));
        Extension ext = cert.getInfo().getExtension(BasicConstraints.OID);

        // A CA certificate whose BasicConstraints has no path length must report
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, cert.getBasicConstraints());
        // Rebuilding the extension through BasicConstraints.getExtension(true) must give the
        // original extension bytes back.
        assertArrayEquals(ext.encode(), new BasicConstraints(ext).getExtension(true).encode());
    }

    @Test
    void chainSkipsPoolCertificatesWithoutKeyIdentifier() throws Exception {
        Certificate leaf = Certificate.getInstance(JcaAdapters.resource("chain-leaf.cer"));
        Certificate root = Certificate.getInstance(JcaAdapters.resource("chain-root.cer"));
        // a v1 certificate without extensions and one without a Subject Key Identifier come first
        List<Certificate> pool = Arrays.asList(Certificate.getInstance(JcaAdapters.resource("chain-noext.cer")),
                Certificate.getInstance(JcaAdapters.resource("chain-noski.cer")), root);

        // The chain runs from leaf to root, and the two certificates that come first in the pool
        // must be passed over without failing.
        assertEquals(Arrays.asList(leaf, root), leaf.getCertificateChain(pool));
    }

    /**
     * Scans each start index, copying a slice to compare, and returns the first match; when part
     * never appears it throws AssertionError, which fails the calling test.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        throw new AssertionError("not found");
    }
}
