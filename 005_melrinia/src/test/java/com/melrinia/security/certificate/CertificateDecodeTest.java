package com.melrinia.security.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.du.model.CertificateInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * DeviceUtils shows a key's certificate: the decoder reads an openssl certificate (EC, with policy qualifiers,
 * CRL distribution point with reasons and CRL issuer, otherName and dirName alternative names, AIA, QC statement)
 * and gives the fields of the certificate panels; the JDK's own parser is the reference.
 */
class CertificateDecodeTest {

    @Test
    void givesTheFieldsTheCertificatePanelsShow() throws Exception {
        byte[] der;
        // If test-cert.der is missing beside this class, the stream is null and readAllBytes
        // throws NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("test-cert.der")) {
            der = in.readAllBytes();
        }
        // The JDK parser supplies the expected values whose text depends on the platform, such as
        // dates and the key encoding.
        X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));

        CertificateInfo cert = new CertificateInfo(der);

        // CertV1FieldsPanel, row by row
        assertEquals("v3", cert.getVersion());
        // The serial is the lowercase hex of the INTEGER content bytes. The leading 00 keeps a1's
        // high bit from making the number negative.
        assertEquals("00a1b2c3d4", cert.getSerial());
        // Issuer and subject are the same name here, with one attribute per line.
        assertEquals("CN=Test User\nO=Test Org\nC=UA", cert.getIssuerInfo());
        assertEquals(jdk.getSigAlgOID(), cert.getSignatureAlgorithm());
        assertEquals(jdk.getNotBefore().toString(), cert.getNotBefore());
        assertEquals(jdk.getNotAfter().toString(), cert.getNotAfter());
        assertEquals("CN=Test User\nO=Test Org\nC=UA", cert.getSubject());
        assertEquals(Asn1Util.toHexSpaced(jdk.getPublicKey().getEncoded()), cert.getPublicKey());
        assertEquals("Test User", cert.getCommonName());

        // CertExtensionsPanel: the non-critical extensions with their values
        CertExtension[] extensions = cert.getAttributes();
        Set<String> oids = new TreeSet<>();
        for (CertExtension ext : extensions) {
            oids.add(ext.getExtnId().toString());
            byte[] wrapped = jdk.getExtensionValue(ext.getExtnId().toString()); // OCTET STRING around the value
            byte[] value = ext.getExtnValueBytes();
            // The JDK value keeps an OCTET STRING header in front, so only its last value.length
            // bytes are compared.
            assertArrayEquals(Arrays.copyOfRange(wrapped, wrapped.length - value.length, wrapped.length), value);
            // This is called only for a possible exception: an extension that cannot be mapped
            // fails the test.
            ext.getExtension(); // each maps to its typed extension
        }
        // Sorted sets ignore order, so the decoder must list exactly the non-critical extensions,
        // no more and no fewer.
        assertEquals(new TreeSet<>(jdk.getNonCriticalExtensionOIDs()), oids);

        // Export writes the certificate back as it was read
        assertArrayEquals(der, cert.getEncoded());
    }
}
