/*
 * Wraps a key store and one selected private key to sign data streams. Callers load or create a
 * store, then select a key by alias; sign digests the input, may reorder the digest bytes, and
 * signs it with an engine chosen by the key's class and parameters. The store URL and the selected
 * key info are also kept in static volatile fields shared by all instances, and sign compares them
 * by identity on "mskey" stores. Passwords are copied into private arrays, which clear zeroes. Key
 * generation, public key derivation and copying keys between engines also work through the loaded
 * store.
 */
package com.melrinia.security;

import com.melrinia.security.gost.CComGOST3410PrivateKey;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.security.gost.GOST3410ECParamsWrapper;
import com.melrinia.security.gost.KeyGen;
import com.melrinia.security.gost.MultiSoftECKeyGenerator;
import com.melrinia.security.gost.MultiSoftECSignEngine;
import com.melrinia.security.gost.MultiSoftGOST3410ECPrivateKey;
import com.melrinia.security.gost.RFC4357;
import com.melrinia.security.gost.RndGen;
import com.melrinia.security.gost.Sign;
import com.melrinia.security.gost.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

public class CryptoEngine {
    private URL ksURL;
    /**
     * Set by whichever instance last loaded, created or cleared a store. sign compares it by
     * reference, not equals, with this instance's ksURL.
     */
    private static volatile URL ksURLStatic;

    private char ksPass[];
    private KeyStore ks;

    private char keyPass[];
    private KeyInfo keyInfo;
    /**
     * Shared selection marker; sign re-reads the key only when this is not the same object as
     * keyInfo.
     */
    private static volatile KeyInfo keyInfoStatic;

    private Sign signEngine;
    private Digest digestEngine;

    private RndGen rndGenerator;

    private KeyGen keyGenerator;
    private String keyGeneratorCryptoType;

    /**
     * Set by selectPrivateKey to true only for GOST3410ECParamsWrapper parameters; sign reads it
     * before signing.
     */
    private boolean swapByteOrder = true;

    public CryptoEngine() {
        // One digest engine is reused by every sign call on this instance; sign(InputStream) is
        // synchronized, so concurrent calls do not mix their updates.
        digestEngine = CryptoFactory.getInstance().getDigestEngine();
        digestEngine.init(new byte[32]);
    }

    public void createKeystore(URL url) throws IOException {
        ks = KeyStore.getInstance(url.getProtocol());
        ks.create(url);
        this.ksURL = url;
        ksURLStatic = url;
    }

    public void createKeystore(String pathName) throws IOException {
        createKeystore(new URL("file:///" + pathName));
    }

    public void loadKeystore(URL url, char passwd[]) throws IOException, ParseException {
        if (url == null)
            throw new IllegalArgumentException("null keystore url");
        // The store implementation is chosen by the URL's protocol name.
        ks = KeyStore.getInstance(url.getProtocol());
        ks.load(url, passwd);
        // Rebuilding from protocol, host, port and file drops any #ref part and yields a new URL
        // object, which then becomes the shared static one.
        ksURL = new URL(url.getProtocol(),url.getHost(), url.getPort(), url.getFile());
        ksURLStatic = ksURL;
        if(passwd != null) {
            ksPass = new char[passwd.length];
            System.arraycopy(passwd,0,ksPass,0,passwd.length);
        } else {
            ksPass = null;
        }
        // Loading a store drops any selected key, so selectPrivateKey must run again before sign
        // or any key-specific getter.
        keyInfo = null;
        keyInfoStatic = null;
        keyPass = null;
    }

    public void loadKeystore(String pathName, char passwd[]) throws IOException, ParseException {
        loadKeystore(new URL("file:///" + pathName), passwd);
    }

    public Enumeration getKeyAliases() {
        if (ks == null)
            throw new IllegalStateException("keystore not loaded");
        return ks.aliases();
    }

    public Enumeration getKeySerials() {
        if (ks == null)
            throw new IllegalStateException("keystore not loaded");
        return ks.serials();
    }

    public boolean containsKey(String alias) {
        if (ks == null)
            throw new IllegalStateException("keystore not loaded");
        return ks.containsKey(alias);
    }

