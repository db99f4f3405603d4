/*
 * Adapts a certificate, either parsed or freshly signed, to the JDK X509Certificate API and to
 * this library's ASN.1 encoding. It keeps three parts (the to-be-signed body, the signature
 * algorithm and the signature bit string) and answers most getters by delegating to the body.
 * Signing and verifying go through adapters: the signing constructor signs the body's encoding,
 * and verify(VerifyAdapter) checks the stored signature over that same encoding. Chain support has
 * two steps: getCertificateChain collects issuers by matching key identifiers, then the
 * verify*Chain methods check validity dates, issuer names and signatures link by link, from leaf
 * to root.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.errors.CertificateStatusException;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.errors.PkixMessageException;
import com.melrinia.security.pkix.log.Logger2;
import com.melrinia.security.pkix.log.LoggerFactory2;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.extensions.AuthorityKeyIdentifier;
import com.melrinia.security.pkix.x509.extensions.BasicConstraints;
import com.melrinia.security.pkix.x509.extensions.ExtKeyUsage;
import com.melrinia.security.pkix.x509.extensions.Extension;
import com.melrinia.security.pkix.x509.extensions.KeyUsage;
import com.melrinia.security.pkix.x509.extensions.QCStatements;
import com.melrinia.security.pkix.x509.extensions.SubjectKeyIdentifier;
import com.melrinia.ticker.support.TickerUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents X.509 certificate
 * 
 * <pre>
 * Certificate ::= SEQUENCE {
      tbsCertificate       TBSCertificate,
      signatureAlgorithm   AlgorithmIdentifier,
      signature            BIT STRING  
 * }
 * </pre>
 * 
 */
public class Certificate extends X509Certificate implements ASN1Encodable 
{
	/** Tag for encoding */
	public static final ASN1Tag TAG = ASN1Sequence.TAG;

	/** Constant for decoding */
	public static final ASN1Decoder TEMPLATE = new CertificateTemplate();

	private static final Logger2 logger = LoggerFactory2.getLogger(Certificate.class);

	private final TBSCertificate info;
	private final AlgorithmIdentifier algorithmIdentifier;
	private final ASN1BitString signature;
	
	/**
	 * Creates certificate instance 
	 * 
	 * @param info  certificate info
	 * @param algId signature algorithm identifier
	 * @param signature  signature bytes
	 */
	public Certificate(TBSCertificate info, AlgorithmIdentifier algId, ASN1BitString signature) 
	{	
		logger.debug("info = " + info + ", algId = " + algId + ", signature = " +signature);
		
		// The three parts are checked before they are stored, so encode and verify can use them
		// without further checks.
		PKIXUtils.verifyNotNull(info,algId,signature);
		
		this.info = info;
		this.algorithmIdentifier = algId;
		this.signature = signature;
	}
	
