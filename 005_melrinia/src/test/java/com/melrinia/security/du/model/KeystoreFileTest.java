package com.melrinia.security.du.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.file.FileStorageRegistry;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DeviceUtils' key-file jobs through its model, as the tree nodes and toolbar actions call it: a key file
 * opens, its key unlocks with the key password, a certificate for the key is imported and stays in the file,
 * Delete removes the key from the file, and a refresh reads the file again.
 */
class KeystoreFileTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void scan() {
        FileStorageRegistry.scanClassPath(); // as MainFrame does on start
    }

    /** A key file as MelriniaFileStorage writes it: the file under the default password, one key. */
    private String keyFile(String name) throws Exception {
        MelriniaFileStorage storage = new MelriniaFileStorage();
        storage.createKeystore();
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName("main");
        key.setKeypairId(4242L);
        key.setSystemName("du");
        key.changePassword(null, "keypass".toCharArray());
        storage.copyKeyToKeyStore(key, new Date());
        String path = dir.resolve(name).toString();
        try (OutputStream out = new FileOutputStream(path)) {
            storage.saveKeystore(out, null);
        }
        return path;
    }

    /** A certificate (not signed: Import does not verify) for the public key given as SubjectPublicKeyInfo. */
    private static byte[] certificateFor(byte[] publicKeyInfo) throws Exception {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"));
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.TEN));
        tbs.setIssuer(new X500Name("CN=Test CA"));
        tbs.setSubject(new X500Name("CN=Key Owner,O=Test Org"));
        tbs.setStartDate(new Time(new Date()));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        tbs.setSignature(alg);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(publicKeyInfo));
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(tbs.generateTBSCertificate());
        cert.add(alg);
        cert.add(new DERBitString(new byte[64]));
        return new DERSequence(cert).getEncoded("DER");
    }

    @Test
    void keyUnlocksAndTakesItsCertificate() throws Exception {
        String path = keyFile("key.dat");
        KeystoreFile file = KeystoreFile.open(path);
        assertTrue(file.isMyStorageFormat2()); // Import and Delete are allowed on this format
        KeyEntry[] labels = file.getKeys();
        assertEquals(1, labels.length);
        assertEquals("main", labels[0].getLabel());

        KeyEntry key = file.getPrivateKey("main", "keypass".toCharArray());
        assertTrue(key.isReady());
        assertEquals(0, key.getCertificateCount()); // Import is enabled for it
        assertEquals("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", key.getPolicyOid());

        byte[] cert = certificateFor(key.getEncoded());
        key.install(cert);

        KeyEntry reread = KeystoreFile.open(path).getPrivateKey("main", "keypass".toCharArray());
        assertEquals(1, reread.getCertificateCount());
        CertificateInfo[] certs = reread.getCertificates();
        assertEquals("Key Owner", certs[0].getCommonName());
        assertArrayEquals(cert, certs[0].getEncoded()); // what Export writes
    }

    @Test
    void deletedKeyIsGoneFromTheFileOnRefresh() throws Exception {
        String path = keyFile("key.dat");
        KeystoreFile shown = KeystoreFile.open(path);
        KeyEntry key = KeystoreFile.open(path).getPrivateKey("main", "keypass".toCharArray());

        assertTrue(key.isValid()); // what Delete calls; it removes the key from its storage
        assertEquals(1, shown.getKeys().length);
        shown.reload(); // Refresh
        assertEquals(0, shown.getKeys().length);
    }
}
