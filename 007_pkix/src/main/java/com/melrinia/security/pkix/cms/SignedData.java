package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Attribute;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.CertificateList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <blockquote><pre>
 * The signed-data content type shall have ASN.1 type SignedData:
 *
 *    SignedData ::= SEQUENCE {
 *        version CMSVersion,
 *        digestAlgorithms DigestAlgorithmIdentifiers,
 *        encapContentInfo EncapsulatedContentInfo,
 *        certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *        crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *        signerInfos SignerInfos
 *    }
 * </pre></blockquote>
 */
public class SignedData extends AbstractASN1Sequence {
    /** Параметр описывает основной формат ЭП в CAdES */
    public static final int CADES_BES_FORMAT = 1;
    /** Параметр описывает основной формат ЭП c указанием типа подписи в CAdES */
    public static final int CADES_EPES_FORMAT = 2;
    /** Параметр описывает основной формат ЭП во всей цепи в CAdES */
    public static final int CADES_C_FORMAT = 4;
    /** Параметр описывает основной формат ЭП в CAdES с доп. атрибутами из CADES_C_FORMAT. */
    public static final int CADES_X_FORMAT = 8;
    /**
     * Шаблон данных типа SignedData.
     */
    public static final ASN1Template TEMPLATE = new SignedDataTemplate();

    /**
     * Fields certificates and crls may be null, which means the optional [0] or [1] element is
     * absent. The other four are never set to null, because the constructor and the setters check
     * them with verifyNotNull.
     */
    private ASN1Integer                   version;
    private AlgorithmIdentifiers           digestAlgorithms;
    private EncapsulatedContentInfo       contentInfo;
    private CertificateSet                certificates;
    private CertificateLists                   crls;
    private SignerInfos                   signerInfos;

    // *********************************************** CONS ***************************************************

    /**
     * Создание экземпляра
     * @param version версия структуры
     * @param digestAlgorithms набор алгоритмов хэширования
     * @param contentInfo подписанное сообщение
     * @param signerInfos список подписей
     * @throws NullPointerException если переданы null значения
     */
    public SignedData(final ASN1Integer version, final AlgorithmIdentifiers digestAlgorithms,
                      final EncapsulatedContentInfo contentInfo, final SignerInfos signerInfos) {
        super(SignedData.class);

        // The debug string is built before the null check. Concatenating a null argument yields
        // "null" here, so any rejection comes from the check that follows.
        debug("version = "+version+", digestAlgorithms = "+digestAlgorithms+
              ", contentInfo = "+contentInfo+", signerInfos = "+signerInfos);

        // A null argument here throws NullPointerException, as the Javadoc states. A SignedData
        // therefore never exists without its mandatory fields.
        PKIXUtils.verifyNotNull(version, digestAlgorithms, contentInfo, signerInfos);

        this.version = version;
        this.digestAlgorithms = digestAlgorithms;
        this.contentInfo = contentInfo;
        this.signerInfos = signerInfos;
    }

    /**
     * Возвращает версию структуры.
     * @return версия
     */
    public ASN1Integer getVersion() {
        return version;
    }

    /**
     * Задает версию структуры.
     * @param version версия
     * @throws NullPointerException если version == null
     */
    public void setVersion(final ASN1Integer version) {
        debug("version = "+version);
        PKIXUtils.verifyNotNull(version);
        this.version = version;
    }

    /**
     * Возвращает набор алгоритмов хэширования.
     * @return набор алгоритмов хэширования
     */
    public AlgorithmIdentifiers getDigestAlgorithms() {
        return digestAlgorithms;
    }

    /**
     * Задаст набор алгоритмов хэширования
     * @param digestAlgorithms набор алгоритмов хэширования
     * @throws NullPointerException если digestAlgorithms == null
     */
    public void setDigestAlgorithms(AlgorithmIdentifiers digestAlgorithms) {
        debug("digestAlgorithms = "+digestAlgorithms);
        PKIXUtils.verifyNotNull(digestAlgorithms);
        this.digestAlgorithms = digestAlgorithms;
    }

