package com.melrinia.security.file.iit;


import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.CryptoException;
import com.melrinia.security.KeyContainer;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.core.exceptions.StructureException;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.file.iit.asn.EncryptedKeyContainer;
import com.melrinia.security.gost.GostParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

/**
 * Read-only keystore that holds exactly one key under the fixed alias "IIT Private Key". Every
 * modifying operation throws UnsupportedOperationException.
 */
public class IITFileStorage extends FileKeystore {
	
	public static final boolean DEBUG = false;
	
	private KeystoreReader keystore = null;

	@Override
	public void createKeystore() 
	throws KeystoreException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}

	@Override
	public void createKeystore(URL url) 
	throws KeystoreException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	/** Load a keystore from a stream.
	 */
	@Override
	public void loadKeystore(InputStream is, char[] password) 
	throws KeystoreException {
		try {
			// Open failures are mapped to codes: I/O errors to 301, ASN.1 parse errors to 303. The
			// password is not checked here; it is only needed in getPrivateKey.
			this.keystore = KeystoreReader.open(is);
		} catch(IOException e) {
			throw new CryptoException(301);
		} catch(InvalidBERException e) {
			throw new CryptoException(303);
		}
	}
	
	@Override
	public void saveKeystore(OutputStream os, char[] password) 
	throws KeystoreException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	@Override
	public void copyKeyToKeyStore(KeyContainer key, Date trustedTime) 
	throws KeystoreException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	@Override
	public void clear() {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	@Override
	public boolean isLoad() {
		if (this.keystore != null) return true;
		else return false;
	}

	/** Get the printable vendor name.
	 */
	@Override
	public String getVendorName() {
		return "IIT";
	}
	
	/** Get the printable product name.
	 */
	@Override
	public String getProductName() {
		return "Keystore";
	}
	
	/** Get the printable name of the storage system.
	 */
	@Override
	public String getStorageName() {
		return "IIT File Storage";
	}
	
	/** Can this print itself nicely on a console?
	 */
	@Override
	public boolean canDisplayText() {
		return false;
	}
	
	/** Get a vector of aliases of keys that we contain.
	 */
	@Override
	public Vector getKeyNames() throws CryptoException {
		// Always exactly one name, the fixed alias.
		requireLoaded();
		Vector nameList = new Vector(1);
		nameList.add("IIT Private Key");
		return nameList;
	}
	
	/** Get a vector of id numbers of keys that we contain.
	 */
	@Override
	public Vector getKeyIds() throws CryptoException {
		requireLoaded();
		Vector nameList = new Vector(1);
		// The single key always reports Long.MAX_VALUE as its id.
		nameList.add(Long.valueOf(Long.MAX_VALUE));
		return nameList;
	}
	
	/** Check to determine if a key with the given name exists.
	 */
	@Override
	public boolean containsKey(String name) throws CryptoException {
		requireLoaded();
		return "IIT Private Key".equals(name);
	}
	
	/** Change our password.
	 * @throws CryptoException
	 */
	@Override
	public void changePassword(char[] oldPass, char[] newPass) throws CryptoException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	/** Get a Key.
	 */
	@Override
	public KeyContainer getPrivateKey(String alias, char[] password) 
	throws CryptoException {
		requireLoaded();
		// Only the fixed alias is accepted; any other name, null included, throws
		// IllegalArgumentException.
		if(!"IIT Private Key".equals(alias))
            throw new IllegalArgumentException(
                          "No key alias: " + alias);
        EncryptedKeyContainer keyInfo;
		try {
			// A wrong password ends in the reader's KeystoreException. A malformed container ends
			// in code 300.
			keyInfo = this.keystore.unlockPrivateKey(password);
		} catch(InvalidBERException e) {
			throw new CryptoException(300);
		}
		try {
			// The S-box and the signer parameters both come from the key's algorithm identifier. A
			// structure error there maps to code 101.
			SBox sbox = SignatureParamsCodec.sBoxesFromAlgorithm(keyInfo.getKeyAlgorithm());
			GostParameterSpec spec = SignatureParamsCodec.toSignerKey(keyInfo.getKeyAlgorithm());
			return new IITPrivateKey(this, keyInfo.getKeyBytes(), spec, sbox);
		} catch(StructureException e) {
			throw new CryptoException(101);
		}
	}
	
	/** Has the key been generated by the token?
	 */
	@Override
	public boolean isKeypairGenerated() throws CryptoException {
		return false;
	}

	@Override
	public boolean isInsertNewKeySupported()
	{
		return false;
	}
	
	/** Generate the key.
	 */
	@Override
	public void generateKeypair() 
	throws CryptoException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	/** Generate the key using optional seed bytes.
	 */
	@Override
	public void generateKeypair(byte[] seed) 
	throws CryptoException {
	    // A null seed falls through to generateKeypair(), which also throws; every path ends in an
	    // exception.
	    if (seed == null)
		generateKeypair();
	    else
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	/** Get a reference to the last generated key.
	 */
	@Override
	public KeyContainer getGeneratedPrivateKey() 
	throws CryptoException {
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	/** Get a reference to the PublicKeyCertificates 
	 * associated with the *Public* Key.
	 */
	@Override
	public Vector getCertificates(String name) 
	throws CryptoException {
		// No certificates are kept, so every name gives an empty vector.
		return new Vector(0);
	}
	
	/** Delete a key by its alias.
	 * @param alias  Alias.
	 */
	@Override
	public void deleteKeyByName(String alias) 
		throws CryptoException 
	{
		throw new UnsupportedOperationException(
				"IITKeystore doesn't support keystore modifying.");
	}
	
	/**
	 * Guards the queries that need a parsed keystore. Methods that always throw do not call it.
	 */
	private void requireLoaded() {
		if(keystore == null) 
			throw new IllegalStateException("Keystore not loaded");
	}
}
