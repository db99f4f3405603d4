/*
 * Keeps KeyRecord entries keyed by alias in the inherited entries table, and reads them from or
 * writes them to the XML file at a URL. setKey copies the key info, encrypts the encoded private
 * key under a key digested from the password, and files the record. getKey reverses this and
 * rebuilds the private key from the record's key parameters.
 */
package com.melrinia.security;

import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.security.gost.KeyFactory;
import com.melrinia.security.gost.Mac;
import com.melrinia.util.xml.XMLElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Enumeration;

/**
 * A key store kept in a file: an XML document &lt;KeyStore Version="2.013"&gt; holding one
 * &lt;Entry&gt; per key (see <code>KeyRecord</code>). Each private key is stored encrypted
 * under its own password: GOST 28147 CFB with a random 8-byte sync under the GOST 34.11
 * digest of the password (UTF-8), followed by the 4-byte MAC of the clear key, so a wrong
 * password is detected. The layout is sync, encrypted key, MAC.
 */
class FileKeyStore extends KeyStore {

    /**
     * Length of the random CFB sync stored in front of each encrypted key.
     */
    private static final int SYNC_SIZE = 8;
    /**
     * Only the first four bytes of the MAC engine's output are stored and compared.
     */
    private static final int MAC_SIZE = 4;

    /**
     * Empties the entries and then writes them, which gives a file holding only the KeyStore root.
     */
    public void create(URL url) throws IOException {
        entries.clear();
        store(url, null);
    }

    public void load(URL url, char[] password) throws IOException, ParseException {
        InputStream in = url.openStream();
        XMLElement xml;
        try {
            // Any runtime failure of the XML reader is reported as a ParseException; the stream is
            // closed in every case.
            xml = XMLElement.read(new InputStreamReader(in, "UTF8"));
        } catch (RuntimeException e) {
            throw new ParseException("Not keystore.", 0);
        } finally {
            in.close();
        }
        if (!"KeyStore".equals(xml.getName())) {
            throw new ParseException("Not keystore.", 0);
        }
        // Entries are cleared only after the root checks pass, so a file that is not a key store
        // leaves the loaded keys in place.
        entries.clear();
        for (Enumeration i = xml.enumerateChildren(); i.hasMoreElements(); ) {
            KeyRecord record = new KeyRecord();
            record.parseFrom((XMLElement) i.nextElement());
            // A later entry with the same alias replaces an earlier one.
            entries.put(record.getKeyInfo().key_alias, record);
        }
    }

    public void store(URL url, char[] password) throws IOException {
        XMLElement keyStore = new XMLElement(true);
        keyStore.setName("KeyStore");
        keyStore.setAttribute("Version", "2.013");
        for (Enumeration i = entries.elements(); i.hasMoreElements(); ) {
            keyStore.addChild(((KeyRecord) i.nextElement()).toXML());
        }
        File file;
        try {
            file = new File(url.toURI());
        } catch (Exception e) {
            // a URL built from a plain path, e.g. "file:///" + a path with spaces
            file = new File(url.getPath());
        }
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF8");
        try {
            keyStore.write(writer);
        } finally {
            writer.close();
        }
    }

    public void setKey(KeyInfo keyInfo, PrivateKey key, char[] password) {
        if (keyInfo == null)
            throw new NullPointerException("key info");
        else if (keyInfo.key_id == null)
            throw new NullPointerException("key id");
        else if (keyInfo.key_alias == null)
            throw new NullPointerException("key alias");

        // The caller's KeyInfo is copied so later changes to its fields do not reach the stored
        // record; a missing crypto type falls back to the factory's current type.
        keyInfo = keyInfo.copy();
        String type = keyInfo.crypto_type != null ? keyInfo.crypto_type : CryptoFactory.getInstance().getType();
        entries.put(keyInfo.key_alias, new KeyRecord(keyInfo, new CryptoInfo(type),
                encrypt(key.getEncoded(), password), key.getAlgParams()));
    }

    public PrivateKey getKey(String alias, char[] password) {
        KeyRecord record = getKeyRecord(alias);
        // Throws IllegalArgumentException from decrypt on a wrong password or on an entry without
        // a key.
        return KeyFactory.createPrivateKey(record.getKeyParam(), decrypt(record.getKey(), password));
    }

    private static byte[] passwordKey(char[] password) {
        Digest digest = CryptoFactory.getInstance().getDigestEngine();
        digest.init(new byte[32]);
        try {
            digest.update(new String(password == null ? new char[0] : password).getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        return digest.doFinal();
    }

    private static byte[] mac(byte[] key, byte[] data) {
        Mac mac = CryptoFactory.getInstance().getMacEngine();
        mac.init(key);
        mac.update(data, 0, data.length);
        return mac.doFinal();
    }

    private static byte[] encrypt(byte[] clear, char[] password) {
        byte[] key = passwordKey(password);
        // Layout for a 32-byte key: bytes 0-7 hold the sync, 8-39 the ciphertext and 40-43 the
        // MAC, 44 bytes in all.
        byte[] result = new byte[SYNC_SIZE + clear.length + MAC_SIZE];
        byte[] sync = new byte[SYNC_SIZE];
        new SecureRandom().nextBytes(sync);
        System.arraycopy(sync, 0, result, 0, SYNC_SIZE);
        Cipher cipher = CryptoFactory.getInstance().getCipherCFB();
        cipher.init(Cipher.ENCRYPT, key, sync);
        cipher.crypt(clear, 0, result, SYNC_SIZE, clear.length);
        // The MAC is taken over the clear key under the same password key, so decrypt can check it
        // only after decrypting.
        System.arraycopy(mac(key, clear), 0, result, SYNC_SIZE + clear.length, MAC_SIZE);
        return result;
    }

    private static byte[] decrypt(byte[] stored, char[] password) {
        // Anything shorter than the sync plus the MAC cannot hold a key; exactly 12 bytes decrypts
        // to an empty key.
        if (stored == null || stored.length < SYNC_SIZE + MAC_SIZE) {
            throw new IllegalArgumentException("No private key");
        }
        byte[] key = passwordKey(password);
        byte[] sync = new byte[SYNC_SIZE];
        System.arraycopy(stored, 0, sync, 0, SYNC_SIZE);
        byte[] clear = new byte[stored.length - SYNC_SIZE - MAC_SIZE];
        Cipher cipher = CryptoFactory.getInstance().getCipherCFB();
        cipher.init(Cipher.DECRYPT, key, sync);
        cipher.crypt(stored, SYNC_SIZE, clear, 0, clear.length);
        byte[] mac = mac(key, clear);
        for (int i = 0; i < MAC_SIZE; i++) {
            // A mismatch in any of the four stored MAC bytes means the password or the stored data
            // is wrong.
            if (mac[i] != stored[SYNC_SIZE + clear.length + i]) {
                throw new IllegalArgumentException("Invalid password");
            }
        }
        return clear;
    }
}