    /**
     * Возвращает подписанную информацию.
     * @return подписанная информацию
     */
    public EncapsulatedContentInfo getContentInfo() {
        return contentInfo;
    }

    /**
     * Задает подписанную информацию
     * @param contentInfo подписанная информация
     * @throws NullPointerException если contentInfo == null
     */
    public void setContentInfo(EncapsulatedContentInfo contentInfo) {
        debug("contentInfo = "+contentInfo);
        PKIXUtils.verifyNotNull(contentInfo);
        this.contentInfo = contentInfo;
    }

    /**
     * Возвращает набор сертификатов.
     * @return набор сертификатов или null,  если сертификаты отсутствуют
     * @see #hasCertificates()
     */
    public CertificateSet getCertificates() {
        return certificates;
    }

    /**
     * Задает набор сертификатов.
     * @param certificates набор сертификатов
     */
    public void setCertificates(CertificateSet certificates) {
        debug("certificates = "+certificates);
        this.certificates = certificates;
    }

    /**
     * Возвращает список сертификатов
     * @return список всех принадлежащих структуре сертификатов
     */
    private List<Certificate> listCertificates() {
        List<Certificate> certificates;
        // An absent certificate set gives an empty list, so SignerInfo.searchCertificate can be
        // called without a null check.
        if (this.certificates == null) {
            certificates = new ArrayList(0);
        } else {
            certificates = new ArrayList(this.certificates.size());
            for (int i = 0; i<this.certificates.size(); i++)
                certificates.add(this.certificates.elementAt(i));
        }
        return certificates;
    }

    /**
     * Проверяет, присутствуют ли сертификаты в данной структуре данных.
     * @return true, если сертификаты присутствуют, false - иначе
     */
    public boolean hasCertificates() {
        return this.certificates != null;
    }

    /**
     * Возвращает набор отозванных сертификатов
     * @return набор отозванных сертификатов или null, если таковых нет в структуре данных
     * @see #hasCrls()
     */
    public CertificateLists getCrls() {
        return crls;
    }

    /**
     * Задает набор отозванных сертификатов
     * @param crls набор отозванных сертификатов
     */
    public void setCrls(CertificateLists crls) {
        debug("crls = "+crls);
        this.crls = crls;
    }

    /**
     * Проверяет, расположен ли в структуре данных набор отозванных сертификатов
     * @return true, если набор отозванных сертификатов присутствует, false - иначе
     */
    public boolean hasCrls() {
        return crls != null;
    }

    /**
     * Возвращает набор подписей сообщения.
     * @return набор подписей сообщения
     */
    public SignerInfos getSignerInfos() {
        return signerInfos;
    }

    /**
     * Задает набор подписей сообщения.
     * @param signerInfos набор подписей сообщения
     * @throws NullPointerException если signerInfos == null
     */
    public void setSignerInfos(SignerInfos signerInfos) {
        debug("signerInfos = "+signerInfos);
        PKIXUtils.verifyNotNull(signerInfos);
        this.signerInfos = signerInfos;
    }

    /**
     * Возвращает идентификатор алгоритма хэширования, расположенный в наборе алгоритмов хэширования по порядковому
     * номеру.
     * @param index порядковый номер
     * @return идетификатор алгоритма хэширования или null, если нет данного идентификатора по порядку номеру
     */
    public AlgorithmIdentifier getDigestAlgorithmIdentifier(int index) {
        AlgorithmIdentifier ai = null;
        try {
            // An ArrayIndexOutOfBoundsException from elementAt is swallowed, so an index past the
            // end yields null instead of an exception. getCertificate, getCrl and getSignerInfo
            // follow the same rule.
            ai = digestAlgorithms.elementAt(index);
        }catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return ai;
    }

    /**
     * Возвращает список сертификатов издателей всех подписей.
     * @return список сертификатов издателей
     */
    public List<Certificate> getIssuersCertificates() {
        // Entry i belongs to signer i. An entry is whatever searchCertificate returned for that
        // signer, and the overload below treats null entries as not found.
        List<Certificate> list = new ArrayList<Certificate>(signerInfos.size());
        List<Certificate> certificates = listCertificates();
        for (int i = 0; i<signerInfos.size(); i++) {
            list.add(signerInfos.elementAt(i).searchCertificate(certificates));
        }
        return list;
    }

