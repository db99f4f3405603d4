package com.melrinia.security.file.melrinia;

import com.melrinia.security.CryptoException;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.pki.util.CryptoUtils;
import com.melrinia.security.cipher.DomainParameters;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.EcKeyPairGenerator;
import com.melrinia.security.cipher.PrivateKey;
import com.melrinia.security.cipher.PrivateKeyParams;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.SigningKeyPair;
import com.melrinia.security.file.FilePrivateKeyStorage;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.gost.GostCache;
import com.melrinia.security.gost.GostDomainParams;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.gost.GostParameters;

import java.util.Date;
import java.util.Vector;

/**
 * Закрытый ключ, размещенный в {@link MelriniaFileStorage}.
 */
public final class MelriniaPrivateKey extends FilePrivateKeyStorage {
    private final MelriniaFileStorage storage;
    private final GostParameterSpec keyParams;
    private final SBox digestParams;

    private byte[] privateKeyBytes;
    private SubjectPublicKeyInfo keyInfo;
    private byte[] userKeyMaterial;
    /**
     * Stays a blank record for generated keys until a loaded key replaces it.
     */
    private KeyInfo keyRecord = new KeyInfo();
    private Vector certificates;
    private String alias = null;

    /**
     * Создает новый (сгенерированный) ключ
     *
     * @param storage         - кейстор
     * @param privateKeyBytes - закрытый ключ
     * @param keyParams       - параметры ключа
     * @param digestParams    - параметры блоков
     */
    MelriniaPrivateKey(final MelriniaFileStorage storage, final byte[] privateKeyBytes, final GostParameterSpec keyParams,
                    final SBox digestParams) {
        this.storage = storage;
        this.privateKeyBytes = privateKeyBytes;
        this.keyParams = keyParams;
        this.digestParams = digestParams;
    }

    /**
     * Создает ключ из данных, загруженных из хранилища.
     *
     * @param storage         - кейстор
     * @param privateKey      - закрытый ключ
     * @param keyParams       - параметры ключа
     * @param digestParams    - параметры блоков; при null используются стандартные
     * @param userKeyMaterial - пароль ключа
     * @param keyRecord       - запись для размещения ключа
     * @param certificates    - Vector кодированных сертификатов
     */
    MelriniaPrivateKey(final MelriniaFileStorage storage, final byte[] privateKey,
                    final GostParameterSpec keyParams, final SBox digestParams,
                    final byte[] userKeyMaterial, final KeyInfo keyRecord,
                    final Vector certificates) {

        new StringBuilder("digestParams = ").append(digestParams).toString();
        this.storage = storage;
        this.privateKeyBytes = privateKey;
        this.keyParams = keyParams;
        // A loaded key with no stored S-boxes uses sboxSetA.
        this.digestParams = digestParams != null ? digestParams : SBox.sboxSetA;
        this.userKeyMaterial = userKeyMaterial;
        // Copied so changes here do not alter the record held by the store.
        this.keyRecord = keyRecord.copy();
        this.certificates = certificates;
    }

    /**
     * Get имя ключа в хранилище.
     *
     * @return имя ключа
     */
    @Override
    public final String getKeyAlias() throws CryptoException {
        return keyRecord.keyAlias;
    }

    /**
     * Удаляет ключ из хранилища; ошибки удаления игнорируются.
     */
    @Override
    public final void deleteFromStorage() throws CryptoException {
        try {
            // A failure to delete is swallowed, so callers cannot tell whether the key is gone.
            storage.deleteKeyByName(keyRecord.keyAlias);
        } catch (CryptoException ignore) {
        }
    }

    /**
     * @return идентификатор системы ключа (SystemId)
     */
    @Override
    public final int getSystemId() {
        return keyRecord.systemId;
    }

    /**
     * @return идентификатор ключа
     */
    @Override
    public final long getKeyId() {
        return keyRecord.keyId;
    }

