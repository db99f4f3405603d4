/*
 * Holds the five fields of a CMS EnvelopedData and converts them to and from BER: encode writes
 * them as one SEQUENCE in field order, and the nested template reads them back in the same order.
 * The lookup methods all take the same path. They scan every RecipientInfo through its
 * key-agreement branch and every RecipientEncryptedKey inside it, and match the caller's
 * certificate either by issuer and serial number or by subject key identifier. The first match
 * decides whether the method returns the originator's public key, the originator's certificate,
 * the UKM or the encrypted key. The three-argument decryptData first checks key usage and notAfter
 * on the originator certificates it can find, then passes the ciphertext to the CipherAdapter.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CipherAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.AttributeCertificateInfo;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.Extensions;
import com.melrinia.security.pkix.x509.ext.KeyUsage;
import com.melrinia.security.pkix.x509.ext.SubjectKeyIdentifier;
import com.melrinia.security.pkix.x509.ext.UsageBits;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Структура для представления в CMS форме зашифрованных данных.
 *
 * </p> <br>
 * Согласно документу [RFC 3852 - Cryptographic Message Syntax (CMS)]: <br>
 * <code><br>
 * EnvelopedData ::= SEQUENCE { <br>
 *   version CMSVersion, <br>
 *   originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL, <br>
 *   recipientInfos RecipientInfos, <br>
 *   encryptedContentInfo EncryptedContentInfo, <br>
 *   unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL } <br></code>
 *
 * @see com.melrinia.security.pkix.cms.OriginatorInfo
 * @see com.melrinia.security.pkix.cms.RecipientInfo
 * @see com.melrinia.security.pkix.cms.EncryptedContentInfo
 * @see com.melrinia.security.pkix.cms.SetOfAttribute
 */
public class EnvelopedData extends AbstractASN1Sequence {

    /**
     * Template экземпляра данного класса для BER декодирования.
     */
    public static final ASN1Template TEMPLATE = new EnvelopedDataTemplate();

    /**
     * Версия синтаксиса CMS.
     */
    private final ASN1Integer version;

    /**
     * Compound для OPTIONAL элемента originatorInfo.
     */
    private final OriginatorInfo originatorInfo;

    /**
     * Compound для SET OF получателей защищаемых данных.
     */
    private final ASN1Set recipientInfos;

    /**
     * Compound для контейнера защищаемых данных и алгоритма.
     */
    private final EncryptedContentInfo encryptedContentInfo;

    /**
     * Compound для OPTIONAL элемента unprotectedAttrs.
     */
    private final SetOfAttribute unprotectedAttrs;


    /**
     * Создание экзепляра данного класса.
     *
     * @param version Версия синтаксиса CMS.
     * @param originatorInfo Compound для OPTIONAL элемента originatorInfo.
     * @param recipientInfos Compound для SET OF получателей защищаемых данных.
     * @param encryptedContentInfo Compound для контейнера защищаемых данных
     * и алгоритма.
     * @param unprotectedAttrs Compound для OPTIONAL элемента unprotectedAttrs.
     *
     * @see com.melrinia.security.pkix.cms.SetOfAttribute
     * @see com.melrinia.security.pkix.cms.OriginatorInfo
     * @see com.melrinia.security.pkix.cms.RecipientInfo
     * @see com.melrinia.security.pkix.cms.EncryptedContentInfo
     */
    public EnvelopedData(final ASN1Integer version,
                         final OriginatorInfo originatorInfo,
                         final ASN1Set recipientInfos,
                         final EncryptedContentInfo encryptedContentInfo,
                         final SetOfAttribute unprotectedAttrs) {
        // Passes its own class to the base sequence type, as IssuerAndSerialNumber does in its
        // constructors.
        super(EnvelopedData.class);
        // Only the three mandatory fields are checked; originatorInfo and unprotectedAttrs may be
        // null, which the getters and encode treat as absent.
        PKIXUtils.verifyNotNull(version, recipientInfos, encryptedContentInfo);
        this.version = version;
        this.originatorInfo = originatorInfo;
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
        this.unprotectedAttrs = unprotectedAttrs;
    }