    /**
     * Возвращает список сертификатов издателей всех подписей и те
     * @see {@link #getIssuersCertificates()}
     * сертификаты издателей, для которых небыло найдены сертификаты, попробовать найти в переданом списке.
     * @param additional список дополнительных сертификатов.
     * @return список сертификатов издателей
     */
    public List<Certificate> getIssuersCertificates(List<Certificate> additional) {
        List<Certificate> list = getIssuersCertificates();
        // A null or empty additional list returns the embedded-only result unchanged.
        if (additional == null || additional.size() == 0) return list;
        // Only the null slots are searched again, this time in additional. A certificate already
        // found in the structure is never replaced. Index i still maps to signer i because the
        // list was built in signer order.
        for (int i = 0; i<list.size(); i++) {
            Certificate certificate = list.get(i);
            if (certificate == null) {
                certificate = signerInfos.elementAt(i).searchCertificate(additional);
                list.set(i, certificate);
            }
        }
        return list;
    }

    /**
     * Возвращает сертификат, расположение которого задано через индекс.
     * @param index индекс
     * @return сертификат
     */
    public Certificate getCertificate(int index) {
        Certificate certificate = null;
        if (certificates != null) {
            try {
                certificate = certificates.elementAt(index);
            }catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }
        return certificate;
    }

    /**
     * Возвращает список отозванных сертификатов, расположение которого задано через индекс.
     * @param index индекс
     * @return список отозванных сертификатов
     */
    public CertificateList getCrl(int index) {
        CertificateList crl = null;
        if (crls != null) {
            try {
                crl = crls.elementAt(index);
            }catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }
        return crl;
    }

    /**
     * Возвращает подпись, расположенную в структуре по индексу.
     * @param index индекс
     * @return подпись
     */
    public SignerInfo getSignerInfo(int index) {
        SignerInfo signer = null;
        try {
            signer = signerInfos.elementAt(index);
        }catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return signer;
    }

