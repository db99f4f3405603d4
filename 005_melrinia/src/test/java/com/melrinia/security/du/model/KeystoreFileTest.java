package com.melrinia.security.du.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.CryptoException;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.EcbCipher;
import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.MacEngine;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.TwofishEngine;
import com.melrinia.security.file.FileStorageRegistry;
import com.melrinia.security.file.iit.asn.EncryptedKeyContainer;
import com.melrinia.security.file.iit.asn.KeyBundle;
import com.melrinia.security.file.iit.asn.KeyEnvelope;
import com.melrinia.security.file.iit.asn.ValuePair;
import com.melrinia.security.file.iit.jks.PrivateKeyContainer;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.bouncycastle.asn1.ASN1EncodableVector;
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
        AlgorithmIdentifier alg = new AlgorithmIdentifier(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"));
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(BigInteger.TEN));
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
    void keyOfOpenedFileUnlocksWithItsPasswordOnly(@TempDir Path dir) throws Exception {
        File file = dir.resolve("keys.dat").toFile();
        MelriniaFileStorage storage = new MelriniaFileStorage();
        storage.createKeystore(file.toURI().toURL());
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName("key1");
        key.setSystemName("bank");
        key.setKeypairId(1);
        key.changePassword(null, "123456".toCharArray());
        storage.copyKeyToKeyStore(key);

        FileStorageRegistry.scanClassPath();
        KeystoreFile opened = KeystoreFile.open(file.getPath());
        assertEquals("key1", opened.getKeys()[0].getLabel());
        KeyEntry unlocked = opened.getPrivateKey("key1", "123456".toCharArray());
        assertArrayEquals(key.getPublicKeyData(), unlocked.getEncoded());
        // the curve parameters of the key, one per line
        assertTrue(unlocked.getDescription().contains("\nPx = "), unlocked.getDescription());
        // the format holds no password check: another password gives another key
        assertFalse(Arrays.equals(key.getPublicKeyData(),
                opened.getPrivateKey("key1", "654321".toCharArray()).getEncoded()));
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

    /**
     * A JKS key file: the key container made by the project's PrivateKeyContainer, protected under the key
     * password as JKS protects a key (salt, SHA-1 key stream, SHA-1 check), stored by the JDK's JKS keystore.
     */
    private String jksFile(String name, String password) throws Exception {
        byte[] d = new byte[32];
        new SecureRandom().nextBytes(d);
        byte[] plain = new PrivateKeyContainer(new ASN1Integer(0),
                SignatureParamsCodec.buildPrivateKeyInfo(AttributeOids.OID_1_3_1_1, ECDomain.domain257B, SBox.sboxSetA),
                new ASN1OctetString(d), new Attributes()).encode();
        byte[] pwd = password.getBytes("UTF-16BE");
        byte[] protectedKey = new byte[20 + plain.length + 20];
        new SecureRandom().nextBytes(protectedKey); // the salt
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] stream = Arrays.copyOf(protectedKey, 20);
        for (int i = 0; i < plain.length; i++) {
            if (i % 20 == 0) {
                sha.update(pwd);
                stream = sha.digest(stream);
            }
            protectedKey[20 + i] = (byte) (plain[i] ^ stream[i % 20]);
        }
        sha.update(pwd);
        System.arraycopy(sha.digest(plain), 0, protectedKey, 20 + plain.length, 20);
        KeyStore jks = KeyStore.getInstance("JKS");
        jks.load(null, null);
        jks.setKeyEntry("owner", new EncryptedPrivateKeyInfo("1.3.6.1.4.1.42.2.17.1.1", protectedKey).getEncoded(), null);
        String path = dir.resolve(name).toString();
        try (OutputStream out = new FileOutputStream(path)) {
            jks.store(out, "storepass".toCharArray());
        }
        return path;
    }

    @Test
    void jksKeyOpensWithItsPasswordOnly() throws Exception {
        KeystoreFile file = KeystoreFile.open(jksFile("key.jks", "keypass"));
        assertTrue(file.isPlainFormat()); // read only: Import and Delete refuse it
        assertEquals("owner", file.getKeys()[0].getLabel());

        CryptoException wrong = assertThrows(CryptoException.class,
                () -> file.getPrivateKey("owner", "wrong".toCharArray()));
        assertEquals("Wrong password.", new ApplicationException(wrong).getMessage()); // what KeyNode shows

        KeyEntry key = file.getPrivateKey("owner", "keypass".toCharArray());
        assertTrue(key.isReady());
        assertEquals("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", key.getPolicyOid());
    }

    /**
     * An IIT key container: the key made by the project's EncryptedKeyContainer, encrypted (GOST 28147 ECB,
     * the last 4 bytes in a block that ends in the salt) and MACed under the key from the password, as
     * KeystoreReader reads it.
     */
    private String iitFile(String name, String password) throws Exception {
        byte[] d = new byte[32];
        new SecureRandom().nextBytes(d);
        byte[] plain = null;
        for (long meta = 0; plain == null || plain.length % 8 != 4; meta = meta * 256 + 128) {
            plain = new EncryptedKeyContainer(new ASN1Integer(meta),
                    SignatureParamsCodec.buildPrivateKeyInfo(AttributeOids.OID_1_3_1_1, ECDomain.domain257B, SBox.sboxSetA),
                    new ASN1OctetString(d), new Attributes()).encode();
        }
        KeyedDigest256 hash = new KeyedDigest256(SBox.sboxSetA);
        byte[] key = password.getBytes();
        for (int i = 0; i < 10000; i++) {
            hash.clearSync();
            hash.update(key, 0, key.length);
            key = hash.digest();
            Asn1Util.reverse(key);
        }
        int body = plain.length - 4;
        byte[] encrypted = new byte[plain.length];
        byte[] last = new byte[8];
        EcbCipher ecb = new EcbCipher(SBox.sboxSetA);
        ecb.init(0, new TwofishEngine(key));
        ecb.processBytes(plain, 0, encrypted, 0, body);
        ecb.processBytes(Arrays.copyOf(Arrays.copyOfRange(plain, body, plain.length), 8), 0, last, 0, 8);
        System.arraycopy(last, 0, encrypted, body, 4);
        MacEngine mac = new MacEngine(SBox.sboxSetA);
        mac.init(new TwofishEngine(key));
        mac.update(plain, 0, plain.length);
        ValuePair macAndSalt = new ValuePair(new ASN1OctetString(mac.doFinal()),
                new ASN1OctetString(Arrays.copyOfRange(last, 4, 8)));
        String path = dir.resolve(name).toString();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(new KeyBundle(new KeyEnvelope(new ASN1ObjectIdentifier(new long[] {1, 3, 6, 1, 4, 1, 19398, 1, 1, 1, 2}),
                    macAndSalt), new ASN1OctetString(encrypted)).encode());
        }
        return path;
    }

    @Test
    void iitKeyOpensWithItsPasswordOnly() throws Exception {
        KeystoreFile file = KeystoreFile.open(iitFile("Key-6.dat", "keypass"));
        assertTrue(file.isPlainFormat());
        assertEquals("IIT Private Key", file.getKeys()[0].getLabel());

        CryptoException wrong = assertThrows(CryptoException.class,
                () -> file.getPrivateKey("IIT Private Key", "wrong".toCharArray()));
        assertEquals("Wrong password.", new ApplicationException(wrong).getMessage());

        KeyEntry key = file.getPrivateKey("IIT Private Key", "keypass".toCharArray());
        assertTrue(key.isReady());
        assertEquals("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", key.getPolicyOid());
    }
}
