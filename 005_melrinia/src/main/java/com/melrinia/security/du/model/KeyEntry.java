/*
 * Wraps a key for display and certificate installation. The KeyContainer constructor reads the
 * chain length and label, then decodes the algorithm identifier into DSTU4145 parameters and a
 * curve domain. The valid flag records whether that worked, and getPolicyOid and getDescription
 * return null without it. The label-only constructor leaves source null, so only getLabel,
 * getCertificateCount, isHardware, isReady and those two getters work on such entries. install
 * checks that a certificate carries this key before making it the container's sole chain entry and
 * saving.
 */
package com.melrinia.security.du.model;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.CryptoException;
import com.melrinia.security.KeyContainer;
import com.melrinia.security.OidAlgorithmTable;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.cipher.BigIntCore;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.asn12.DSTU4145Params;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.certificate.Certificate;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.certificate.TBSCertificate;
import com.melrinia.security.core.exception.DecodingException;
import com.melrinia.security.core.exceptions.StructureException;
import com.melrinia.security.token.TokenKeyPair;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public final class KeyEntry {
	private KeyContainer source;
	private ECDomain publicKey;
	private int chainLength;
	private String oid;
	private boolean valid = false;

	public KeyEntry(KeyContainer keyInfo) {
		source = keyInfo;
		Vector chain = keyInfo.getCertificateChain();
		// A null chain counts as zero certificates.
		chainLength = chain == null ? 0 : chain.size();
		oid = keyInfo.getLabel();
		try {
			AlgorithmIdentifier algId = AlgorithmIdentifier.decode(source
					.getAlgorithmId());
			DSTU4145Params params = DSTU4145Params.parse(algId
					.getParameters().encode());
			this.publicKey = SignatureParamsCodec.curveFromParams(
					algId.getOid(), params);
		} catch (CryptoException ex) {
			// Decoding errors are printed and swallowed, so construction always completes and
			// publicKey stays null.
			ex.printStackTrace();
		} catch (DecodingException ex) {
			ex.printStackTrace();
		} catch (StructureException ex) {
			ex.printStackTrace();
		}
		// valid is set only when the algorithm was parsed, so later getters have a publicKey.
		valid = this.publicKey != null;
	}

	public KeyEntry(String keyLabel) {
		source = null;
		oid = keyLabel;
	}

	public final String getLabel() {
		return this.oid;
	}

	public final long getExpiryTime() {
		return source.getExpiryTime();
	}

	public final int getVersion() {
		return source.getVersion();
	}

	public final byte[] getEncoded() {
		return source.getPublicKeyData();
	}

	public final boolean isHardware() {
		if (source instanceof TokenKeyPair) {
			return ((TokenKeyPair) source).isLegacyKey();
		}
		return false;
	}

	public final int getCertificateCount() {
		return chainLength;
	}

	/**
	 * Maps the curve domain to an OID through OidAlgorithmTable. One mapped OID is swapped for
	 * another unless the algorithm OID is the one tested here.
	 */
	public final String getPolicyOid() {
		String sOID = null;
		if (valid) {
			sOID = OidAlgorithmTable.toOid(publicKey);
			String tOID = null;
			try {
				AlgorithmIdentifier identifier = AlgorithmIdentifier
						.decode(source.getAlgorithmId());
				tOID = identifier.getOidString();
			} catch (CryptoException ex) {
				ex.printStackTrace();
			} catch (DecodingException ex) {
				ex.printStackTrace();
			}
			if (("1.3.6.1.4.1.41892.1.1.3.1.1.2.4".equals(sOID))
					&& (!"1.3.6.1.4.1.41892.1.1.3.1.1".equals(tOID)))
				sOID = "1.2.804.2.1.1.1.1.3.1.1.2.4";
		}
		return sOID;
	}

	public final String getDescription() {
		String sDomain = null;
		if (valid) {
			sDomain = Asn1Util.commaToNewline(Asn1Util.describeKey(BigIntCore.convertKey(publicKey)));
		}
		return sDomain;
	}

	/**
	 * Each chain element is cast to byte[]; one that does not decode makes CertificateInfo throw
	 * IllegalArgumentException. A null chain returns null, not an empty array.
	 */
	public final CertificateInfo[] getCertificates() {
		Vector chain = source.getCertificateChain();
		Vector<CertificateInfo> list = new Vector<CertificateInfo>();
		if (chain == null)
			return null;
		for (Iterator it = chain.iterator(); it.hasNext();) {
			list.add(new CertificateInfo((byte[]) it.next()));
		}
		return list.toArray(new CertificateInfo[0]);
	}

	/**
	 * Unlike isReady, which only reports whether parameters were parsed, this runs the container's
	 * own check. On failure it shows an error dialog and returns false.
	 */
	public final boolean isValid() {
		try {
			source.check();
		} catch (CryptoException ex) {
			new ApplicationException(ex).showError(MainFrame.getInstance());
			return false;
		}
		return true;
	}

	public final boolean isReady() {
		return valid;
	}

	public final void install(byte[] certificate) throws DecodingException,
			InvalidBERException {
		Certificate cert = Certificate.decode(certificate);
		TBSCertificate info = cert.getInfo();
		byte[] pubkey = info.getSubjectPublicKeyInfo().getSubjectPublicKey().getBytes();

		// the key's own SubjectPublicKeyInfo holds the key value in the certificate's byte order
		SubjectPublicKeyInfo keyInfo = (SubjectPublicKeyInfo) Asn1Util.decodeBytes(SubjectPublicKeyInfo.decoder,
				source.getPublicKeyData());
		byte[] keydata = ASN1OctetString.decode(keyInfo.getSubjectPublicKey().getBytes()).getOctets();
		Asn1Util.reverse(keydata);

		// the certificate holds the key value in reversed byte order
		byte[] keyBlock = ASN1OctetString.decode(pubkey).getOctets();
		// Reverses the certificate's key octets by hand: [1,2,3] becomes [3,2,1].
		byte[] keyBytes = new byte[keyBlock.length];
		for (int i = 0; i < keyBlock.length; ++i) {
			keyBytes[i] = keyBlock[keyBlock.length - 1 - i];
		}

		// The two key values, each reversed, are compared. On a mismatch error 503 is shown, and
		// the container is neither changed nor saved.
		if (!Arrays.equals(keydata, keyBytes)) {
			new ApplicationException(503)
					.showError(MainFrame.getInstance());
			return;
		}
		// The new chain holds only this certificate, replacing whatever chain the container had.
		Vector<byte[]> chain = new Vector<byte[]>();
		chain.add(certificate);
		source.setCertificateChain(chain);
		source.save();
	}

	
}
