/*
 * Holds a MELRINIA key store in memory as a GostKeyStore together with its password bytes, and
 * writes the whole store back out after every change. A store comes from loadKeystore or one of
 * the createKeystore methods; changes such as delete, password change and key insertion then call
 * persist. persist writes only when keystoreUrl is set, either to a file path or through a URL
 * connection; without a URL, changes stay in memory. A generated key is kept in generatedKey and
 * enters the store only through copyKeyToKeyStore, then MelriniaPrivateKey.addKey, then
 * addKeyToKeystore. Most reads call ensureLoaded first, which throws IllegalStateException when no
 * store is present.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.CryptoException;
import com.melrinia.security.GostPrivateKey;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.certificate.Certificate;
import com.melrinia.security.core.exceptions.Asn1Exception;
import com.melrinia.security.asn12.DSTU4145Params;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.EcKeyPairGenerator;
import com.melrinia.security.cipher.PrngGenerator;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.SecureRng;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.gost.BlockCipher;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.gost.GostParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

/**
 * Файловое хранилище ключей формата MELRINIA.
 */
public class MelriniaFileStorage extends FileKeystore {
    /**
     * Used whenever a null password is passed in. changePassword also compares the current
     * password against it to decide whether a null old password is accepted.
     */
    private static final byte[] DEFAULT_PASSWORD = "111111".getBytes();

    /**
     * Bytes in the platform default charset. load, save and persist all use them, and clear zeroes
     * them.
     */
    private byte[] password;
    private GostKeyStore keystore;
    /**
     * The most recent key from generateKeypair. Each new generation overwrites it, and it is not
     * written to the store by itself.
     */
    private MelriniaPrivateKey generatedKey = null;

    /**
     * Возвращает имя вендора хранилища
     *
     * @return имя вендора
     */
    @Override
    public String getVendorName() {
        return "MELRINIA";
    }

    /**
     * Возвращает название продукта, которое содержит {@code this}
     *
     * @return название продукта
     */
    @Override
    public String getProductName() {
        return "IBANK";
    }

    /**
     * Возвращает имя хранилища
     *
     * @return имя хранилища
     */
    @Override
    public String getStorageName() {
        return "MELRINIA File Storage";
    }

    /**
     * Создает новое хранилище в памяти, готовое к добавлению в него ключей.
     */
    @Override
    public void createKeystore() throws KeystoreException {
        // This overload leaves keystoreUrl as it was, so persist writes to disk only if a URL was
        // set earlier. Otherwise the new store exists only in memory.
        this.keystore = new GostKeyStore();
        this.password = DEFAULT_PASSWORD.clone();
        persist();
    }

    /**
     * Создает новое хранилище и сразу записывает его по указанной ссылке.
     *
     * @see #createKeystore
     */
    @Override
    public void createKeystore(URL storageUrl) {
        this.keystore = new GostKeyStore();
        // The URL is set before persist so that the empty store is written to this location right
        // away.
        this.keystoreUrl = storageUrl;
        this.password = DEFAULT_PASSWORD.clone();
        persist();
    }

    /**
     * Записывает хранилище в поток с указанным паролем.
     *
     * @param out           поток для записи
     * @param storePassword пароль; null означает стандартный пароль
     * @throws com.melrinia.security.file.KeystoreException при ошибке записи
     */
    @Override
    public void saveKeystore(OutputStream out, char[] storePassword) throws KeystoreException {
        // After this, the given password, or the default one when it is null, also protects later
        // persist writes, not just this one save.
        password = new String(toPasswordBytes(storePassword)).getBytes();

        ensureLoaded();
        // writeKeystore closes the stream, so the caller must not write to it afterwards.
        writeKeystore(out);
    }