    /**
     * Reads the key and its info under alias, picks a sign engine by the key's class, then records
     * the selection and a copy of passwd. For a CComGOST3410PrivateKey it also switches the
     * factory to "ccom", derives the public key, writes the key back with passwd and saves the
     * whole store under the current store password.
     */
    public void selectPrivateKey(String alias, char passwd[]) {
        if (ks == null)
            throw new IllegalStateException("keystore not loaded");
        PrivateKey privateKey = ks.getKey(alias, passwd);
        KeyInfo tmpKeyInfo = ks.getKeyInfo(alias);
        AlgParamSpec algParamSpec = privateKey.getAlgParams();

        swapByteOrder = algParamSpec instanceof GOST3410ECParamsWrapper;

        if(privateKey instanceof MultiSoftGOST3410ECPrivateKey) {
            signEngine = new MultiSoftECSignEngine();
            signEngine.initSign(privateKey);
        } else if (privateKey instanceof CComGOST3410PrivateKey) {
            CryptoFactory.useInstance("ccom");
            KeyGen kg = CryptoFactory.getInstance().getKeyGenerator(algParamSpec);
            kg.getPublic(privateKey);
            ks.setKey(tmpKeyInfo, privateKey,passwd);
            try {
                saveKeystore(ksPass);
            } catch(IOException e) {
                // Wrapped in an unchecked exception because this method declares none.
                throw new RuntimeException("Unable to save keystore: " +e);
            }
            signEngine = CryptoFactory.getInstance().getSignEngine(algParamSpec);
        } else {
            // A non-ccom key selected while the factory is on "ccom" switches the factory to the
            // crypto type recorded in the key info before the engine is built.
            if(CryptoFactory.getInstance().getType().equals("ccom"))
                CryptoFactory.useInstance(tmpKeyInfo.crypto_type);
            signEngine = CryptoFactory.getInstance().getSignEngine(algParamSpec);
        }

        signEngine.initSign(privateKey);
        this.keyInfo = tmpKeyInfo;
        keyInfoStatic = tmpKeyInfo;
        if(passwd != null) {
            keyPass = new char[passwd.length];
            System.arraycopy(passwd,0,keyPass,0,passwd.length);
        } else {
            keyPass = null;
        }
    }

    public String getKeySN() {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        return keyInfo.key_id;
    }

    public URL getKeystoreURL() {
        return ksURL;
    }

    public String getKeyAlias() {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        return keyInfo.key_alias;
    }

    public byte[] getHwDeviceSerial() {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        return keyInfo.hwDeviceSerial;
    }

    /**
     * Re-stores the selected key under the new password passwd, reading it with the remembered
     * keyPass; keyPass itself is left unchanged.
     */
    public void storeSelectedKey(char passwd[]) {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        PrivateKey key = ks.getKey(keyInfo.key_alias, keyPass);
        ks.setKey(keyInfo, key, passwd);
    }

    /**
     * Stores the key under newAlias, reselects oldAlias so deleteSelectedKey removes the old
     * entry, then selects newAlias, all with the same keyPass. The early return matters: with
     * equal aliases, the delete step would remove the only entry.
     */
    public void changeKeyAlias(String newAlias) {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        if(keyInfo.key_alias.equals(newAlias))
            return;
        String oldAlias = keyInfo.key_alias;
        keyInfo.key_alias = newAlias;
        PrivateKey key = ks.getKey(oldAlias, keyPass);
        ks.setKey(keyInfo, key, keyPass);
        selectPrivateKey(oldAlias, keyPass);
        deleteSelectedKey();
        selectPrivateKey(newAlias, keyPass);
    }

    public void deleteSelectedKey() {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        ks.deleteKey(keyInfo.key_alias);
    }

    /**
     * Requires a prior generateKeyPair. The crypto type stamped on the info is the factory type
     * captured when the generator was built; the "mskey" path never sets it.
     */
    public void storeGeneratedKey(KeyInfo keyInfo, char passwd[]) {
        keyInfo.crypto_type = keyGeneratorCryptoType;
        ks.setKey(keyInfo, keyGenerator.getPrivate(), passwd);
    }

