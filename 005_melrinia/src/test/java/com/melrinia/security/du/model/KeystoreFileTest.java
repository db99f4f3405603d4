package com.melrinia.security.du.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.CryptoException;
import com.melrinia.security.file.FileStorageRegistry;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.du.KeyFileMaker;

/**
 * DeviceUtils' key-file jobs through its model, as the tree nodes and toolbar actions call it: a key file of each
 * format opens and its key unlocks with its password only (the MELRINIA format holds no password check: another
 * password gives another key), a certificate for the key is imported and stays in the file, Delete removes the
 * key from the file, and a refresh reads the file again.
 */
class KeystoreFileTest {

    private static final char[] PASSWORD = "keypass".toCharArray();

    @TempDir
    Path folder;

    @BeforeAll
    static void scan() {
        FileStorageRegistry.scanClassPath(); // as MainFrame does on start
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
        // The unlocked key must carry the public key that was generated.
        assertArrayEquals(key.getPublicKeyData(), unlocked.getEncoded());
        // the curve parameters of the key, one per line
        assertTrue(unlocked.getDescription().contains("\nPx = "), unlocked.getDescription());
        // the format holds no password check: another password gives another key
        assertFalse(Arrays.equals(key.getPublicKeyData(),
                opened.getPrivateKey("key1", "654321".toCharArray()).getEncoded()));
    }

    @Test
    void keyTakesItsCertificate() throws Exception {
        String path = folder.resolve("key.dat").toString();
        KeyFileMaker.melrinia(folder.resolve("key.dat"), "main", PASSWORD);
        KeystoreFile file = KeystoreFile.open(path);
        assertTrue(file.isMyStorageFormat2()); // Import and Delete are allowed on this format
        KeyEntry key = file.getPrivateKey("main", PASSWORD);
        assertEquals(0, key.getCertificateCount()); // Import is enabled for it

        // The certificate is made for this key's public encoding.
        byte[] cert = KeyFileMaker.certificate(key.getEncoded(), "Key Owner");
        key.install(cert);

        // A fresh open shows that install wrote the certificate to the file, not just to memory.
        KeyEntry reread = KeystoreFile.open(path).getPrivateKey("main", PASSWORD);
        assertEquals(1, reread.getCertificateCount());
        CertificateInfo[] certs = reread.getCertificates();
        assertEquals("Key Owner", certs[0].getCommonName());
        assertArrayEquals(cert, certs[0].getEncoded()); // what Export writes
    }

    @Test
    void deletedKeyIsGoneFromTheFileOnRefresh() throws Exception {
        String path = folder.resolve("key.dat").toString();
        KeyFileMaker.melrinia(folder.resolve("key.dat"), "main", PASSWORD);
        // Two opens of one path: the first plays the copy the tree shows, the second the key
        // Delete acts on.
        KeystoreFile shown = KeystoreFile.open(path);
        KeyEntry key = KeystoreFile.open(path).getPrivateKey("main", PASSWORD);

        assertTrue(key.isValid()); // what Delete calls; it removes the key from its storage
        // The shown copy still lists the key until it is reloaded.
        assertEquals(1, shown.getKeys().length);
        shown.reload(); // Refresh
        assertEquals(0, shown.getKeys().length);
    }

    /** A read-only key file: it opens, a wrong password is refused with the message KeyNode shows. */
    private static void opensWithItsPasswordOnly(String path, String alias) throws Exception {
        KeystoreFile file = KeystoreFile.open(path);
        assertTrue(file.isPlainFormat()); // Import and Delete refuse it
        assertEquals(alias, file.getKeys()[0].getLabel());

        // These formats check the password, unlike MELRINIA, so a wrong one throws.
        CryptoException wrong = assertThrows(CryptoException.class,
                () -> file.getPrivateKey(alias, "wrong".toCharArray()));
        // ApplicationException turns the CryptoException into the text the user sees.
        assertEquals("Wrong password.", new ApplicationException(wrong).getMessage());

        KeyEntry key = file.getPrivateKey(alias, PASSWORD);
        assertTrue(key.isReady());
        // JKS and IIT files must report the same policy OID.
        assertEquals("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", key.getPolicyOid());
    }

    @Test
    void jksKeyOpensWithItsPasswordOnly() throws Exception {
        KeyFileMaker.jks(folder.resolve("key.jks"), "owner", PASSWORD);
        opensWithItsPasswordOnly(folder.resolve("key.jks").toString(), "owner");
    }

    @Test
    void jksWithATrustedCertificateOpens() throws Exception {
        Path path = folder.resolve("key.jks");
        KeyFileMaker.jks(path, "owner", PASSWORD);
        // This store password must be the one KeyFileMaker.jks used, or load fails its integrity
        // check.
        KeyStore jks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(path)) {
            jks.load(in, "storepass".toCharArray());
        }
        try (InputStream in = getClass().getResourceAsStream("/com/melrinia/security/certificate/test-cert.der")) {
            // A trusted-certificate entry beside the key entry must not stop the file from
            // opening.
            jks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        try (OutputStream out = Files.newOutputStream(path)) {
            jks.store(out, "storepass".toCharArray());
        }
        KeystoreFile file = KeystoreFile.open(path.toString());
        // anyMatch is used rather than index 0 because a JKS gives no fixed entry order.
        assertTrue(Arrays.stream(file.getKeys()).anyMatch(k -> "owner".equals(k.getLabel())));
    }

    @Test
    void iitKeyOpensWithItsPasswordOnly() throws Exception {
        KeyFileMaker.iit(folder.resolve("Key-6.dat"), PASSWORD);
        opensWithItsPasswordOnly(folder.resolve("Key-6.dat").toString(), "IIT Private Key");
    }
}