    /**
     * {@inheritDoc}
     *
     * @see #isInsertNewKeySupported
     */
    @Override
    public void generateKeypair() {
        // Keys can be generated only when a store is loaded and its version is at least 2019.
        if (!isInsertNewKeySupported())
            throw new RuntimeException("generate key not allowed");
        final PrngGenerator generator = newKeyParams();
        // Without an algorithm id, the key uses curve domain257B and S-box set sboxSetA.
        final EcKeyPairGenerator ecGen = new EcKeyPairGenerator(ECDomain.domain257B, generator);
        ecGen.generate();
        // noinspection ConstantConditions
        generatedKey = new MelriniaPrivateKey(this, ecGen.getPrivateKey().getEncoded(),
                new GostParameters(ECDomain.domain257B), SBox.sboxSetA);
    }

    /**
     * См. описание метода интерфейса.
     *
     * @param algorithmId cryptoAlgorithmDescriptor of generating algorithm
     * @throws com.melrinia.security.CryptoException если isInsertNewKeySupported () возвращает <code>false</code>
     */
    @Override
    public void generateKeypair(byte[] algorithmId) throws CryptoException {
        // A null id falls back to the default curve and S-boxes of the no-argument overload.
        if (algorithmId == null) {
            generateKeypair();
            return;
        }
        try {
            if (!isInsertNewKeySupported()) {
                throw new RuntimeException("generate key not allowed");
            }
            // The curve comes from the algorithm OID together with its DSTU parameters, and the
            // S-boxes come from those same parameters.
            final AlgorithmIdentifier alg = AlgorithmIdentifier.decode(algorithmId);
            final DSTU4145Params dstuParams = SignatureParamsCodec.dstuParams(alg);
            final ECDomain params = SignatureParamsCodec.curveFromParams(alg.getOid(), dstuParams);
            final SBox digestParams = SignatureParamsCodec.dstuSBoxes(dstuParams);
            final PrngGenerator generator = newKeyParams();
            final EcKeyPairGenerator ecGen = new EcKeyPairGenerator(params, generator);
            ecGen.generate();
            // noinspection ConstantConditions
            generatedKey = new MelriniaPrivateKey(this, ecGen.getPrivateKey().getEncoded(),
                    new GostParameters(params), digestParams);
        }
        catch (Exception e) {
            // Every failure in the block becomes CryptoException(101), including the "not allowed"
            // RuntimeException thrown above.
            e.printStackTrace();
            throw new CryptoException(101);
        }
    }

    /**
     * Загрузка хранилища из потока.
     *
     * @param in       откуда читать содержимое хранилища
     * @param password пароль хранилища; null means default password
     * @throws com.melrinia.security.file.KeystoreException if any error occurs
     */
    @Override
    public void loadKeystore(InputStream in, char[] password) throws KeystoreException {
        // keystoreUrl is not set here. FileKeystore.loadKeystore(URL, ...) sets it after this
        // method returns.
        this.password = toPasswordBytes(password);
        this.keystore = GostKeyStore.load(in, this.password);
    }

    /**
     * См. описание метода интерфейса.
     *
     * @return имена ключей хранилища
     */
    @Override
    @SuppressWarnings("unchecked")
    public Vector getKeyNames() {
        ensureLoaded();
        // The enumeration of aliases is copied into a new Vector, so changing the result does not
        // affect the store.
        return new Vector(Collections.list(keystore.getAliases()));
    }

    @Override
    public Vector getKeyIds() throws CryptoException {
        ensureLoaded();
        return keystore.getKeyIds();
    }

    /**
     * См. описание метода интерфейса
     *
     * @param name ключ, который нужно найти
     * @return есть ли ключ с таким именем
     */
    @Override
    public boolean containsKey(String name) {
        new StringBuilder("containsKey(), name = ").append(name).toString();
        ensureLoaded();
        return keystore.containsAlias(name);
    }

    @Override
    public void deleteKeyByName(String name) throws CryptoException {
        new StringBuilder("deleteKeyByName(), name = ").append(name).toString();
        keystore.removeEntry(name);
        persist();
    }

