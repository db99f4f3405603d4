package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.GeneratorException;
import com.melrinia.security.pkix.exception.PKIXCertificateException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.log.PKIXLogger;
import com.melrinia.security.pkix.log.PKIXLoggerFactory;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.ext.AuthorityKeyIdentifier;
import com.melrinia.security.pkix.x509.ext.BaseExtension;
import com.melrinia.security.pkix.x509.ext.BasicConstraints;
import com.melrinia.security.pkix.x509.ext.ExtKeyUsage;
import com.melrinia.security.pkix.x509.ext.KeyUsage;
import com.melrinia.security.pkix.x509.ext.SubjectKeyIdentifier;
import com.melrinia.security.pkix.x509.ext.UnsupportedExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Сертификат X.509. Создается из {@link TBSCertificate} с подписью через {@link SignatureAdapter}
 * либо декодируется из DER-кодировки. При помощи кодирования (вызов {@link #encode()}) сертификат
 * преобразуется в последовательность байтов (.cer)
 * <h3><b>Использование класса</b></h3> <b>Операции</b>:
 * <ul>
 * <li>проверка подписи сертификата: {@link #verify(VerifyAdapter)}</li>
 * <li>получение информации из расширений сертификата: {@link #getBasicConstraints()},
 * {@link #getKeyUsage()}, {@link #getNonCriticalExtensionOIDs()}, {@link #getCriticalExtensionOIDs()}</li>
 * <li>проверка сертификата на срок действия: {@link #checkValidity()}, {@link #checkValidity(Date date)}</li>
 * <li>получение данных сертификата: {@link #getAlgorithmIdentifier()}, {@link #getEncoded()}, {@link #getExtensionValue(String oid)},
 * {@link #getInfo()}, {@link #getIssuerDN()}, {@link #getIssuerUniqueID()}, {@link #getNotAfter()},
 * {@link #getNotBefore()}, {@link #getSerialNumber()}, {@link #getSigAlgName()}, {@link #getSigAlgOID()},
 * {@link #getSigAlgParams()}, {@link #getSignature()}, {@link #getSubjectDN()}, {@link #getSubjectUniqueID()},
 * {@link #getTBSCertificate()}, {@link #getVersion()}, {@link #getInstance(File certFile)},
 * {@link #getInstance(byte[])}</li>
 * <li>кодирование в массив байтов: {@link #encode()}, {@link #encode(ASN1Tag type, OutputStream out)}</li>
 * <li>сохранение в файл: {@link #writeFile(File path)}</li>
 * <li>определение является ли сертификат сертификатом ОКSP Responder-а или сертификатом TSP Authority: {@link #isOCSPCertificate()}, {@link #isTSPCertificate()}</li>
 * <li>построение цепочки: {@link #getCertificateChain(List)}</li>
 * 
 * </ul></p> Класс никак не проверяет, что {@link TBSCertificate} в точности соответствует стандарту.
 * Расширения, не распознанные библиотекой, представлены классом {@link UnsupportedExtension}.
 * 
 */
public class Certificate extends X509Certificate implements ASN1Value {

	/**
	 * Основная часть сертификата.
	 */
	private final TBSCertificate info;
	/**
	 * Алгоритм подписи.
	 */
	private final AlgorithmIdentifier algId;
	/**
	 * Подпись сертификата, выполненная по алгоритму {@link #algId}.
	 */
	private final ASN1BitString signature;
	/**
	 * Тэг сертификата. Всегда равен тэгу {@link ASN1Sequence последовательности}
	 */
	public final static ASN1Tag TAG = ASN1Sequence.TAG;


	/**
	 * Decodes the outer SEQUENCE of TBSCertificate, AlgorithmIdentifier and BIT STRING, and
	 * rejects a signature that is not a whole number of bytes.
	 */
	public final static ASN1Template TEMPLATE = new CertificateTemplate();

	

	private static final PKIXLogger LOG = PKIXLoggerFactory.getLogger(Certificate.class);

	/**
	 * Конструктор.
	 * 
	 * @param info {@link #info}
	 * @param algId {@link #algId}
	 * @param signature {@link #signature}
	 */
	public Certificate(TBSCertificate info, AlgorithmIdentifier algId, ASN1BitString signature) {
		// The arguments are logged before the null check, so a null argument still shows up in the
		// debug log.
		LOG.debug("info = " + info + ", algId = " + algId + ", signature = " + signature);
		PKIXUtils.verifyNotNull(info, algId, signature);
		this.info = info;
		this.algId = algId;
		this.signature = signature;
	}

	/**
	 * Создание и подпись сертификата.
	 * 
	 * @param info {@link #info}
	 * @param adapter {@link SignatureAdapter}, который должен быть проинициализирован с соответствующим
	 *           {@link #info} приватным ключом
	 * @throws CryptoException ошибка при формировании подписи
	 */
	public Certificate(TBSCertificate info, SignatureAdapter adapter) throws CryptoException {
		LOG.debug("info = " + info + ", adapter = " + adapter);
		PKIXUtils.verifyNotNull(info, adapter);
		this.info = info;
		// The outer algorithm is taken from the adapter, so algId always names the algorithm that
		// actually produced the signature.
		algId = adapter.getSignatureAlgorithm();
		// The signature covers the DER encoding of info as it is at this moment.
		signature =
				CryptoConverter.signBytes2BitString(adapter.getSignatureAlgorithm(), adapter.sign(info.encode()));
	}

	/* (non-Javadoc)
	 * @see java.security.cert.X509Extension#hasUnsupportedCriticalExtension() */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
		BaseExtension ext;
		// Any failure while reading the extensions, including a failed cast, counts as an
		// unsupported critical extension, so this method returns true rather than throwing.
		try {
			List list = info.getDecodedList();
			for (Object item : list) {
				ext = (BaseExtension) item;
				if (ext instanceof UnsupportedExtension)
					if (((UnsupportedExtension) ext).getExtension().isCritical())
						return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return info.getExtensionOIDs(true);
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return info.getExtensionOIDs(false);
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		LOG.debug("oid = " + oid);
		PKIXUtils.verifyNotNull(oid);
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
		// Returns null when the extension is absent, as X509Extension requires.
		if (info.isExtensionPresent(id))
			return info.getExtension(id).getExtnValue().toByteArray();
		else return null;
	}

	/**
	 * Выстраивает цепочку сертификат по AuthorityKeyId-SubjectKeyId до сертификата Головного
	 * Удостоверяющего Центра.<br>
	 * Если невозможно, то исключение {@link PKIXCertificateException} с кодом 7.
	 * 
	 * @param pool пул доверенных сертификатов
	 * @return цепочка сертификатов (иерархия использования)
	 * @throws PKIXCertificateException ошибка построения цепочки
	 */
	public List<Certificate> getCertificateChain(List<Certificate> pool)
			throws PKIXCertificateException {
		// The chain starts with this certificate; buildChain appends issuers in order, ending with
		// the root.
		List<Certificate> results = new ArrayList<Certificate>();
		results.add(this);
		if (buildChain(pool, results))
			return results;
		else
			throw new PKIXCertificateException(PKIXCertificateException.INCOMPLETE_CERT_CHAIN, this);
	}

	/**
	 * Рекурсивная функция для {@link #getCertificateChain(List)}
	 * 
	 * @param pool пул сертификатов
	 * @param chain строящаяся цепочка
	 * @return {@code true}, если цепочка доведена до самоподписанного сертификата
	 */
	private boolean buildChain(List<Certificate> pool, List<Certificate> chain)
			throws PKIXCertificateException {
		// A certificate with no extensions cannot be linked, because linking relies on
		// AuthorityKeyIdentifier and SubjectKeyIdentifier.
		Extensions exts = info.getExtensions();
		if (exts != null) {
			AuthorityKeyIdentifier ext =
					(AuthorityKeyIdentifier) exts.getDecoded(AuthorityKeyIdentifier.OID);
			// Every non-root certificate in the chain must carry an AuthorityKeyIdentifier; the
			// root is recognised from the issuer side, in the loop below.
			if (ext == null)
				throw new PKIXCertificateException(PKIXCertificateException.AUTH_KI_NOT_SPECIFIED, this);
			byte[] AKI = ext.getKeyIdentifier().getIdentifier().toByteArray();
			// The first pool certificate whose SKI equals this AKI is taken as the issuer; later
			// matches are never tried.
			for (Certificate cert : pool) {
				Extensions SKIExts = cert.info.getExtensions();
				if (SKIExts != null) {
					// байты SKI данного сертификата в DER-кодировке

					SubjectKeyIdentifier SKIExt =
							(SubjectKeyIdentifier) SKIExts
									.getDecoded(SubjectKeyIdentifier.OID);
					if (SKIExt == null)
						continue;
					byte[] SKI = SKIExt.getKeyIdentifierBytes();
					if (!Arrays.equals(AKI, SKI))
						continue;

					// найден сертификат издателя - добавляем его в цепочку
					if (!chain.contains(cert))
						chain.add(cert);

					// The root is a certificate with no AKI whose issuer equals its subject, or a
					// certificate whose AKI equals its own SKI.
					AuthorityKeyIdentifier AKIExt =
							(AuthorityKeyIdentifier) SKIExts
									.getDecoded(AuthorityKeyIdentifier.OID);

					// самоподписанный сертификат - корень цепочки достигнут
					// (корень может не содержать AuthorityKeyIdentifier)
					if (AKIExt == null ? cert.info.getIssuer().equals(cert.info.getSubject())
							: Arrays.equals(SKI, AKIExt.getKeyIdentifier().getIdentifier().toByteArray()))
						return true;
					// Recursion continues from the issuer, so each step moves one level up the
					// chain.
					return cert.buildChain(pool, chain);
				}
				else
					continue;
			}
			// No certificate in the pool has an SKI equal to this AKI.
			throw new PKIXCertificateException(PKIXCertificateException.NOT_FOUND_ISSUER_CERT, this);
		}
		else
			throw new PKIXCertificateException(PKIXCertificateException.EXTENSIONS_NOT_SPECIFIED, this);
	}

	/**
	 * Проверяет издателя и подпись сертификата по сертификату подписанта.
	 */
	private static void checkIssuerAndSignature(Certificate cert, VerifyAdapter signer)
			throws PKIXCertificateException, PKIXException {
		if (!signer.hasCertificate())
			throw new PKIXException("VerifyAdapter does not have certificate");
		// издатель сертификата должен совпадать с владельцем сертификата подписанта
		Certificate signerCertificate = signer.getCertificate();
		// The issuer name must equal the signer's subject name before the signature is checked at
		// all.
		if (!cert.getInfo().getIssuer().equals(signerCertificate.getInfo().getSubject()))
			throw new PKIXCertificateException(PKIXCertificateException.NOT_FOUND_ISSUER_CERT, cert);
		// проверяем подпись сертификата
		if (!cert.verify(signer)) {
			throw new PKIXCertificateException(PKIXCertificateException.WRONG_SIGN, cert);
		}
	}

	/**
	 * Верифицирует цепочку сертификатов, упорядоченных от конечного к корневому. Корневой
	 * сертификат проверяется собственным адаптером. Срок действия проверяется по указанной дате.
	 * 
	 * @param list цепочка сертификатов. Первым должен стоять этот сертификат, последним - корневой.
	 * @param checkDate дата, на которую выполняется проверка. Если {@code null}, то берется текущее
	 *           системное время.
	 * @throws PKIXCertificateException ошибка при проверке цепочки сертификатов
	 * @throws PKIXException
	 */
	public void verifyWithValidateCertsChain(List<VerifyAdapter> list, Date checkDate)
			throws PKIXException, PKIXCertificateException {
		if ((list == null) || (list.size() == 0))
			throw new PKIXException("Empty certificates chain");

		// The chain must start with this certificate, and equality includes the encoded form.
		if (!list.get(0).hasCertificate() || !list.get(0).getCertificate().equals(this))
			throw new PKIXException("Invalid certificates chain");

		// A null date means now, truncated to whole seconds.
		if (checkDate == null)
			checkDate = asActual();

		Certificate subCert = null;

		// Example for [leaf, ca, root]: all three are checked for validity, leaf is verified with
		// the ca adapter, ca with the root adapter, and root with its own adapter below.
		for (VerifyAdapter adapter : list) {
			if (!adapter.hasCertificate())
				throw new PKIXException("VerifyAdapter does not have certificate");

			Certificate headCert = adapter.getCertificate();

			// проверка корректности
			try {
				headCert.checkValidity(checkDate);
			}
			catch (CertificateExpiredException e) {
				/* Выбрасываем собственное исключение. */
				throw new PKIXCertificateException(PKIXCertificateException.EXPIRED, headCert);
			}
			catch (CertificateNotYetValidException e) {
				/* Выбрасываем собственное исключение. */
				throw new PKIXCertificateException(PKIXCertificateException.NOT_YET_VALID, headCert);
			}

			// On the first pass subCert is null, so a certificate is verified only once the
			// adapter of the next certificate is reached.
			if (subCert != null) {
				checkIssuerAndSignature(subCert, adapter);
			}
			subCert = headCert;
		}
		// последний (корневой) сертификат проверяется собственным адаптером
		checkIssuerAndSignature(subCert, list.get(list.size() - 1));
	}

	/**
	 * Производит верификацию цепочки сертификатов, упорядоченных от конечного к корневому.
	 * Корневой сертификат проверяется собственным адаптером. Срок действия проверяется по текущей
	 * дате.
	 * 
	 * @param list цепочка сертификатов. Первым должен стоять этот сертификат, последним - корневой.
	 * @throws PKIXCertificateException ошибка при проверке цепочки сертификатов
	 * @throws PKIXException
	 */
	public void verifyCertsChain(List<VerifyAdapter> list) throws PKIXException,
			PKIXCertificateException {
		if ((list == null) || (list.size() == 0))
			throw new PKIXException("Empty certificates chain");

		if (!list.get(0).hasCertificate() || !list.get(0).getCertificate().equals(this))
			throw new PKIXException("Invalid certificates chain");

		// Same steps as verifyWithValidateCertsChain, but the date is always the current time.
		Date checkDate = asActual();

		Certificate subCert = null;

		for (VerifyAdapter adapter : list) {
			if (!adapter.hasCertificate())
				throw new PKIXException("VerifyAdapter does not have certificate");

			Certificate headCert = adapter.getCertificate();

			// проверка корректности
			try {
				headCert.checkValidity(checkDate);
			}
			catch (CertificateExpiredException e) {
				/* Выбрасываем собственное исключение. */
				throw new PKIXCertificateException(PKIXCertificateException.EXPIRED, headCert);
			}
			catch (CertificateNotYetValidException e) {
				/* Выбрасываем собственное исключение. */
				throw new PKIXCertificateException(PKIXCertificateException.NOT_YET_VALID, headCert);
			}

			if (subCert != null)
				checkIssuerAndSignature(subCert, adapter);
			subCert = headCert;
		}
		// последний (корневой) сертификат проверяется собственным адаптером
		checkIssuerAndSignature(subCert, list.get(list.size() - 1));
	}

	/**
	 * Текущее время с обнуленными миллисекундами.
	 */
	private static Date asActual() {
		Calendar calendar = Calendar.getInstance();
		// Drops the milliseconds so the check date has whole-second precision, like X.509 validity
		// times.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Проверка валидности сертификата на текущую дату.
	 */
	@Override
	public void checkValidity() throws CertificateExpiredException,
			CertificateNotYetValidException {
		checkValidity(asActual());
	}

	/* (non-Javadoc)
	 * @see java.security.cert.X509Certificate#checkValidity(java.util.Date) */
	@Override
	public void checkValidity(Date date) throws CertificateExpiredException,
			CertificateNotYetValidException {
		LOG.debug("date = " + date);
		PKIXUtils.verifyNotNull(date);
		// Throws CertificateExpiredException or CertificateNotYetValidException, which the chain
		// checks map to their own error codes.
		info.getValidity().checkValidity(date);
	}

	@Override
	public int getVersion() {
		return info.getVersion().getIntNumber();
	}

	@Override
	public BigInteger getSerialNumber() {
		return info.getSerialNumber();
	}

	@Override
	public Principal getIssuerDN() {
		return info.getIssuer().getX500Principal();
	}

	@Override
	public Principal getSubjectDN() {
		return info.getSubject().getX500Principal();
	}

	@Override
	public Date getNotBefore() {
		return info.getValidity().getNotBefore().toDate();
	}

	@Override
	public Date getNotAfter() {
		return info.getValidity().getNotAfter().toDate();
	}

	/**
	 * Метод возвращает не полное, а <b>подписываемое тело сертификата</b>.
	 * 
	 * @see java.security.cert.X509Certificate#getTBSCertificate()
	 */
	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		// Re-encodes info on every call.
		return info.encode();
	}

	/**
	 * Метод возвращает не имя, а <b>OID</b> алгоритма подписи
	 */
	@Override
	public String getSigAlgName() {
		return algId.getOID().toString();
	}

	@Override
	public String getSigAlgOID() {
		return algId.getAlgorithm().toString();
	}

	/**
	 * Возвращает DER-кодированные параметры алгоритма открытого ключа субъекта.
	 */
	@Override
	public byte[] getSigAlgParams() {
		return ASN1Util.encode(info.getSubjectPublicKeyInfo().getAlgorithmIdentifier()
				.getParameters());
	}

	/* (non-Javadoc)
	 * @see java.security.cert.X509Certificate#getSignature() */
	@Override
	public byte[] getSignature() {
		return signature.getBits();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		if (info.hasIssuerUID())
			return info.getIssuerUID().toBooleanArray();
		else return null;
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		if (info.hasSubjectUID())
			return info.getSubjectUID().toBooleanArray();
		else return null;
	}

	/**
	 * Данный метод предоставлен для совместимости.
	 * 
	 * @see java.security.cert.X509Certificate#getKeyUsage()
	 */
	@Override
	public boolean[] getKeyUsage() {
		byte[] bytes = getExtensionValue(KeyUsage.OID.toString());

		try {
			// The raw extension value is parsed as a BIT STRING; a malformed value yields null
			// instead of an exception.
			return ASN1BitString.getInstance(bytes).toBooleanArray();
		}
		catch (InvalidBERException e) {
			return null;
		}
	}

	/**
	 * @return -1 если невозможно вычислить
	 */
	@Override
	public int getBasicConstraints() {
		// Returns -1 both when BasicConstraints is absent and when it cannot be decoded.
		Extension ext = info.getExtension(BasicConstraints.OID);
		if (ext != null) {
			try {
				return new BasicConstraints(ext).getPathLenConstraint();
			}
			catch (GeneratorException e) {
				LOG.warn("Gerring pathlenconstraint error", e);
				return -1;
			}
		}
		else return -1;
	}

	/**
	 * @return Серийный номер сертификата в виде строки
	 */
	public String printSerialNumber() {
		return (PKIXUtils.arrayToString(info.getSerialNumber().toByteArray()));
	}

	/**
	 * Check, that certificate is OCSP certificate.
	 * 
	 * @return true, only if OCSP signing is the only extended key usage of the certificate.
	 */
	public boolean isOCSPCertificate() {
		return hasSingleKeyPurpose("1.3.6.1.5.5.7.3.9");
	}

	/**
	 * Check, that certificate is TSP certificate.
	 * 
	 * @return true, only if time stamping is the only extended key usage of the certificate.
	 */
	public boolean isTSPCertificate() {
		return hasSingleKeyPurpose("1.3.6.1.5.5.7.3.8");
	}

	/**
	 * Write DER encoded certificate to file
	 */
	public void writeFile(File certFile) throws IOException {
		// certFile must not be null; it is dereferenced here, before the write.
		LOG.debug("PATH = " + certFile.getAbsoluteFile());
		PKIXUtils.writeFile(encode(), certFile);
	}

	/**
	 * @see java.security.cert.X509Certificate#getEncoded()
	 */
	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return encode();
	}

	/**
	 * Кодирование в DER кодировку.
	 */
	@Override
	public byte[] encode() {
		return ASN1Util.encode(this);
	}

	/**
	 * Декодирование сертификата из DER-кодировки.
	 */
	public static Certificate getInstance(byte[] value)
			throws PKIXException {
		try {
			// The template rejects input that is not a certificate SEQUENCE or whose signature has
			// unused bits.
			return (Certificate) ASN1Util.decode(TEMPLATE, value);
		}
		catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	/**
	 * Чтение из файла.
	 * 
	 * @param certFile файл
	 * @return {@link Certificate}
	 * @throws IOException IO-ошибка чтения
	 */
	public static Certificate getInstance(File certFile) throws IOException {
		LOG.debug("certFile = " + certFile);
		try {
			return getInstance(PKIXUtils.readFile(certFile));
		}
		catch (PKIXException e) {
			// Decoding failures are wrapped so that callers handle a single IOException type.
			throw new IOException("Error reading certificate", e);
		}
	}

	/**
	 * Всегда вызывает исключение {@link CertificateException}.
	 * 
	 * @see java.security.cert.X509Certificate#verify(java.security.PublicKey)
	 */
	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		throw new CertificateException("Unsupported method");
	}

	/**
	 * Всегда вызывает исключение {@link CertificateException}.
	 * 
	 * @see java.security.cert.X509Certificate#verify(java.security.PublicKey, java.lang.String)
	 */
	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
			SignatureException {
		throw new CertificateException("Unsupported method");
	}

	/**
	 * Проверка подписи, стоящей на данном сертификате. Проверка производится над информационной
	 * частью сертификата.
	 * 
	 * @param signer {@link VerifyAdapter}
	 * @return результат проверки. {@code true} в случае успеха
	 * @throws CryptoException ошибка при работе с {@link VerifyAdapter}
	 */
	public boolean verify(VerifyAdapter signer) throws CryptoException {
		try {
			// The bit string is converted using the adapter's algorithm, not algId.
			return signer.verify(info.encode(), CryptoConverter.signBitString2Bytes(signer
					.getSignatureAlgorithm(), signature));
		}
		catch (InvalidBERException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Не поддерживается, всегда возвращает {@code null}.
	 * 
	 * @see X509Certificate#getPublicKey()
	 */
	@Override
	public PublicKey getPublicKey() {
		return null;
	}

	/**
	 * Метод возвращает <b>основную часть сертификата</b>.
	 * 
	 * @return {@link TBSCertificate} основная часть сертификата
	 */
	public TBSCertificate getInfo() {
		return info;
	}

	/**
	 * Возвращает алгоритм подписи сертификата.
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return algId;
	}

	@Override
	public ASN1Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream buffer) throws IOException {
		encode(getTag(), buffer);
	}

	@Override
	public void encode(ASN1Tag type, OutputStream buffer) throws IOException {
		// The element order must match CertificateTemplate: TBSCertificate, then
		// AlgorithmIdentifier, then the signature.
		ASN1Sequence sequence = new ASN1Sequence();
		sequence.addElement(info);
		sequence.addElement(algId);
		sequence.addElement(signature);
		// type replaces the SEQUENCE tag, which allows implicit tagging when the certificate is
		// embedded in another structure.
		sequence.encode(type, buffer);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The base class hashes the encoded form, and the field hashes are then mixed in.
		int result = super.hashCode();
		result = prime * result + ((algId == null) ? 0 : algId.hashCode());
		result = prime * result + ((info == null) ? 0 : info.hashCode());
		result = prime * result + ((signature == null) ? 0 : signature.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base class compares the encoded forms. The field comparisons below also require the
		// decoded parts to be equal.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Certificate other = (Certificate) obj;
		if (algId == null) {
			if (other.algId != null)
				return false;
		}
		else if (!algId.equals(other.algId))
			return false;
		if (info == null) {
			if (other.info != null)
				return false;
		}
		else if (!info.equals(other.info))
			return false;
		if (signature == null) {
			if (other.signature != null)
				return false;
		}
		else if (!signature.equals(other.signature))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Certificate [info=" + info + ", algId=" + algId + ", signature=" + signature + "]";
	}

	/**
	 * True only when ExtKeyUsage lists exactly one purpose and it equals oid. A certificate
	 * without the extension, with several purposes, or whose extension fails to decode gives
	 * false.
	 */
	private boolean hasSingleKeyPurpose(String oid) {
		Extensions exts = info.getExtensions();
		if (exts != null) {
			try {
				ExtKeyUsage eku = (ExtKeyUsage) exts.getDecoded(ExtKeyUsage.OID);
				if (eku != null && eku.size() == 1) {
					return oid.equals(eku.keyPurposeIdAt(0).toString());
				}
			}
			catch (Exception e) {
				// ignore
			}
		}
		return false;
	}

	private static final class CertificateTemplate implements ASN1Template {
		private final ASN1Sequence.Template sequenceTemplate = new ASN1Sequence.Template();

		public CertificateTemplate() {
			// The element order must match the encode order in encode(ASN1Tag, OutputStream).
			sequenceTemplate.addElement(TBSCertificate.TEMPLATE);
			sequenceTemplate.addElement(AlgorithmIdentifier.TEMPLATE);
			sequenceTemplate.addElement(ASN1BitString.TEMPLATE);
		}

		public final boolean tagMatch(ASN1Tag tag) {
			return TAG.equals(tag);
		}

		@Override
		public final ASN1Value decode(InputStream buffer) throws InvalidBERException, IOException {
			return decode(TAG, buffer);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream buffer) throws InvalidBERException,
				IOException {
			ASN1Sequence sequence = (ASN1Sequence) sequenceTemplate.decode(tag, buffer);
			ASN1BitString signature = (ASN1BitString) sequence.elementAt(2);
			// getSignature returns whole bytes, so a signature with padding bits is refused at
			// decode time.
			if (signature.getPadCount() != 0)
				throw new InvalidBERException("Signature does not fall into an integral number of bytes");
			return new Certificate((TBSCertificate) sequence.elementAt(0),
					(AlgorithmIdentifier) sequence.elementAt(1), signature);
		}

	}
}