    /**
     * Writes the store back to ksURL and remembers passwd as the store password that sign and copy
     * use to reload it.
     */
    public void saveKeystore(char[] passwd) throws IOException {
        if (ks == null)
            throw new IllegalStateException("no keystore");
        ks.store(ksURL, passwd);
        if(passwd != null) {
            ksPass = new char[passwd.length];
            System.arraycopy(passwd,0,ksPass,0,passwd.length);
        } else {
            ksPass = null;
        }
    }

    public byte[] sign(byte[] input) throws IOException {
        return sign(new ByteArrayInputStream(input));
    }

    public synchronized byte[] sign(InputStream input) throws IOException {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");

        // For stores other than "mskey", a fresh instance is loaded from ksURL with the store
        // password, and signing is refused if the entry under the selected alias now has a
        // different key_id.
        if(!"mskey".equalsIgnoreCase(ksURL.getProtocol())) {
            // Проверяем, что текущий ключ - наш ключ
            KeyStore tmpKs = KeyStore.getInstance(ksURL.getProtocol());
            try {
                tmpKs.load(ksURL, ksPass);
            } catch(ParseException e) {
                throw new IOException(e.toString());
            }
            KeyInfo tmpKeyInfo = tmpKs.getKeyInfo(keyInfo.key_alias);
            if(!tmpKeyInfo.key_id.equals(keyInfo.key_id))
                throw new IOException("not contains current private key");
        } else {
            // For "mskey" stores, this store is reloaded only when another instance has set a
            // different ksURLStatic object since this one loaded.
            if(ksURL != ksURLStatic)
                try {
                    ks.load(ksURL, ksPass);
                } catch(ParseException e) {
                    throw new IOException(e.toString());
                }
            // Обращаемся к ключу, чтобы убедиться в наличии доступа
            if(keyInfo != keyInfoStatic)
                ks.getKey(keyInfo.key_alias, keyPass);
        }


        // Reads in 8192-byte chunks until read returns -1; a read of 0 bytes just loops again. The
        // stream is not closed here.
        byte[] buf = new byte[8192];
        int len;
        while((len = input.read(buf)) >= 0)
            digestEngine.update(buf,0,len);
        byte[] digest = digestEngine.doFinal();
        // Applied in place over the full digest length, and only for keys whose parameters are
        // GOST3410ECParamsWrapper.
        if (swapByteOrder)
            Utils.swapByteOrder(digest, 0, digest, 0, digest.length, digest.length);
        return signEngine.sign(digest);
    }

    public void getRandomBytes(byte[] buf)  {
        // Created on the first call from whichever factory instance is current then; later factory
        // switches do not replace it.
        if (rndGenerator == null)
            rndGenerator = CryptoFactory.getInstance().getRndGenerator();
        rndGenerator.nextBytes(buf);
    }

    public void generateKeyPair(byte[] seed) {
        // Uses the named parameter set "id-GostR3410-2001-TestParamSet" by default.
        generateKeyPair(seed, "id-GostR3410-2001-TestParamSet");
    }

    public void generateKeyPair(byte[] seed, String paramSetName) {
        // The generator is built once per instance, so paramSetName only takes effect on the first
        // call. ksURL must be set, or reading its protocol throws NullPointerException.
        if(keyGenerator == null) {
            if (!"mskey".equalsIgnoreCase(ksURL.getProtocol())) {
                CryptoFactory cf = CryptoFactory.getInstance();
                keyGeneratorCryptoType = cf.getType();
                keyGenerator = cf.getKeyGenerator(new GOST3410ECParamsWrapper(RFC4357.getByName(paramSetName)));
            } else {
                keyGenerator = new MultiSoftECKeyGenerator(paramSetName);
            }
        }
        // Each call re-seeds and generates a new pair, which getGeneratedPublicKey and
        // storeGeneratedKey then read.
        keyGenerator.init(seed);
        keyGenerator.generate();
    }

    public PublicKey getGeneratedPublicKey() {
        if (keyGenerator == null)
            throw new IllegalStateException("no key generator");
        return keyGenerator.getPublic();
    }