    @Override
    public void changePassword(char[] oldStorePassword, char[] newStorePassword)
            throws KeystoreException {
        // A null old password is accepted only when the current password equals the default. A
        // non-null one must match the current bytes exactly. Any mismatch throws 300.
        if (!(oldStorePassword == null && Arrays.equals(this.password, DEFAULT_PASSWORD) ||
                oldStorePassword != null && Arrays.equals(this.password, new String(oldStorePassword).getBytes()))) {
            throw new KeystoreException(300);
        }
        // The new password replaces the old one, and the whole store is then rewritten under it.
        this.password = new String(newStorePassword).getBytes();
        persist();
    }

    @Override
    public GostPrivateKey getPrivateKey(String alias, char[] keyPassword) {
        SBox digestParams = null;
        GostParameterSpec paramSpec = null;
        ensureLoaded();
        // The key parameters are taken first from the algorithm in the first certificate's public
        // key info.
        final Vector certs = keystore.getCertificates(alias);
        if (certs != null && certs.size() > 0) {
            try {
                final AlgorithmIdentifier sigAndDigestAlgId = Certificate.decode((byte[]) certs.firstElement()).
                        getInfo().getSubjectPublicKeyInfo().getAlgorithm();
                paramSpec = SignatureParamsCodec.toSignerKey(sigAndDigestAlgId);
                digestParams = SignatureParamsCodec.sBoxesFromAlgorithm(sigAndDigestAlgId);
            } catch (Asn1Exception e) {
                // If decoding fails, paramSpec and digestParams stay null, so the stored
                // parameters below are used instead.
                e.printStackTrace();
            }
        }
        if (paramSpec == null)
            paramSpec = keystore.getSignParam(alias);
        // If there are no S-boxes from a certificate and no stored cipher table, null is passed
        // on, and the key constructor substitutes sboxSetA.
        if (digestParams == null && keystore.getCipherParams(alias) != null) {
            digestParams = SBox.intern(keystore.getCipherParams(alias).getTable());
        }
        // keyPassword is used to decrypt the stored key and is also kept inside the returned key.
        return new MelriniaPrivateKey(this,
                keystore.decryptKey(alias, new String(keyPassword).getBytes()),
                paramSpec, digestParams,
                new String(keyPassword).getBytes(),
                keystore.getKeyInfo(alias),
                keystore.getCertificates(alias));
    }

    @Override
    public void copyKeyToKeyStore(GostPrivateKey key, Date date) throws KeystoreException {
        // addKey refuses an alias that already exists with error 305, and otherwise goes through
        // addKeyToKeystore, which persists the store.
        if (!(key instanceof MelriniaPrivateKey)) {
            throw new RuntimeException("invalid privkey storage");
        }
        if (!isInsertNewKeySupported()) {
            throw new RuntimeException("copy key not allowed");
        }
        ((MelriniaPrivateKey) key).addKey(this, date);
    }

    @Override
    public void clear() {
        // The password bytes are zeroed before the reference is dropped. Because the URL is
        // cleared as well, nothing can be persisted until the store is loaded or created again.
        if (password != null) {
            Arrays.fill(password, (byte) 0);
            password = null;
        }
        if (keystore != null) {
            keystore.destroy();
            keystore = null;
        }
        keystoreUrl = null;
    }

    /**
     * @return true если хранилище было загружено
     */
    @Override
    public boolean isLoad() {
        return keystore != null;
    }

    @Override
    public boolean isKeypairGenerated() {
        return generatedKey != null;
    }

    @Override
    public GostPrivateKey getGeneratedPrivateKey() throws CryptoException {
        return generatedKey;
    }

    @Override
    public Vector getCertificates(String keyName) throws KeystoreException {
        new StringBuilder("getCertificates(), name = ").append(keyName).toString();
        return keystore.getCertificates(keyName);
    }