    /**
     * Вычисляет открытый ключ по закрытому и строит его ASN.1 описание.
     * Открытый ключ переворачивается с помощью {@link CryptoUtils#reverse}.
     *
     * @return закодированные данные открытого ключа.
     */
    @Override
    public final byte[] getEncodedPublicKey() {
        if (keyParams instanceof GostParameters) {
            final ECDomain params = ((GostParameters) keyParams).getParams();
            // The private key is masked to the curve width before the public point is computed.
            final PrivateKey usePrivK = new PrivateKey(params, GostCache.maskToWidth(privateKeyBytes, params));
            final byte[] gostFormatPublicKey = EcKeyPairGenerator.computePublicKey(usePrivK).getPublicKey();
            // The byte order is reversed from GOST to DSTU layout before encoding.
            final byte[] dstuFormatKey = CryptoUtils.reverse(gostFormatPublicKey);
            // Optimal-normal-basis curves get a different algorithm OID.
            keyInfo = SignatureParamsCodec.buildSignatureResult(
                    params.isOptimalNormalBasis() ? AttributeOids.onbAlgorithm :
                            AttributeOids.ecAlgorithm, params, digestParams, dstuFormatKey);
        } else if (keyParams instanceof GostDomainParams) {
            final DomainParameters usePars = DomainParameters.create(
                    ((GostDomainParams) keyParams).getPBytes(),
                    ((GostDomainParams) keyParams).getQBytes(),
                    ((GostDomainParams) keyParams).getABytes());

            final PrivateKeyParams usePrivK = new PrivateKeyParams(usePars,
                    GostCache.reduceModOrderParams(privateKeyBytes, usePars));
            final byte[] gostFormatPublicKey = SigningKeyPair.derivePublicKey(usePrivK).
                    generate();
            final byte[] dstuFormatKey = CryptoUtils.reverse(gostFormatPublicKey);
            keyInfo = SignatureParamsCodec.buildGostSignatureResult(usePars, digestParams,
                    dstuFormatKey);
        } else
            throw new RuntimeException("Unknown public key params");
        return keyInfo.getEncoded();
    }

    /**
     * @return закодированное описание алгоритма и параметров ключа без самого открытого ключа.
     */
    @Override
    public final byte[] getPublicKeyInfo() throws CryptoException {
        if (keyParams instanceof GostDomainParams) {
            final DomainParameters usePars = DomainParameters.create(
                    ((GostDomainParams) keyParams).getPBytes(),
                    ((GostDomainParams) keyParams).getQBytes(),
                    ((GostDomainParams) keyParams).getABytes());
            return SignatureParamsCodec.buildGostKeyInfo(usePars, digestParams).getEncoded();
        } else if (keyParams instanceof GostParameters) {
            final ECDomain usePars = ((GostParameters) keyParams).getParams();
            // Always uses ecAlgorithm, even for normal-basis curves, unlike getEncodedPublicKey.
            return SignatureParamsCodec.buildPrivateKeyInfo(AttributeOids.ecAlgorithm,
                    usePars, digestParams).getEncoded();
        } else
            throw new RuntimeException("unknown alg spec");
    }

    @Override
    public final Vector getCertificates() {
        return certificates;
    }

    @Override
    public final void setCertificates(final Vector certificates) {
        this.certificates = certificates;
    }

    /**
     * Сохраняет ключ в хранилище, с которым он связан.
     *
     * @throws CryptoException ошибка записи
     */
    @Override
    public final void saveToKeystore() throws CryptoException {
        if (privateKeyBytes == null) {
            throw new RuntimeException("key cleared");
        }
        // Overwrites or adds under the stored record using its creation date; unlike addKey, there
        // is no duplicate-alias check.
        storage.addKeyToKeystore(privateKeyBytes, keyRecord, userKeyMaterial,
                keyRecord.created, keyParams, digestParams,
                certificates);
    }

    /**
     * Добавить ключ в хранилище
     *
     * @param storage хранилище
     * @param expDate дата, сохраняемая вместе с ключом
     * @throws KeystoreException если ключ с таким именем уже есть
     *                           или произошла ошибка работы с хранилищем
     */
    public final void addKey(final MelriniaFileStorage storage, final Date expDate)
            throws KeystoreException {
        if (!storage.isInsertNewKeySupported()) {
            throw new RuntimeException("store key not allowed");
        }
        // Duplicate alias gives code 305; the key is saved into the storage passed in, not the one
        // it came from.
        if (storage.containsKey(keyRecord.keyAlias)) {
            throw new KeystoreException(305);
        }
        storage.addKeyToKeystore(privateKeyBytes, keyRecord, userKeyMaterial,
                expDate, keyParams, digestParams, certificates);
    }
}