    /**
     * Проверяет подпись для внешних данных.
     * @param digestAdapter адаптер вычисления хэша для проверки подписи.
     * @param verifyAdapter адаптер проверки подписи.
     * @param data данные
     * @param index индекс подписи.
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    @SuppressWarnings({"OverlyComplexMethod"})
    private boolean verifySigner(DigestAdapter digestAdapter, VerifyAdapter verifyAdapter,
                                 byte[] data, int index)
                                    throws PKIXException, CryptoException {
        // Steps run in order: the signer must exist, the data must be present, and the
        // content-type attribute must match. Only then is the signature itself verified, so a type
        // mismatch throws before any digest is computed.
        SignerInfo signer = getSignerInfo(index);
        if (signer == null) {
            throw new PKIXException("No signs found"); 
        }
        if (data == null) {
            throw new PKIXException("Data not found");
        }
        // Проверка ContentType
        Attribute ctAttr = signer.getSignedAttributeByOid(OidCms.CONTENT_TYPE);
        // A signer without a content-type signed attribute is rejected with an exception. It is
        // not reported as a false result.
        if (ctAttr == null) {
            throw new PKIXException("Incorrect signedAttrs.");
        }
        try {
            // Only the first value of the attribute is decoded and compared.
            ASN1Any asn1Any = (ASN1Any)ctAttr.getValues().elementAt(0);
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) asn1Any.decodeWith(ASN1ObjectIdentifier.TEMPLATE);
            // The signed content type must equal the type declared in encapContentInfo. Otherwise
            // a signature could be presented as covering a different kind of content.
            if (!oid.equals(contentInfo.getContentType())) {
                throw new PKIXException("Incorrect data type. Expected " +
                        contentInfo.getContentType().toString() +
                        ", actual " + oid.toString());
            }
        } catch (InvalidBERException e) {
            // A value that is not a valid OBJECT IDENTIFIER gets the same message as a missing
            // attribute.
            throw new PKIXException("Incorrect signedAttrs.");
        }
        // Only here can the outcome be false rather than an exception.
        return signer.verify(digestAdapter, verifyAdapter, data);
    }

    /**
     * Проверяет подпись для внешних данных.
     * @param digestAdapter адаптер вычисления хэша для проверки подписи.
     * @param verifyAdapter адаптер проверки подписи.
     * @param data данные
     * @param index индекс подписи.
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    private boolean verifySigner(DigestAdapter digestAdapter, VerifyAdapter verifyAdapter,
                                 InputStream data, int index)
                                    throws PKIXException, CryptoException {
        SignerInfo signer = getSignerInfo(index);
        if (signer == null) {
            throw new PKIXException("No signs found"); 
        }
        if (data == null) {
            throw new PKIXException("Data not found");
        }
        // Проверка ContentType
        Attribute ctAttr = signer.getSignedAttributeByOid(OidCms.CONTENT_TYPE);
        if (ctAttr == null) {
            throw new PKIXException("Incorrect signedAttrs.");
        }
        try {
            // The checks are identical to the byte[] overload above. Keep the two in step when
            // either changes.
            ASN1Any asn1Any = (ASN1Any)ctAttr.getValues().elementAt(0);
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)asn1Any.decodeWith(ASN1ObjectIdentifier.TEMPLATE);
            if (!oid.equals(contentInfo.getContentType())) {
                throw new PKIXException("Incorrect data type. Expected " +
                        contentInfo.getContentType().toString() +
                        ", actual " + oid.toString());
            }
        }catch (InvalidBERException e) {
            throw new PKIXException("Incorrect signedAttrs.");
        }
        return signer.verify(digestAdapter, verifyAdapter, data);
    }
    
    /**
     * Проверяет подпись для всех подписчиков для внешних данных.
     * @param digestAdapter лист адаптеров вычисления хэша для проверки подписи.
     * @param verifyAdapter лист адаптеров проверки подписи.
     * @param data данные
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyExternalData(List<DigestAdapter> digestAdapter, List<VerifyAdapter> verifyAdapter,
                                      byte[] data) throws PKIXException, CryptoException {
        // No signers at all is an error here, not a vacuous success.
        if (signerInfos.isEmpty()) {
            throw new PKIXException("No signs found");
        }
        if (data == null) {
            throw new PKIXException("Data not found");
        }
        boolean doc = true;
        // Adapters are paired with signers by position: digestAdapter.get(i) and
        // verifyAdapter.get(i) serve signer i. Both lists need at least as many entries as there
        // are signers, or List.get throws IndexOutOfBoundsException. The loop stops at the first
        // signer that fails.
        for (int i = 0; i < signerInfos.size() && doc; i++) {
            doc &= verifySigner(digestAdapter.get(i), verifyAdapter.get(i), data, i);
        }
        return doc;
    }

    /**
     * Проверяет подпись для всех подписчиков для внешних данных.
     * @param digestAdapter лист адаптеров вычисления хэша для проверки подписи.
     * @param verifyAdapter лист адаптеров проверки подписи.
     * @param data данные
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyExternalData(List<DigestAdapter> digestAdapter, List<VerifyAdapter> verifyAdapter,
                                      InputStream data) throws PKIXException, CryptoException {
        if (signerInfos.isEmpty()) {
            throw new PKIXException("No signs found");
        }
        if (data == null) {
            throw new PKIXException("Data not found");
        }
        // A stream can be read once: with several signers its bytes are read first and the byte
        // variant has every signer hash them; a single signer reads the stream itself.
        if (signerInfos.size() > 1) {
            byte[] bytes;
            try {
                bytes = data.readAllBytes();
            } catch (IOException e) {
                throw new PKIXException(e);
            }
            return verifyExternalData(digestAdapter, verifyAdapter, bytes);
        }
        boolean doc = true;
        for (int i = 0; i < signerInfos.size() && doc; i++) {
            doc &= verifySigner(digestAdapter.get(i), verifyAdapter.get(i), data, i);
        }
        return doc;
    }

    /**
     * A null date skips every check, including whether the adapter has a certificate. Only
     * notAfter is compared, and a date equal to notAfter passes, since compareTo returns 0.
     */
    private static void checkCertificateDate(VerifyAdapter verifyAdapter, Date date) throws PKIXException {
        // Дата отсутсвует
        if(date == null) {
            return;
        }
        // Проверка наличия сертификата у адаптера
        if(!verifyAdapter.hasCertificate()) {
            throw new PKIXException("User certificate not found");
        }
        // date - после notAfter
        if(date.compareTo(verifyAdapter.getCertificate().getNotAfter()) > 0) {
            throw new PKIXException("User certificate is out date");
        }
    }