    public PublicKey getPublicKey() {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");
        // The public key is derived from the private key on every call, using the parameters
        // carried by the private key, or the MultiSoft generator for "mskey" stores.
        PrivateKey privateKey = ks.getKey(keyInfo.key_alias, keyPass);
        KeyGen keyGen;
        if (!"mskey".equalsIgnoreCase(ksURL.getProtocol())) {
            keyGen = CryptoFactory.getInstance().getKeyGenerator(privateKey.getAlgParams());
        } else {
            keyGen = new MultiSoftECKeyGenerator();
        }
        PublicKey pk = keyGen.getPublic(privateKey);
        privateKey = null;
        return pk;
    }

    /**
     * Builds a new engine by loading the store again from ksURL with the store password and
     * reselecting the key with the key password. An IOException in either step is swallowed, and
     * the copy keeps whatever state it had reached; ParseException propagates. Loading also resets
     * the shared static URL and key info.
     */
    public CryptoEngine copy() throws ParseException {
        CryptoEngine cryptoEngine = new CryptoEngine();
        if(ksURL != null)
            try {
                cryptoEngine.loadKeystore(ksURL,ksPass);
                if(keyInfo != null)
                    cryptoEngine.selectPrivateKey(keyInfo.key_alias,keyPass);
            } catch (IOException e) {}
        return cryptoEngine;
    }

    public void copyKeyToKeyStore(CryptoEngine cryptoEngine) {
        if (keyInfo == null)
            throw new IllegalStateException("key not selected");

        // Fails if either store is "mskey"; the target engine's store must already be loaded.
        if ("mskey".equalsIgnoreCase(ksURL.getProtocol()) ||
                "mskey".equalsIgnoreCase(cryptoEngine.ksURL.getProtocol()))
            throw new RuntimeException("copy key not allowed");

        cryptoEngine.ks.setKey(keyInfo, ks.getKey(keyInfo.key_alias, keyPass), keyPass);
    }

    /**
     * The kind of key store held: "FILE" for a key file.
     */
    public String getType() {
        return "FILE";
    }

    /**
     * Sets the key store password from its bytes, one char a byte.
     */
    public void setPassword(byte[] password) {
        // Each byte is masked before the cast, so 0xC3 (-61 as a byte) becomes char 195 rather
        // than a negative value sign-extended to 0xFFC3.
        ksPass = new char[password.length];
        for (int i = 0; i < password.length; i++)
            ksPass[i] = (char) (password[i] & 0xff);
    }

    /**
     * Zeroes both password arrays before dropping them, clears and drops the store, and resets the
     * shared statics, which changes the identity checks in sign for every instance. The digest
     * engine and key generator are kept.
     */
    public void clear() {
        signEngine = null;
        int l;
        if(keyPass != null) {
            for(l = 0;l < keyPass.length; l++)
                keyPass[l] = 0;
            keyPass = null;
        }
        if(ksPass != null) {
            for(l = 0; l < ksPass.length; l++)
                ksPass[l] = 0;
            ksPass = null;
        }
        if(ks != null) {
            ks.clear();
            ks = null;
        }
        ksURL = null;
        ksURLStatic = null;

        keyInfo = null;
        keyInfoStatic = null;
    }

    public static Vector getSupportedKeystoreProtocols() {
        return KeyStore.getSupportedKeystoreProtocols();
    }

    public static Vector getAllowedKeystoreProtocols() {
        return KeyStore.getAllowedKeystoreProtocols();
    }

    /**
     * Loads the token finder class by name, calls its static getInstance, then calls listTokens on
     * the result. Any failure, such as ClassNotFoundException when the class is absent, is printed
     * and rethrown.
     */
    public static Vector listTokens() throws Exception {
        try {
            Class cardFinderClass = Class.forName("com.melrinia.security.gost.CardFinder");
            Method m = cardFinderClass.getMethod("getInstance",new Class[0]);
            Object cardFinder = m.invoke(null,new Object[0]);
            m = cardFinderClass.getMethod("listTokens",new Class[0]);
            return (Vector) m.invoke(cardFinder,new Object[0]);
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
