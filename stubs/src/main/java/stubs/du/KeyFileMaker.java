/*
 * Stand-in for the key issuer whose files the device utility (com.melrinia.security.du.DeviceUtils) opens: makes
 * one key file of each format the utility reads, with the project's own classes, and a certificate for the first
 * key, to try Import with:
 *   key.dat    MELRINIA key file (MelriniaFileStorage; the file under the storage's default password), key "main"
 *   key.jks    JKS key store (the JDK's JKS, the key container by the project's PrivateKeyContainer), key "owner"
 *   Key-6.dat  IIT key container (the project's EncryptedKeyContainer, KeyBundle ...), key "IIT Private Key"
 *   main.cer   a certificate (not signed by a CA) for the key in key.dat
 * Every key is under the given key password.
 *
 * Start: java ... stubs.du.KeyFileMaker <folder> <key password>
 */
package stubs.du;

import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.EcbCipher;
import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.MacEngine;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;
import com.melrinia.security.file.iit.asn.EncryptedKeyContainer;
import com.melrinia.security.file.iit.asn.KeyBundle;
import com.melrinia.security.file.iit.asn.KeyEnvelope;
import com.melrinia.security.file.iit.asn.ValuePair;
import com.melrinia.security.file.iit.jks.PrivateKeyContainer;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public final class KeyFileMaker {

    private KeyFileMaker() {
    }

    public static void main(String... args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: KeyFileMaker <folder> <key password>");
            System.exit(2);
        }
        Path dir = Paths.get(args[0]);
        Files.createDirectories(dir);
        char[] password = args[1].toCharArray();
        byte[] publicKey = melrinia(dir.resolve("key.dat"), "main", password);
        Files.write(dir.resolve("main.cer"), certificate(publicKey, "main"));
        jks(dir.resolve("key.jks"), "owner", password);
        iit(dir.resolve("Key-6.dat"), password);
        System.out.println("key.dat, key.jks, Key-6.dat and main.cer made in " + dir);
    }

    /** Makes a MELRINIA key file with one new DSTU 4145 key; returns the key's SubjectPublicKeyInfo. */
    public static byte[] melrinia(Path file, String alias, char[] password) throws Exception {
        MelriniaFileStorage storage = new MelriniaFileStorage();
        storage.createKeystore();
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName(alias);
        key.setKeypairId(1L);
        key.setSystemName("du");
        key.changePassword(null, password);
        storage.copyKeyToKeyStore(key, new Date());
        try (OutputStream out = Files.newOutputStream(file)) {
            storage.saveKeystore(out, null);
        }
        return key.getPublicKeyData();
    }

    /** A certificate for the key given as SubjectPublicKeyInfo; its signature is blank (Import does not verify it). */
    public static byte[] certificate(byte[] publicKeyInfo, String commonName) throws Exception {
        org.bouncycastle.asn1.x509.AlgorithmIdentifier alg = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                new org.bouncycastle.asn1.ASN1ObjectIdentifier(AttributeOids.OID_1_3_1_1.toString()));
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(BigInteger.valueOf(System.currentTimeMillis())));
        tbs.setIssuer(new X500Name("CN=Test CA,O=Test"));
        tbs.setSubject(new X500Name("CN=" + commonName + ",O=Test"));
        tbs.setStartDate(new Time(new Date()));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365L * 86400000L)));
        tbs.setSignature(alg);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(publicKeyInfo));
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(tbs.generateTBSCertificate());
        cert.add(alg);
        cert.add(new DERBitString(new byte[64]));
        return new DERSequence(cert).getEncoded("DER");
    }

    /** The algorithm of the made JKS and IIT keys: DSTU 4145, 257-bit curve, S-box set A. */
    private static AlgorithmIdentifier keyAlgorithm() {
        return SignatureParamsCodec.buildAlgorithmId(AttributeOids.OID_1_3_1_1, ECDomain.domain257B, SBox.sboxSetA);
    }

    private static byte[] newKey() {
        byte[] d = new byte[32];
        new SecureRandom().nextBytes(d);
        return d;
    }

    /**
     * Makes a JKS key store with one key, protected under the password as JKS protects a key (salt, SHA-1 key
     * stream, SHA-1 check) and stored by the JDK's JKS key store (store password "storepass").
     */
    public static void jks(Path file, String alias, char[] password) throws Exception {
        byte[] plain = new PrivateKeyContainer(new ASN1Integer(0), keyAlgorithm(), new ASN1OctetString(newKey()),
                new Attributes()).encode();
        byte[] pwd = new String(password).getBytes("UTF-16BE");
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
        jks.setKeyEntry(alias, new EncryptedPrivateKeyInfo("1.3.6.1.4.1.42.2.17.1.1", protectedKey).getEncoded(), null);
        try (OutputStream out = Files.newOutputStream(file)) {
            jks.store(out, "storepass".toCharArray());
        }
    }

    /**
     * Makes an IIT key container: the key encrypted (GOST 28147 ECB; the last 4 bytes in a block that ends in the
     * salt) and MACed under the key hashed from the password, as KeystoreReader reads it.
     */
    public static void iit(Path file, char[] password) throws Exception {
        byte[] d = newKey();
        byte[] plain = null;
        // the reader takes a body 4 bytes over whole blocks: the metadata number grows until it is
        for (long meta = 0; plain == null || plain.length % 8 != 4; meta = meta * 256 + 128) {
            plain = new EncryptedKeyContainer(new ASN1Integer(meta), keyAlgorithm(), new ASN1OctetString(d),
                    new Attributes()).encode();
        }
        KeyedDigest256 hash = new KeyedDigest256(SBox.sboxSetA);
        byte[] key = new String(password).getBytes();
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
        ecb.init(0, new Gost28147Engine(key));
        ecb.processBytes(plain, 0, encrypted, 0, body);
        ecb.processBytes(Arrays.copyOf(Arrays.copyOfRange(plain, body, plain.length), 8), 0, last, 0, 8);
        System.arraycopy(last, 0, encrypted, body, 4);
        MacEngine mac = new MacEngine(SBox.sboxSetA);
        mac.init(new Gost28147Engine(key));
        mac.update(plain, 0, plain.length);
        ValuePair macAndSalt = new ValuePair(new ASN1OctetString(mac.doFinal()),
                new ASN1OctetString(Arrays.copyOfRange(last, 4, 8)));
        ASN1ObjectIdentifier keystoreOid = new ASN1ObjectIdentifier(new long[] {1, 3, 6, 1, 4, 1, 19398, 1, 1, 1, 2});
        Files.write(file, new KeyBundle(new KeyEnvelope(keystoreOid, macAndSalt), new ASN1OctetString(encrypted)).encode());
    }
}