    /**
     * Every adapter in the list is checked, including any beyond the number of signers. All checks
     * run before any signature work.
     */
    private void checkCertificateDates(List<VerifyAdapter> verifyAdapterList, Date date) throws PKIXException {
        for(VerifyAdapter verifyAdapter : verifyAdapterList) {
            checkCertificateDate(verifyAdapter, date);
        }
    }

    /**
     * Проверяет подпись для всех подписчиков для внешних данных с использованием даты, для которой проверяется ЭП.
     * @param digestAdapter лист адаптеров вычисления хэша для проверки подписи.
     * @param verifyAdapter лист адаптеров проверки подписи.
     * @param data данные
     * @param date дата, для которой проверяется ЭП
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyExternalData(List<DigestAdapter> digestAdapter, List<VerifyAdapter> verifyAdapter,
                                      byte[] data, Date date) throws PKIXException, CryptoException {
        // При проверке подписи выполняется проверка даты сертификата пользователя
        checkCertificateDates(verifyAdapter, date);
        // The certificate dates are checked first, so an expired certificate throws before any
        // data is hashed.
        return verifyExternalData(digestAdapter, verifyAdapter, data);
    }

    /**
     * Проверяет подпись для всех подписчиков для внешних данных с использованием даты, для которой проверяется ЭП.
     * @param digestAdapter лист адаптеров вычисления хэша для проверки подписи.
     * @param verifyAdapter лист адаптеров проверки подписи.
     * @param data данные
     * @param date дата, для которой проверяется ЭП
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyExternalData(List<DigestAdapter> digestAdapter, List<VerifyAdapter> verifyAdapter,
                                      InputStream data, Date date) throws PKIXException, CryptoException {
        // При проверке подписи выполняется проверка даты сертификата пользователя
        checkCertificateDates(verifyAdapter, date);
        // Same order as the byte[] variant: date checks come first, then the undated verification.
        return verifyExternalData(digestAdapter, verifyAdapter, data);
    }
    
    /**
     * Проверяет подпись для внутренних данных первоначальной подписи.
     * @param digestAdapter адаптер вычисления хэша для проверки подписи.
     * @param verifyAdapter адаптер проверки подписи.
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyInternalData(DigestAdapter digestAdapter, VerifyAdapter verifyAdapter)
                                    throws PKIXException, CryptoException {
        // Detached signatures carry no encapsulated content and end here. Their data must go
        // through verifyExternalData instead.
        if (contentInfo.getContent() == null) {
            throw new PKIXException("No internal data found.");
        } 
        // This single-adapter form verifies only signer 0. Any further signers are not examined.
        return verifySigner(digestAdapter, verifyAdapter, contentInfo.getContent().toByteArray(), 0);
    }

    /**
     * Проверяет подпись для всех подписчиков.
     * @param digestAdapter лист адаптеров вычисления хэша для проверки подписи.
     * @param verifyAdapter лист адаптеров проверки подписи.
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyInternalData(List<DigestAdapter> digestAdapter, List<VerifyAdapter> verifyAdapter)
                                    throws PKIXException, CryptoException {
        if (signerInfos.isEmpty()) {
            throw new PKIXException("No signs found");
        }
        if (contentInfo.getContent() == null) {
            throw new PKIXException("No internal data found.");
        } 
        boolean doc = true;
        // The content is converted to bytes once and reused for every signer.
        byte[] data = contentInfo.getContent().toByteArray();
        for (int i = 0; i < signerInfos.size() && doc; i++) {
            doc &= verifySigner(digestAdapter.get(i), verifyAdapter.get(i), data, i);
        }
        return doc;
    }

    /**
     * Проверяет подпись для внутренних данных первоначальной подписи с использованием даты,
     * для которой проверяется ЭП.
     * @param digestAdapter адаптер вычисления хэша для проверки подписи.
     * @param verifyAdapter адаптер проверки подписи.
     * @param date дата, для которой проверяется ЭП
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyInternalData(DigestAdapter digestAdapter, VerifyAdapter verifyAdapter, Date date)
                                    throws PKIXException, CryptoException {
        // При проверке подписи выполняется проверка даты сертификата пользователя
        checkCertificateDate(verifyAdapter, date);
        // Only the one adapter's certificate is date-checked, matching the single signer verified.
        return verifyInternalData(digestAdapter, verifyAdapter);
    }

    /**
     * Проверяет подпись для всех подписчиков для внутренних данных первоначальной подписи с использованием даты,
     * для которой проверяется ЭП.
     * @param digestAdapter лист адаптеров вычисления хэша для проверки подписи.
     * @param verifyAdapter лист адаптеров проверки подписи.
     * @param date дата, для которой проверяется ЭП
     * @return true, если подпись прошла проверку.
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verifyInternalData(List<DigestAdapter> digestAdapter, List<VerifyAdapter> verifyAdapter, Date date)
                                    throws PKIXException, CryptoException {
        // При проверке подписи выполняется проверка даты сертификата пользователя
        checkCertificateDates(verifyAdapter, date);
        return verifyInternalData(digestAdapter, verifyAdapter);
    }

    /**
     * Проверяет подпись SigningCertificateV2 по сертификату.
     * @param digestAdapter адаптер проверки хэша.
     * @param certificate проверяемый сертификат
     * @return true, если данный сертификат соответствует подписи SigningCertificate
     * @throws PKIXException
     */
    public boolean verifySigningCertificateV2(DigestAdapter digestAdapter, Certificate certificate)
                                throws PKIXException
    {
        // Defaults to the first signer, the same one the single-adapter verifyInternalData uses.
        return verifySigningCertificateV2(digestAdapter, certificate, 0);
    }