    @Override
    public boolean canDisplayText() {
        return false;
    }

    @Override
    public boolean isInsertNewKeySupported() {
        // A store whose version is below 2019, or no store at all, accepts neither generated nor
        // copied keys.
        return keystore != null && keystore.getVersion() >= 2019;
    }

    /**
     * Добавляет ключ в хранилище и записывает хранилище.
     *
     * @param key          - закрытый ключ
     * @param recordInfo   - запись для размещения ключа
     * @param cipherParams - пароль ключа
     * @param date         - дата, сохраняемая вместе с ключом
     * @param signParams   - параметры подписи
     * @param sBoxes       - блоки замены
     * @param certificates - Vector кодированных сертификатов
     * @throws com.melrinia.security.file.KeystoreException при ошибке записи хранилища
     * @see MelriniaPrivateKey#saveToKeystore
     */
    final void addKeyToKeystore(byte[] key, KeyInfo recordInfo,
                                byte[] cipherParams, Date date,
                                GostParameterSpec signParams, SBox sBoxes,
                                Vector certificates) throws KeystoreException {
        keystore.addEntry(recordInfo, key, signParams,
                new BlockCipher(sBoxes.copyTable()), cipherParams, date, certificates);
        persist();
    }

    // Генератор для новых ключей: начальное заполнение от SecureRng
    // пропускается через промежуточный PrngGenerator.
    private static PrngGenerator newKeyParams() {
        // This is a 40-byte seed. SecureRng fills it, a first PrngGenerator overwrites it with its
        // own output, and that output seeds the generator that is returned.
        byte[] seed = new byte[32 + 8];
        final SecureRng generator = new SecureRng();
        generator.nextBytes(seed);
        final PrngGenerator user = new PrngGenerator(seed);
        user.nextBytes(seed);
        return new PrngGenerator(seed);
    }

    /**
     * Функция для записи кейстора в зависимости от url
     *
     * @throws KeystoreException при всех ошибках writing
     */
    private void persist() throws KeystoreException {
        ensureLoaded();
        // With no URL set, persist returns without writing anything.
        if (keystoreUrl != null) {
            try {
                final URL url = keystoreUrl;
                final String keystoreUrlProtocol = keystoreUrl.getProtocol();
                OutputStream out;
                // file: URLs are turned into an absolute path and opened with FileOutputStream.
                // Any other protocol is written through a URLConnection with output enabled.
                if ("file".equalsIgnoreCase(keystoreUrlProtocol)) {
                    out = new FileOutputStream(new File(keystoreUrl.toURI()).getAbsolutePath());
                } else {
                    final URLConnection urlConnection = url.openConnection();
                    urlConnection.setDoOutput(true);
                    out = urlConnection.getOutputStream();
                }
                final OutputStream tmp = out;
                writeKeystore(tmp);
            } catch (IOException e) {
                e.printStackTrace();
                throw new KeystoreException(302);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                throw new KeystoreException(302);
            }
        }
    }

    /**
     * write keystore to the stream
     *
     * @param outputStream куда писать
     * @throws com.melrinia.security.file.KeystoreException если ошибка записи хранилища
     */
    private void writeKeystore(final OutputStream outputStream) throws KeystoreException {
        ensureLoaded();
        try {
            try {
                keystore.save(outputStream, password);
            } finally {
                // The stream is closed even when save throws.
                if (outputStream != null)
                    outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Write and close failures become KeystoreException(304).
            throw new KeystoreException(304);
        }
    }

    private void ensureLoaded() {
        if (keystore == null)
            throw new IllegalStateException("Keystore not loaded");
    }

    private byte[] toPasswordBytes(char[] storePassword) {
        // A non-null password is also stored into the password field here. A null password returns
        // a copy of the default and leaves the field as it was.
        if (storePassword != null)
            return password = new String(storePassword).getBytes().clone();
        return DEFAULT_PASSWORD.clone();
    }
}