	/**
	 * Creates certificate instance and signs the encoded info using the given adapter.
	 * 
	 * @throws PkixException 
	 */
	public Certificate(TBSCertificate info, SignatureAdapter sigAdapter) throws PkixException 
	{
		logger.debug("info = " + info + ", adapter = " + sigAdapter);
		
		PKIXUtils.verifyNotNull(info,sigAdapter);
		
		this.info = info;
		// The algorithm identifier comes from the same adapter that signs on the next line, so the
		// stored identifier always describes the signature actually produced.
		this.algorithmIdentifier = sigAdapter.getSignatureAlgorithm();
		// The signature covers the body's encoding exactly as info.encode() produces it.
		// verify(VerifyAdapter) re-encodes the body the same way, so any change to how the body
		// encodes breaks verification of certificates signed here.
		byte[] sig = sigAdapter.sign(info.encode());
		// The adapter's raw signature output is converted into the bit string form stored in the
		// certificate; verify performs the reverse conversion with formatSignature.
		this.signature = CryptoConverter.parseSignature(sigAdapter.getSignatureAlgorithm(), sig);
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() 
	{
		// Only QCStatements extensions are inspected. The result becomes true when such an
		// extension reports its statements as critical, and no other extension, critical or not,
		// changes the result.
		boolean retVal = false;
		
		try
		{
			Iterator iterator = info.getExtensionList().iterator();
			
			while (iterator.hasNext())
			{
				Extension ext = (Extension) iterator.next();
				
				//check QCStatement
				if (ext instanceof QCStatements)
				{
					QCStatements qcStatements = (QCStatements)ext;
					
					if (qcStatements.getStatements().isCritical())
					{
						retVal = true;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure while walking the extensions, such as a failed cast or a missing list,
			// is reported as an unsupported critical extension.
			ex.printStackTrace();
			retVal = true;
		}
		
		return retVal;
	}

	@Override
	public Set getCriticalExtensionOIDs() 
	{
		return info.getCriticalExtensionOIDs(true);		
	}

	@Override
	public Set getNonCriticalExtensionOIDs() 
	{
		// The same body method supplies both sets; its boolean selects critical (true) or
		// non-critical (false) identifiers.
		return info.getCriticalExtensionOIDs(false);
	}

	@Override
	public byte[] getExtensionValue(String oid) 
	{
		logger.debug("oid = " + oid);
		
		PKIXUtils.verifyNotNull(oid);
		
		// The dotted string becomes an object identifier for lookup. The result is that
		// extension's value bytes, or null when the body has no extension with that identifier.
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
		if (info.hasExtension(id)) 
		{
			return info.getExtension(id).getValue().getBytes();
		}

		return null;
	}

	/**
	 * builds certificate chain for certificate including self-signed
	 * @return chain
	 */	
	public List getCertificateChain(List certs) throws CertificateStatusException 
	{
		// The chain starts with this certificate at index 0 and grows toward the root as
		// buildChain appends each issuer it finds in certs.
		List lst = new ArrayList();
		lst.add(this);
		buildChain(certs, lst);
		return lst;
	}

	private boolean buildChain(List certs, List chain) throws CertificateStatusException 
	{
		Certificate o = this;
		
		nextParent:
		for (Extensions ext = o.info.getExtensions(); ext != null; ext = o.info.getExtensions()) 
		{
			AuthorityKeyIdentifier auki = (AuthorityKeyIdentifier) ext.getExtension(AuthorityKeyIdentifier.OID);
			
			if (auki == null)
			{
				// Status 5: the current certificate (this one or an issuer already found) has
				// extensions but no authority key identifier, so its issuer cannot be searched
				// for.
				throw new CertificateStatusException(5, o);
			}
									
			byte[] issuerKeyIdentifier = auki.getKeyIdentifierInfo().getKeyIdentifier().getBytes();
			
			Iterator iticerator = certs.iterator();
			
			while (iticerator.hasNext()) 
			{
				Certificate o2 = (Certificate) iticerator.next();
				ext = o2.info.getExtensions();
				
				if (ext == null)
				{
					continue; // a candidate without extensions can't be the parent
				}
												
				SubjectKeyIdentifier ski = (SubjectKeyIdentifier) ext.getExtension(SubjectKeyIdentifier.OID);
				
				if (ski == null)
				{
					continue; // a candidate without a subject key identifier can't be the parent
				}
				
				byte[] subjectKeyIdentifier = ski.getKeyIdentifier();
				
				if (Arrays.equals(issuerKeyIdentifier, subjectKeyIdentifier) == false) 
				{
					continue; // not a parent certificate
				}
				
				// A certificate listed twice in certs, or already in the chain, is not appended
				// again.
				if (chain.contains(o2) == false)
				{
					chain.add(o2); // add new certificate to the end of list
				}
				
				// Reads the found issuer's own authority identifier to decide whether to stop here
				// or keep climbing from it.
				auki = (AuthorityKeyIdentifier) ext.getExtension(AuthorityKeyIdentifier.OID);
				
				if (auki == null)
				{
					// A self-signed root may omit the AuthorityKeyIdentifier; otherwise the next
					// pass reports the missing identifier with status 5.
					if (o2.info.getIssuer().equals(o2.info.getSubject()))
					{
						return true;
					}
					
					o = o2;
					
					continue nextParent;
				}
				
				issuerKeyIdentifier = auki.getKeyIdentifierInfo().getKeyIdentifier().getBytes();
				
				// Equal bytes mean the issuer names its own key as its authority, which marks a
				// self-signed root and ends the walk.
				if (Arrays.equals(subjectKeyIdentifier, issuerKeyIdentifier)) // check that certificate is self-signed
				{
					return true;
				} 
				else 
				{
					o = o2;
					
					continue nextParent; // continue searching parents
				}
			}
			
			// Reached only when no candidate in certs had a subject key identifier matching the
			// current certificate's authority key identifier.
			throw new CertificateStatusException(3, o);
		}

		// Reached when the current certificate has no extensions block at all, so no authority key
		// identifier can be read.
		throw new CertificateStatusException(6, o);
	}

	/**
	 * Checks one child/issuer pair. The adapter must hold a certificate, the child's issuer name
	 * must equal that certificate's subject name (status 3), and the child's signature must verify
	 * with the adapter (status 4). The name check runs first, so a mismatched pair fails without a
	 * signature operation.
	 */
	private static void verifyChainLink(Certificate childCert, VerifyAdapter parentCertVerifier) throws CertificateStatusException, PkixBaseException 
	{
		if (parentCertVerifier.hasCertificate() == false) 
		{
			throw new PkixBaseException("VerifyAdapter does not have certificate");
		}

		if (childCert.getInfo().getIssuer().equals(parentCertVerifier.getCertificate().getInfo().getSubject()) == false) 
		{
			throw new CertificateStatusException(3, childCert);
		}

		if (childCert.verify(parentCertVerifier) == false) 
		{
			throw new CertificateStatusException(4, childCert);
		}
	}

	/**
	 * Expects adapters ordered from this certificate at index 0 up to the root at the end. Each
	 * certificate must be valid on dateOfCheck (status 1 if expired, 2 if not yet valid) and is
	 * verified against the next element. The last certificate is then verified with its own
	 * adapter, so a one-element chain passes only when this certificate verifies with itself.
	 */
	public void verifyWithValidateCertsChain(List certsChain, Date dateOfCheck) throws CertificateStatusException, PkixBaseException 
	{
		if ((certsChain == null) || (certsChain.size() == 0)) 
		{
			throw new PkixBaseException("Empty certificates chain");
		}

		// Index 0 must hold this very certificate, compared with equals, which ties the chain to
		// the certificate being checked.
		if ((((VerifyAdapter) certsChain.get(0)).hasCertificate() == false) 
			|| (((VerifyAdapter) certsChain.get(0)).getCertificate().equals(this) == false)) 
		{
			throw new PkixBaseException("Invalid certificates chain");
		}

		// A null date means now with milliseconds cleared; for example 10:15:30.987 becomes
		// 10:15:30.000, matching checkValidity().
		if (dateOfCheck == null) 
		{
			Calendar cl = Calendar.getInstance();
			cl.set(Calendar.MILLISECOND, 0);
			dateOfCheck = cl.getTime();
		}

		Certificate prevCert = null;
		Certificate nextCert;

		for (Iterator i = certsChain.iterator(); i.hasNext();) 
		{
			VerifyAdapter nextCertVerifier = (VerifyAdapter) i.next();

			if (nextCertVerifier.hasCertificate() == false) 
			{
				throw new PkixBaseException("VerifyAdapter does not have certificate");
			}

			nextCert = nextCertVerifier.getCertificate();

			try 
			{
				nextCert.checkValidity(dateOfCheck);
			} 
			catch (CertificateExpiredException cee) 
			{
				throw new CertificateStatusException(1, nextCert);
			} 
			catch (CertificateNotYetValidException cne) 
			{
				throw new CertificateStatusException(2, nextCert);
			}

			if (prevCert != null) 
			{
				verifyChainLink(prevCert, nextCertVerifier);
			}

			prevCert = nextCert;
		}

		// After the loop prevCert is the last certificate, and it is checked against that same
		// last element's adapter.
		verifyChainLink(prevCert, (VerifyAdapter) certsChain.get(certsChain.size() - 1));
	}

	/**
	 * Runs the same checks as verifyWithValidateCertsChain, with the date fixed to the current
	 * time with milliseconds cleared. The two bodies are separate copies, so a rule changed in one
	 * is not applied to the other.
	 */
	public void verifyCertsChain(List certsChain) throws CertificateStatusException, PkixBaseException 
	{
		if ((certsChain == null) || (certsChain.size() == 0)) 
		{
			throw new PkixBaseException("Empty certificates chain");
		}

		if ((((VerifyAdapter) certsChain.get(0)).hasCertificate() == false) 
				|| (((VerifyAdapter) certsChain.get(0)).getCertificate().equals(this) == false)) 
		{
			throw new PkixBaseException("Invalid certificates chain");
		}

		Calendar cl = Calendar.getInstance();
		cl.set(Calendar.MILLISECOND, 0);
		Date dateOfCheck = cl.getTime();

		Certificate prevCert = null;
		Certificate nextCert;

		for (Iterator i = certsChain.iterator(); i.hasNext();) 
		{
			VerifyAdapter nextCertVerifier = (VerifyAdapter) i.next();

			if (nextCertVerifier.hasCertificate() == false) 
			{
				throw new PkixBaseException("VerifyAdapter does not have certificate");
			}

			nextCert = nextCertVerifier.getCertificate();

			try 
			{
				nextCert.checkValidity(dateOfCheck);
			} 
			catch (CertificateExpiredException cee) 
			{
				throw new CertificateStatusException(1, nextCert);
			} 
			catch (CertificateNotYetValidException cne) 
			{
				throw new CertificateStatusException(2, nextCert);
			}

			if (prevCert != null) 
			{
				verifyChainLink(prevCert, nextCertVerifier);
			}

			prevCert = nextCert;
		}

		verifyChainLink(prevCert, (VerifyAdapter) certsChain.get(certsChain.size() - 1));
	}

	/**
	 * @see java.security.cert.X509Certificate#checkValidity()
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException 
	{
		// Milliseconds are cleared so the current time is compared at whole-second resolution, the
		// same way both chain checks compute their default date.
		Calendar cl = Calendar.getInstance();
		cl.set(Calendar.MILLISECOND, 0);
		Date date = cl.getTime();
		checkValidity(date);
	}

	/**
	 * @see java.security.cert.X509Certificate#checkValidity(java.util.Date)
	 * @param date
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException 
	{
		logger.debug("date = " + date);
		
		PKIXUtils.verifyNotNull(date);
		
		// Delegates to the validity period; expired and not-yet-valid exceptions come from there
		// unchanged.
		info.getValidity().checkValidity(date);
	}

	/**
	 * @return the version
	 */
	@Override
	public int getVersion() 
	{
		return info.getVersion().getValue();
	}

	/**
	 * @return the serialNumber
	 */
	@Override
	public BigInteger getSerialNumber() 
	{
		return info.getSerialNumber();
	}

	/**
	 * @return the issuer
	 */
	@Override
	public Principal getIssuerDN() 
	{
		return info.getIssuer().toPrincipal();
	}

	/**
	 * @return the subject
	 */
	@Override
	public Principal getSubjectDN() 
	{
		return info.getSubject().toPrincipal();
	}

	/**
	 * @return the notBefore
	 */
	@Override
	public Date getNotBefore() 
	{
		Date date = info.getValidity().getNotBefore().getDate();

		return date;
	}

	/**
	 * @return the notAfter
	 */
	@Override
	public Date getNotAfter() 
	{
		Date date = info.getValidity().getNotAfter().getDate();

		return date;
	}

	/**
	 * @return the certificate info
	 */
	public TBSCertificate getInfo() 
	{
		return info;
	}

	/**
	 * @return the algorithmIdentifier
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier() 
	{
		return algorithmIdentifier;
	}

	/**
	 * @return signature
	 */
	@Override
	public byte[] getSignature() 
	{
		return signature.getBytes();
	}
	
	/**
	 * Returns encoded TBSCertificate
	 */
	@Override
	public byte[] getTBSCertificate() 
	{
		return info.encode();
	}

	/**
	 * Returns signature algorithm name
	 */
	@Override
	public String getSigAlgName() 
	{
		return this.algorithmIdentifier.getOidString().toString();
	}

	/**
	 * Returns signature algorithm OID
	 */
	@Override
	public String getSigAlgOID() 
	{
		return this.algorithmIdentifier.getOid().toString();
	}

	/**
	 * @see java.security.cert.X509Certificate#getSigAlgParams()
	 */
	@Override
	public byte[] getSigAlgParams() 
	{
		return TickerUtils.encodeDefault(info.getSubjectPublicKeyInfo().getAlgorithmIdentifier().getParameters());
	}

	/**
	 * @see java.security.cert.X509Certificate#getIssuerUniqueID()
	 */
	@Override
	public boolean[] getIssuerUniqueID() 
	{
		// Returns null when the body has no issuer unique ID, as the X509Certificate contract
		// expects for an absent ID.
		if (info.hasIssuerUID()) 
		{
			return info.getIssuerUID().toBooleanArray();
		} 

		return null;
	}

	/**
	 * @see java.security.cert.X509Certificate#getSubjectUniqueID()
	 */
	@Override
	public boolean[] getSubjectUniqueID() 
	{
		if (info.hasSubjectUID()) 
		{
			return info.getSubjectUID().toBooleanArray();
		} 

		return null;
	}

	/**
	 * @see java.security.cert.X509Certificate#getKeyUsage()
	 */
	@Override
	public boolean[] getKeyUsage() 
	{
		// The key usage value is fetched by its dotted identifier through getExtensionValue and
		// decoded as a bit string; a parse failure yields null.
		byte[] ku = getExtensionValue(KeyUsage.keyUsageOid.toString());

		try 
		{
			return ASN1BitString.decode(ku).toBooleanArray();
		} 
		catch (ASN1ParseException ae) 
		{
			return null;
		}
	}

	/**
	 * Returns the BasicConstraints's pathLenConstraint of this certificate.
	 * 
	 * @return  the value of pathLenConstraint if the BasicConstraints extension is present in the certificate and the subject of the certificate is a CA,
	 *          otherwise -1.
	 * 
	 * @see java.security.cert.X509Certificate#getBasicConstraints()
	 */
	@Override
	public int getBasicConstraints() 
	{
		// Returns -1 when the basic constraints extension is absent or cannot be parsed, and
		// otherwise whatever path length BasicConstraints reports.
		X509Extension bc = info.getExtension(BasicConstraints.basicConstraintsOid);

		if (bc != null) 
		{
			try 
			{
				return new BasicConstraints(bc).getPathLength();
			} 
			catch (PkixMessageException e) 
			{
				logger.warn("Gerring pathlenconstraint error", e);
				return -1;
			}
		}

		return -1;
	}

	public String printSerialNumber() 
	{
		// toByteArray gives the minimal two's-complement form, so a serial of 128 is formatted
		// from the two bytes 0x00 0x80.
		return PKIXUtils.arrayToString(info.getSerialNumber().toByteArray());
	}

	/**
	 * Checks if certificate is OCSP certificate
	 * @return ocsp certificate flag
	 */
	public boolean isOCSPCertificate() {
		// True only when the extended key usage lists exactly this one purpose; see
		// hasExtendedKeyUsage.
		return hasExtendedKeyUsage("1.3.6.1.5.5.7.3.9");
	}

	/**
	 * Checks if certificate is TSP certificate
	 * @return tsp certificate flag
	 */
	public boolean isTSPCertificate() {
		return hasExtendedKeyUsage("1.3.6.1.5.5.7.3.8");
	}

	/**
	 * Writes to X509 certificate to file
	 * @param fileName - certificate file name
	 * @throws IOException
	 */
	public void writeFile(File fileName) throws IOException {
		logger.debug("PATH = " + fileName.getAbsoluteFile());
		// Writes the same bytes that encode and getEncoded return.
		PKIXUtils.writeFile(encode(), fileName);
	}

	@Override
	public byte[] getEncoded()
	{
		return encode();
	}

	/**
	 * @return encoded certificate instance
	 */
	public byte[] encode()
	{
		return TickerUtils.encodeDefault(this);
	}

	/**
	 * Returns creates Certificate instance from encoded representation
	 * @throws PkixBaseException 
	 */
	public static Certificate getInstance(byte[] encoded) throws PkixBaseException
	{
		try
		{
			// Decoding uses TEMPLATE; ASN.1 parse failures are wrapped as PkixBaseException with
			// code 2.
			return (Certificate) TickerUtils.decodeObject(TEMPLATE, encoded);
		}
		catch(ASN1ParseException pe){
			throw new PkixBaseException(2, pe);
		}
	}

	/**
	 * Returns creates Certificate instance from certificaate file
	 * @throws IOException 
	 */
	public static Certificate getInstance(File certFile) throws IOException
	{
		logger.debug("certFile = " + certFile);
		
		try 
		{
			// Reads the whole file and decodes it as one certificate; a decoding failure surfaces
			// as IOException with the cause attached.
			return getInstance(PKIXUtils.readFile(certFile));
		} catch (PkixBaseException ex)
		{
			throw new IOException("Error reading certificate", ex);
		}
		
	}

	@Override
	public void verify(PublicKey key) throws CertificateException 
	{
		// JDK PublicKey-based verification is refused here; signatures are checked only through
		// verify(VerifyAdapter).
		throw new CertificateException("Unsupported method");
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException 
	{
		throw new CertificateException("Unsupported method");
	}

	/**
	 * Verifies signature of this certificate using specified key
	 * @param verifier - verify adapter
	 * @return true if signature is valid
	 * @throws PkixException
	 */
	public boolean verify(VerifyAdapter verifier) throws PkixException
	{
		try
		{
			// The body is re-encoded and the stored bit string is converted to the adapter's
			// format with formatSignature, the reverse of what the signing constructor does with
			// parseSignature.
			return verifier.verify(info.encode(), 
							CryptoConverter.formatSignature(verifier.getSignatureAlgorithm(), signature));
		}
		catch (ASN1ParseException pe)
		{
			throw new PkixException(pe);
		}
	}

	@Override
	public PublicKey getPublicKey() 
	{
		return null;
	}

	@Override
	public ASN1Tag getTag() 
	{
		return TAG;
	}

	@Override
	public void encode(OutputStream out) throws IOException 
	{
		encode(TAG, out);
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException 
	{
		// The order body, algorithm, signature matches the Certificate SEQUENCE definition above
		// and must not change.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(info);
		seq.addElement(algorithmIdentifier);
		seq.addElement(signature);
		
		seq.encode(tag, out);
	}

	@Override
	public int hashCode() 
	{
		final int prime = 31;
		// Starts from the base-class hash and folds in the three parts with the multiplier 31,
		// mirroring equals, which also requires base equality first.
		int result = super.hashCode();
		result = prime * result + ((algorithmIdentifier == null) ? 0 : algorithmIdentifier.hashCode());
		result = prime * result + ((info == null) ? 0 : info.hashCode());
		result = prime * result + ((signature == null) ? 0 : signature.hashCode());
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
		{
			return true;
		}
		
		// Base-class equality must hold before the three parts are compared.
		if (super.equals(obj) == false)
		{
			return false;
		}
		
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		Certificate other = (Certificate) obj;
		
		if (algorithmIdentifier == null) 
		{
			if (other.algorithmIdentifier != null)
			{
				return false;
			}
		} 
		else if (algorithmIdentifier.equals(other.algorithmIdentifier) == false)
		{
			return false;
		}
		
		if (info == null) 
		{
			if (other.info != null)
			{
				return false;
			}
		} 
		else if (info.equals(other.info) == false)
		{
			return false;
		}
		
		if (signature == null) 
		{
			if (other.signature != null)
			{	
				return false;
			}
		} 
		else if (signature.equals(other.signature) == false)
		{
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() 
	{
		return "Certificate [info=" + info + ", algId=" + algorithmIdentifier + ", signature=" + signature + "]";
	}

	/**
	 * True only when the extension exists and holds exactly one purpose whose dotted string equals
	 * usageType. A certificate listing two purposes therefore matches neither isOCSPCertificate
	 * nor isTSPCertificate. Any exception, including a failed cast to ExtKeyUsage, gives false.
	 */
	private boolean hasExtendedKeyUsage(String usageType){
		Extensions extensions = info.getExtensions();
		if (extensions != null) {
			try {
				Extension extension =  extensions.getExtension(ExtKeyUsage.extKeyUsageOid);

				if(extension == null)
				{
					return false;
				}
				
				ExtKeyUsage extKeyUsage = (ExtKeyUsage) extension;
				if (extKeyUsage.size() != 1) {
					return false;
				}
				return usageType.equals(extKeyUsage.getKeyPurposeId(0).toString());
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}
}