    /**
     * Проверяет подпись SigningCertificateV2 по сертификату.
     * @param digestAdapter адаптер проверки хэша.
     * @param certificate проверяемый сертификат
     * @param index    индекс подписи в массиве подписиков.
     * @return true, если данный сертификат соответствует подписи SigningCertificate
     * @throws PKIXException
     */
    public boolean verifySigningCertificateV2(DigestAdapter digestAdapter, Certificate certificate, int index)
                                throws PKIXException
    {
        SignerInfo signer;
        return (signer = getSignerInfo(index)).verifySigningCertificateV2(digestAdapter, certificate);
    }

    /**
     * Проверяет подпись SigningCertificateV2 для всех подписчиков по сертификату.
     * @param digestAdapter лист адаптеров проверки хэша.
     * @param certificate лист проверяемых сертификатов
     * @return true, если данный сертификат соответствует подписи SigningCertificate
     * @throws PKIXException
     */
    @SuppressWarnings({"OverlyComplexMethod"})
    public boolean verifySigningCertificateV2(List<DigestAdapter> digestAdapter, List<Certificate> certificate)
                                         throws PKIXException{
        if (signerInfos.isEmpty()) {
            throw new PKIXException("No signs found");
        }
        boolean doc = true;
        // Pairing is by index, as in verifyExternalData: digestAdapter.get(i) and
        // certificate.get(i) belong to signer i. The loop stops at the first mismatch.
        for (int i = 0; i < signerInfos.size() && doc; i++) {
            doc &= verifySigningCertificateV2(digestAdapter.get(i), certificate.get(i), i);
        }
        return doc;
    }
    