    /**
     * Создание экзепляра данного класса из BER представления.
     *
     * @param berEnvelopedData BER представление EnvelopedData.
     *
     * @return Созданный экзепляр.
     *
     * @throws PKIXException Ошибка декодирования BER представления.
     */
    public static EnvelopedData getInstance(final byte[] berEnvelopedData)
    throws PKIXException {
        try {
            // The template builds an EnvelopedData in its decode method, so the decoded value can
            // be cast directly.
            return (com.melrinia.security.pkix.cms.EnvelopedData)
                    ASN1Util.decode(TEMPLATE, berEnvelopedData);
        } catch (InvalidBERException e) {
            // A BER parse failure is rethrown as a PKIXException with the decoding error code,
            // keeping the original exception as the cause.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /**
     * Возвращает версию синтаксиса CMS.
     *
     * @return версия синтаксиса CMS.
     * @see com.melrinia.security.pkix.cms.CMSVersion
     */
    public ASN1Integer getVersion() {
        return version;
    }

    /**
     * Возвращает информацию об отправителе зашифрованных данных.
     *
     * @return информация об отправителе зашифрованных данных.
     * @see com.melrinia.security.pkix.cms.OriginatorInfo
     */
    public OriginatorInfo getOriginatorInfo() {
        return originatorInfo;
    }

    /**
     * Возвращает информацию о получателях зашифрованных данных.
     *
     * @return информация о получателях зашифрованных данных.
     * @see com.melrinia.security.pkix.cms.RecipientInfo
     */
    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }

    /**
     * Возвращает данные алгоритма шифрования контента.
     *
     * @return данные алгоритма шифрования контента.
     * @see com.melrinia.security.pkix.cms.EncryptedContentInfo
     */
    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    /**
     * Возвращает незащищённые атрибуты.
     *
     * @return незащищённые атрибуты или null, если они не указаны.
     * @see com.melrinia.security.pkix.cms.SetOfAttribute
     */
    public SetOfAttribute getUnprotectedAttrs() {
        return unprotectedAttrs;
    }

    //==========================================================================
    //  Специализированные методы для получения сертификатов и ключей из
    //  блока EnvelopedData
    //==========================================================================
    /**
     * Проверка содержится ли в EnvelopedData сведения о сертификатах.
     *
     * @return true - в EnvelopedData содержится как минимум один сертификат/сертификат
     * атрибута, false - в EnvelopedData не содержится сертификатов/сертификатов
     * атрибутов.
     * @see com.melrinia.security.pkix.x509.Certificate
     */
    public boolean hasIssuerCertificate() {
        // Returns true only when originatorInfo is present, its certificate set is non-null and
        // that set holds at least one element; every other case falls through to false.
        if (originatorInfo != null && originatorInfo.getCerts() != null) {
            if (originatorInfo.getCerts().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Список сертификатов из CMS.
     * @return список сертификатов; пустой список, если
     * в запросе нет сертификатов.
     * @see com.melrinia.security.pkix.x509.Certificate
     *
     */
    public List<Certificate> getIssuerCertificates() {
        // A new list is built on each call, so callers such as findOriginatorPublicKey can append
        // extra certificates without changing originatorInfo.
        List<Certificate> resultList = new ArrayList<Certificate>();
        if (originatorInfo != null && originatorInfo.getCerts() != null) {
            for (int i = 0; i < originatorInfo.getCerts().size(); i++) {
                // Each element of the originator certificate set is read through getCertificate()
                // and added in set order; with no originatorInfo or no certificate set, the list
                // stays empty.
                resultList.add(originatorInfo.getCert(i).getCertificate());
            }
        }
        return resultList;
    }

    /**
     * Get public key of CMS sender from CMS.
     * Certificates are looked up in OriginatorInfo and in the given extra certificates.
     * @param idOor Originator Identifier Or Key from CMS
     * @param extraCertificates additional certificates to search
     * @return public key of the originator
     * @throws PKIXException originator is invalid or its certificate is not found
     */
    private ASN1BitString findOriginatorPublicKey(final OriginatorIdentifierOrKey idOor,
            final List<Certificate> extraCertificates) throws PKIXException {
        // A key carried inline is returned at once, and no certificate is searched.
        if (idOor.isOriginatorPublicKey()) {
            return idOor.getOriginatorPublicKey().getPublicKey();
        } else if (idOor.isIssuerAndSerialNumber()) {

            IssuerAndSerialNumber iasn = idOor.getIssuerAndSerialNumber();

            // Candidate certificates are the embedded ones first and then the caller's extras, so
            // on a duplicate match the embedded certificate wins.
            List<Certificate> certificates = getIssuerCertificates();
            certificates.addAll(extraCertificates);

            for (Certificate cert : certificates) {
                if ((cert) != null) {
                    // Matching compares the issuer name and serial number built from each
                    // candidate with the identifier in the message; null entries in the list are
                    // skipped.
                    if (iasn.equals(new IssuerAndSerialNumber(cert))) {
                        return cert.getInfo().getSubjectPublicKeyInfo().getSubjectPublicKey();
                    }
                }
            }
        } else if (idOor.isSubjectKeyIdentifier()) {
            // The identifier's bytes are compared with the key identifier bytes taken from each
            // candidate's SubjectKeyIdentifier extension.
            byte[] ski = idOor.getSubjectKeyIdentifier().toByteArray();

            List<Certificate> certificates = getIssuerCertificates();
            certificates.addAll(extraCertificates);

            for (Certificate cert : certificates) {
                if ((cert) != null) {
                    byte[] keyId;
                    try {
                        keyId = (new SubjectKeyIdentifier(
                                cert.getInfo().getExtension(
                                SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    } catch (InvalidBERException e) {
                        // A bad extension in any candidate aborts the whole search; only the
                        // message text of the decoding error is kept, not its cause.
                        throw new PKIXException(e.getMessage());
                    }
                    if (Arrays.equals(ski, keyId)) {
                        return cert.getInfo().getSubjectPublicKeyInfo().getSubjectPublicKey();
                    }
                }
            }
        } else {
            // Reached when the originator choice is none of the three kinds handled above.
            throw new PKIXException("Invalid originator");
        }

        // Reached when an identifier-based originator matches no embedded or extra certificate.
        throw new PKIXException("Issuer certificate needed");
    }

    /**
     * Get originator public key for the given recipient certificate
     * @param receipientCert recipient certificate
     * @param extraCerts additional certificates to search
     * @return originator public key
     * @throws PKIXException
     */
    public ASN1BitString getIssuerPublicKey(Certificate receipientCert, List<Certificate> extraCerts)
            throws PKIXException {
        RecipientInfo recipInfo;
        KeyAgreeRecipientInfo keyAgreeInfo;
        RecipientEncryptedKeys recipientEncKeys;
        RecipientEncryptedKey recipEncKey;
        KeyAgreeRecipientIdentifier recipIder;

        // The outer loop walks the recipient infos and the inner loop walks their encrypted-key
        // entries. The first entry whose identifier matches the recipient certificate returns that
        // recipient info's originator key.
        for (int i = 0; i < recipientInfos.size(); i++) {
            recipInfo = (RecipientInfo) recipientInfos.elementAt(i);
            // Every RecipientInfo is read through its key-agreement branch. The originator, the
            // UKM and the encrypted keys all come from that structure.
            keyAgreeInfo = recipInfo.getKeyAgree();
            recipientEncKeys = keyAgreeInfo.getRecipientEncryptedKeys();
            for (int k = 0; k < recipientEncKeys.size(); k++) {
                recipEncKey = recipientEncKeys.elementAt(k);
                recipIder = recipEncKey.getRid();
                // The recipient identifier is tested in the order issuer-and-serial, then key
                // identifier. Any other kind throws at once, even if a later entry would have
                // matched.
                if (recipIder.isIssuerAndSerialNumber()) {
                    IssuerAndSerialNumber iasn = recipIder.getIssuerAndSerialNumber();
                    // The recipient certificate's issuer and serial are rebuilt on each iteration
                    // and compared with the entry's identifier.
                    if (new IssuerAndSerialNumber(receipientCert).equals(iasn)) {
                        return findOriginatorPublicKey(keyAgreeInfo.getOriginator(), extraCerts);
                    }
                } else if (recipIder.isRKeyId()) {
                    byte[] subjectKeyId;
                    try {
                        // The recipient certificate's key identifier is re-read for each
                        // key-identifier entry, so a certificate whose extension fails to decode
                        // fails on the first such entry it meets.
                        subjectKeyId = (new SubjectKeyIdentifier(
                                receipientCert.getInfo().getExtension(
                                SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    } catch (InvalidBERException e) {
                        throw new PKIXException(e.getMessage());
                    }
                    if (Arrays.equals(subjectKeyId, recipIder.getRKeyId().getSubjectKeyIdentifier().toByteArray())) {
                        return findOriginatorPublicKey(keyAgreeInfo.getOriginator(), extraCerts);
                    }
                } else {
                    throw new PKIXException("Unknown type of KeyAgreeRecipientIdentifier");
                }
            }
        }
        // No encrypted-key entry in any recipient info matched the given certificate.
        throw new PKIXException("IssuerPublicKey does not found.");
    }

    /**
     * Finds the originator certificate, not just its key, for the recipient entry that matches the
     * given certificate. The matching is the same as in getIssuerPublicKey, but the result comes
     * from findOriginatorCertificate, which returns null when the originator is given by an inline
     * public key.
     */
    public Certificate getIssuerCertificate(Certificate receipientCert, List<Certificate> extraCerts)
            throws PKIXException {
        RecipientInfo recipInfo;
        KeyAgreeRecipientInfo keyAgreeInfo;
        RecipientEncryptedKeys recipientEncKeys;
        RecipientEncryptedKey recipEncKey;
        KeyAgreeRecipientIdentifier recipIder;

        for (int i = 0; i < recipientInfos.size(); i++) {
            recipInfo = (RecipientInfo) recipientInfos.elementAt(i);
            keyAgreeInfo = recipInfo.getKeyAgree();
            recipientEncKeys = keyAgreeInfo.getRecipientEncryptedKeys();
            for (int k = 0; k < recipientEncKeys.size(); k++) {
                recipEncKey = recipientEncKeys.elementAt(k);
                recipIder = recipEncKey.getRid();
                if (recipIder.isIssuerAndSerialNumber()) {
                    IssuerAndSerialNumber iasn = recipIder.getIssuerAndSerialNumber();
                    // On the first match the originator of this key-agreement block is resolved
                    // against the embedded and extra certificates.
                    if (new IssuerAndSerialNumber(receipientCert).equals(iasn)) {
                        return findOriginatorCertificate(keyAgreeInfo.getOriginator(), extraCerts);
                    }
                } else if (recipIder.isRKeyId()) {
                    byte[] subjectKeyId;
                    try {
                        subjectKeyId = (new SubjectKeyIdentifier(
                                receipientCert.getInfo().getExtension(
                                SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    } catch (InvalidBERException e) {
                        throw new PKIXException(e.getMessage());
                    }
                    if (Arrays.equals(subjectKeyId, recipIder.getRKeyId().getSubjectKeyIdentifier().toByteArray())) {
                        return findOriginatorCertificate(keyAgreeInfo.getOriginator(), extraCerts);
                    }
                } else {
                    throw new PKIXException("Unknown type of KeyAgreeRecipientIdentifier");
                }
            }
        }
        // Thrown when no recipient entry matches. A matched entry whose originator cannot be
        // resolved fails inside findOriginatorCertificate instead.
        throw new PKIXException("Issuer certificate does not found.");
    }

    /**
     * Resolves an originator identifier to a full certificate, searching the embedded certificates
     * first and then the extras. An inline public key has no certificate to return.
     */
    private Certificate findOriginatorCertificate(final OriginatorIdentifierOrKey idOor,
            final List<Certificate> extraCertificates) throws PKIXException {

        // The candidate list is built before the originator kind is checked, so it is assembled
        // even in the public-key case that returns without using it.
        List<Certificate> certificates = getIssuerCertificates();
        certificates.addAll(extraCertificates);
        if (idOor.isOriginatorPublicKey()) {
            // Null here means the originator sent its key inline; callers must tell this apart
            // from the exception thrown when a certificate is needed but not found.
            return null;
        } else if (idOor.isIssuerAndSerialNumber()) {
            IssuerAndSerialNumber iasn = idOor.getIssuerAndSerialNumber();
            for (Certificate cert : certificates) {
                if ((cert) != null) {
                    if (iasn.equals(new IssuerAndSerialNumber(cert))) {
                        return cert;
                    }
                }
            }
        } else if (idOor.isSubjectKeyIdentifier()) {
            byte[] ski = idOor.getSubjectKeyIdentifier().toByteArray();
            for (Certificate cert : certificates) {
                if ((cert) != null) {
                    byte[] keyId;
                    try {
                        keyId = (new SubjectKeyIdentifier(
                                cert.getInfo().getExtension(
                                SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    } catch (InvalidBERException e) {
                        throw new PKIXException(e.getMessage());
                    }
                    if (Arrays.equals(ski, keyId)) {
                        return cert;
                    }
                }
            }
        } else {
            throw new PKIXException("Invalid originator");
        }
        // Both identifier-based branches reach this point only when no candidate matched.
        throw new PKIXException("Issuer certificate needed");
    }

    /**
     * Get UKM from CMS
     * @param termCert recipient certificate
     * @return UKM bytes or null if no matching recipient found
     * @throws PKIXException
     */
    public byte[] getRndBytes(Certificate termCert) throws PKIXException {
        RecipientInfo recipInfo;
        KeyAgreeRecipientInfo keyAgreeInfo;
        RecipientEncryptedKeys recipientEncKeys;
        RecipientEncryptedKey recipEncKey;
        KeyAgreeRecipientIdentifier recipIder;

        // Uses the same recipient matching as getIssuerPublicKey, but a miss yields null instead
        // of an exception.
        for (int i = 0; i < recipientInfos.size(); i++) {
            recipInfo = (RecipientInfo) recipientInfos.elementAt(i);
            keyAgreeInfo = recipInfo.getKeyAgree();
            recipientEncKeys = keyAgreeInfo.getRecipientEncryptedKeys();
            for (int k = 0; k < recipientEncKeys.size(); k++) {
                recipEncKey = recipientEncKeys.elementAt(k);
                recipIder = recipEncKey.getRid();
                if (recipIder.isIssuerAndSerialNumber()) {
                    IssuerAndSerialNumber iasn = recipIder.getIssuerAndSerialNumber();
                    if (new IssuerAndSerialNumber(termCert).equals(iasn)) {
                        // The UKM belongs to the whole key-agreement block, so every recipient in
                        // one block gets the same bytes.
                        return keyAgreeInfo.getUkm().toByteArray();
                    }
                } else if (recipIder.isRKeyId()) {
                    byte[] subjectKeyId;
                    try {
                        subjectKeyId = (new SubjectKeyIdentifier(
                                termCert.getInfo().getExtension(
                                SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    } catch (InvalidBERException e) {
                        throw new PKIXException(e.getMessage());
                    }
                    if (Arrays.equals(subjectKeyId, recipIder.getRKeyId().getSubjectKeyIdentifier().toByteArray())) {
                        return keyAgreeInfo.getUkm().toByteArray();
                    }
                } else {
                    throw new PKIXException("Unknown type of KeyAgreeRecipientIdentifier");
                }
            }
        }
        // Null is the not-found result here, unlike the lookups that throw.
        return null;
    }

    /**
     * Get encrypted session key from CMS
     * @param termCert recipient certificate
     * @return encrypted session key
     * @throws PKIXException
     * @throws InvalidBERException
     */
    public byte[] getEnctyptedSessionKey(Certificate termCert)
            throws PKIXException, InvalidBERException {
        RecipientInfo recipInfo;
        KeyAgreeRecipientInfo keyAgreeInfo;
        RecipientEncryptedKeys recipientEncKeys;
        RecipientEncryptedKey recipEncKey;
        KeyAgreeRecipientIdentifier recipIder;

        for (int i = 0; i < recipientInfos.size(); i++) {
            recipInfo = (RecipientInfo) recipientInfos.elementAt(i);
            keyAgreeInfo = recipInfo.getKeyAgree();
            recipientEncKeys = keyAgreeInfo.getRecipientEncryptedKeys();
            for (int k = 0; k < recipientEncKeys.size(); k++) {
                recipEncKey = recipientEncKeys.elementAt(k);
                recipIder = recipEncKey.getRid();
                if (recipIder.isIssuerAndSerialNumber()) {
                    IssuerAndSerialNumber iasn = recipIder.getIssuerAndSerialNumber();
                    if (new IssuerAndSerialNumber(termCert).equals(iasn)) {
                        // Unlike the UKM, the encrypted key is taken from the matching entry
                        // itself, so each recipient gets its own wrapped key.
                        return recipEncKey.getEncryptedKey().toByteArray();
                    }
                } else if (recipIder.isRKeyId()) {
                    // This lookup does not wrap a decoding error in PKIXException;
                    // InvalidBERException reaches the caller directly, as the method signature
                    // declares.
                    byte[] subjectKeyId = (new SubjectKeyIdentifier(
                            termCert.getInfo().getExtension(
                            SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    if (Arrays.equals(subjectKeyId, recipIder.getRKeyId().getSubjectKeyIdentifier().toByteArray())) {
                        return recipEncKey.getEncryptedKey().toByteArray();
                    }
                } else {
                    throw new PKIXException("Unknown type of KeyAgreeRecipientIdentifier");
                }
            }
        }
        // No entry matched the given certificate.
        throw new PKIXException("EnctyptedSessionKey does not found.");
    }

    /**
     * Get Content Encryption Algorithm from CMS data
     * @return Encryption Algorithm from EncryptedContentInfo
     */
    public AlgorithmIdentifier getContentEncryptionAlgorithm() {
        // Delegates to the EncryptedContentInfo, which always exists because the constructor
        // rejects a null one.
        return encryptedContentInfo.getContentEncryptionAlgorithm();
    }

    /**
     * Расшифрование данных
     *
     * @param decryptoModule
     * @return Decrypted data
     * @throws CryptoException
     */
    public byte[] decryptData(CipherAdapter decryptoModule)
            throws CryptoException {
        // Decrypts with no certificate checks at all; the CipherAdapter alone decides how the
        // bytes are processed.
        return decryptoModule.decrypt(
                encryptedContentInfo.getEncryptedContent().toByteArray());
    }

    /**
     * Расшифрование данных с проверкой назначения ключа и срока действия
     * сертификатов отправителя.
     *
     * @param decryptoModule
     * @param date дата проверки; если null, используется текущая
     * @param extraCerts дополнительные сертификаты отправителя
     * @return Decrypted data
     * @throws PKIXException
     */
    public byte[] decryptData(CipherAdapter decryptoModule, Date date, List<Certificate> extraCerts)
            throws PKIXException {
        // With no date given, the check uses the time of the call.
        if (date == null) {
            date = new Date();
        }
        // Collects the notAfter time of every certificate checked below, so that all of them can
        // be compared with the check date in one final pass.
        List<Date> chainDateList = new ArrayList<Date>();
        if (originatorInfo != null && originatorInfo.getCerts() != null) {
            for (int i = 0; i < originatorInfo.getCerts().size(); i++) {
                CertificateChoices certChoices = originatorInfo.getCert(i);
                // Embedded public-key certificates must pass the key-agreement usage check before
                // their notAfter is recorded.
                if (certChoices.isCertificate()) {
                    Certificate cert = certChoices.getCertificate();
                    checkKeyUsage(cert);
                    chainDateList.add(cert.getNotAfter());
                } else if (certChoices.isV2AttrCert()) {
                    AttributeCertificateInfo info = certChoices.getV2AttrCert().getAcinfo();
                    Extensions exts;
                    // An attribute certificate must carry extensions with a KeyUsage entry; a
                    // missing one is an error here, not a skipped check.
                    if ((exts = info.getExtensions()) == null) {
                        throw new PKIXException("Certificate info extensions not specified");
                    }
                    Extension ext;
                    if ((ext = exts.getExtension(KeyUsage.OID)) == null) {
                        throw new PKIXException("Certificate info key usage not specified");
                    }
                    try {
                        // The extension value bytes are decoded as a BIT STRING and tested with
                        // the same bit check used for ordinary certificates.
                        ASN1BitString bitStr = ASN1BitString.getInstance(ext.getExtnValue().toByteArray());
                        checkKeyAgreementBit(bitStr.toBooleanArray());
                    } catch (InvalidBERException ibex) {
                        throw new PKIXException("Error decoding key usage bits");
                    }
                    // For attribute certificates the end of the validity period comes from the
                    // attribute validity structure.
                    chainDateList.add(info.getAttrCertValidityPeriod().getNotAfterTime().toDate());
                } else {
                    // Any certificate choice other than the two kinds above stops decryption.
                    throw new PKIXException("Unsupported CertificateChoices value");
                }
            }
        }

        // Extra certificates are checked only when they match an originator named in a recipient
        // info. Every match is checked, so one certificate can be checked and recorded more than
        // once.
        for (int i = 0; i < recipientInfos.size(); i++) {
            OriginatorIdentifierOrKey oor = ((RecipientInfo) recipientInfos.elementAt(i)).getKeyAgree().getOriginator();
            if (oor.isIssuerAndSerialNumber()) {
                IssuerAndSerialNumber iasn = oor.getIssuerAndSerialNumber();
                // Unlike the lookup methods, this loop does not skip null entries in extraCerts.
                for (Certificate cert : extraCerts) {
                    if (new IssuerAndSerialNumber(cert).equals(iasn)) {
                        checkKeyUsage(cert);
                        chainDateList.add(cert.getNotAfter());
                    }
                }
            } else if (oor.isSubjectKeyIdentifier()) {
                // Matches extra certificates by subject key identifier, in the same way
                // findOriginatorPublicKey does.
                byte[] ski = oor.getSubjectKeyIdentifier().toByteArray();
                for (Certificate cert : extraCerts) {
                    byte[] keyId;
                    try {
                        keyId = (new SubjectKeyIdentifier(
                                cert.getInfo().getExtension(
                                SubjectKeyIdentifier.OID))).getKeyIdentifierBytes();
                    } catch (InvalidBERException e) {
                        throw new PKIXException(e.getMessage());
                    }
                    if (Arrays.equals(ski, keyId)) {
                        checkKeyUsage(cert);
                        chainDateList.add(cert.getNotAfter());
                    }
                }
            } else if (!oor.isOriginatorPublicKey()) {
                // An inline originator public key passes with no certificate check; every other
                // unknown kind is rejected.
                throw new PKIXException("Unsupported OriginatorIdentifierOrKey type");
            }
        }

        // Only notAfter is compared. For example, a check date one millisecond after a recorded
        // notAfter gives compareTo > 0 and throws, while a date equal to notAfter passes.
        for (Date nA : chainDateList) {
            if (date.compareTo(nA) > 0) {
                throw new PKIXException("Issuer certificate is out of date");
            }
        }

        // Decryption runs only after every key usage and date check has passed.
        return decryptoModule.decrypt(
                encryptedContentInfo.getEncryptedContent().toByteArray());
    }

    /**
     * Кодирование экзепляра данного класса в BER представление.
     *
     * @param headTag Предполагаемый идентификатор BER.
     * @param out Выходной поток для записи BER представления.
     *
     * @throws IOException Ошибка записи в выходной поток.
     */
    @Override
    public void encode(ASN1Tag headTag, OutputStream out)
    throws IOException {
        // Elements are added in the same order the template reads them back, so encoding and then
        // decoding gives the same five fields.
        ASN1Sequence seqc = new ASN1Sequence();
        seqc.addElement(version);
        // The optional element is written with context tag [0], matching the template. A null
        // originatorInfo is treated as absent.
        seqc.addOptionalElement(ASN1Tag.get(0L),
                originatorInfo);
        seqc.addElement(recipientInfos);
        seqc.addElement(encryptedContentInfo);
        // Unprotected attributes use context tag [1], again matching the template.
        seqc.addOptionalElement(ASN1Tag.get(1L),
                unprotectedAttrs);
        // The caller's head tag is passed through, so the sequence can be encoded under an
        // implicit outer tag.
        seqc.encode(headTag, out);
    }

    /**
     * Rejects a certificate with no KeyUsage or without the key-agreement bit. The check is
     * static, so it can run on certificates that are not in this message.
     */
    public static void checkKeyUsage(Certificate cert) throws PKIXException {
        // A null bit array is treated as a missing KeyUsage, never as permission.
        boolean[] bits = cert.getKeyUsage();
        if (bits != null) {
            checkKeyAgreementBit(bits);
        } else {
            throw new PKIXException("Certificate key usage not specified");
        }
    }

    /**
     * The key agreement bit must be set; a bit array too short to hold it is rejected without
     * indexing into it.
     */
    private static void checkKeyAgreementBit(boolean[] bits) throws PKIXException {
        // Set to 1 when the array has no slot at the key-agreement index. For example, an array
        // whose length equals that index counts as too short.
        int tooShort = (bits.length <= UsageBits.KEY_AGREEMENT.getIndex() ? 1 : 0);
        // Indexes the array only when tooShort is 0, so a short array never causes an
        // out-of-bounds access.
        int noKeyAgreement = (tooShort == 0 && !bits[UsageBits.KEY_AGREEMENT.getIndex()] ? 1 : 0);
        // Either condition alone rejects the certificate with the same message.
        if ((tooShort | noKeyAgreement) != 0) {
            throw new PKIXException("Illegal certificate key usage");
        }
    }

    /**
     * Класс для формирования BER декодирования SEQUENCE EnvelopedData.
     */
    private static final class EnvelopedDataTemplate
            extends AbstractTemplateSequence {

        /**
         * Создание экземпляра данного класса.
         */
        public EnvelopedDataTemplate() {
            // The template entries follow the ASN.1 field order, and decode relies on this order
            // when it picks elements by index.
            super();

            // version CMSVersion
            seqt.addElement(ASN1Integer.TEMPLATE);
            // originatorInfo [0] OriginatorInfo OPTIONAL,
            seqt.addOptionalElement(ASN1Tag.get(0L),
                    OriginatorInfo.TEMPLATE);
            // recipientInfos RecipientInfos
            seqt.addElement(ASN1Set.getSetTemplate(RecipientInfo.TEMPLATE));
            // encryptedContentInfo EncryptedContentInfo
            seqt.addElement(EncryptedContentInfo.TEMPLATE);
            // unprotectedAttrs [1] IMPLICIT SetOfAttributes OPTIONAL
            seqt.addOptionalElement(ASN1Tag.get(1L),
                    SetOfAttribute.TEMPLATE);
        }

        /*
         * @see com.melrinia.security.pkix.primitive.AbstractASN1Sequence.
         * AbstractTemplateSequence#decode(com.melrinia.security.asn1.ASN1Tag,
         * java.io.InputStream)
         */
        @Override
        public final ASN1Value decode(final ASN1Tag headTag, final InputStream in)
        throws IOException, InvalidBERException {
            // The base template reads the SEQUENCE. Its element positions follow the order set up
            // in the constructor.
            ASN1Sequence decodedSeq = getSequence(headTag, in);
            // The assert expects exactly five positions, one for each field, including the
            // optional ones.
            Assert.debugAssert(decodedSeq.size() == 5);
            // Indices 0 to 4 map to version, originatorInfo, recipientInfos, encryptedContentInfo
            // and unprotectedAttrs. The constructor then checks that the three mandatory values
            // are non-null.
            return new EnvelopedData(
                    (ASN1Integer) decodedSeq.elementAt(0),
                    (OriginatorInfo) decodedSeq.elementAt(1),
                    (ASN1Set) decodedSeq.elementAt(2),
                    (EncryptedContentInfo) decodedSeq.elementAt(3),
                    (SetOfAttribute) decodedSeq.elementAt(4));
        }

    }
}