    // ******************************************************************************************************

    /**
     * Возвращает экземпляр класса {@link SignedData} из байтовой
     * DER последовательности BER представления.
     * @param berEncoding последовательность байтов BER кодирования.
     * @return экземпляр SignedData.
     * @throws PKIXException в случае ошибки.
     */
    public static SignedData getInstance(final byte[] berEncoding) throws PKIXException {
        try {
            // Decoding errors are wrapped in PKIXException with code 2, the same code
            // SignerIdentifier.getInstance uses.
            return (SignedData)ASN1Util.decode(TEMPLATE, berEncoding);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /**
     * Кодирует данную структуру послед. байт
     * заданным ASN1 тегом и записывает ее в поток.
     *
     * @param tag  тег
     * @param out называемый поток.
     * @throws IOException ошибки ввода / вывода
     */
    @Override
    public void encode(ASN1Tag tag, final OutputStream out) throws IOException {
        // Element order and the [0] and [1] tags must match SignedDataTemplate exactly. Otherwise
        // an encoded SignedData will not decode back through TEMPLATE.
        final ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(version);
        seq.addElement(digestAlgorithms);
        seq.addElement(contentInfo);
        // certificates and crls are the only optional elements and may be null here. They are
        // written with implicit context tags [0] and [1], as in the ASN.1 definition.
        seq.addOptionalElement(ASN1Tag.get(0), certificates);
        seq.addOptionalElement(ASN1Tag.get(1), crls);
        seq.addElement(signerInfos);
        seq.encode(tag, out);
    }


    // *********************************************************** Inner class *****************************************

    private static final class SignedDataTemplate extends AbstractTemplateSequence {

        /**
         * Конструктор по-умолчанию
         */
        public SignedDataTemplate() {
           
            /** Version */
            seqt.addElement(ASN1Integer.TEMPLATE);

            /** DigestAlgorithmIdentifiers */
            seqt.addElement(AlgorithmIdentifiers.TEMPLATE);

            /** EncapsulatedContentInfo */
            seqt.addElement(EncapsulatedContentInfo.TEMPLATE);

            /** CertificateSet */
            seqt.addOptionalElement(ASN1Tag.get(0), CertificateSet.TEMPLATE);

            /** CertificateRevocationLists */
            seqt.addOptionalElement(ASN1Tag.get(1), CertificateLists.TEMPLATE);

            /** SignerInfos */
            seqt.addElement(SignerInfos.TEMPLATE);
        }

        /**
         * Возвращает экземпляр {@link ASN1Value значения} из декодированной таким шаблоном структуры DER
         * последовательности заданной {@link ASN1Tag тегом} из заданного {@link InputStream потока байт}
         *
         * @param tag тег
         * @param in  поток байт
         * @return {@link ASN1Value значение}
         * @throws java.io.IOException по ошибке потока
         * @throws com.melrinia.security.asn1.InvalidBERException
         *          в случае ошибки декодирования
         */
        @Override
        public ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
            // The indices below follow the template order. The optional [0] and [1] entries keep
            // slots 3 and 4, so signerInfos is always at index 5.
            ASN1Sequence seq = getSequence(tag, in);

            final ASN1Integer                   version = (ASN1Integer)seq.elementAt(0);
            final AlgorithmIdentifiers           digestAlgorithms = (AlgorithmIdentifiers)seq.elementAt(1);
            final EncapsulatedContentInfo       contentInfo = (EncapsulatedContentInfo)seq.elementAt(2);
            final CertificateSet                certificates = (CertificateSet)seq.elementAt(3);
            final CertificateLists                   crls = (CertificateLists)seq.elementAt(4);
            final SignerInfos                   signerInfos = (SignerInfos)seq.elementAt(5);

            // Mandatory fields pass through the constructor and its null check. The optional ones
            // go through setters that accept null for an absent element.
            final SignedData signedData = new SignedData(version, digestAlgorithms, contentInfo, signerInfos);
            signedData.setCertificates(certificates);
            signedData.setCrls(crls);

            return signedData;
        }
    }
}
