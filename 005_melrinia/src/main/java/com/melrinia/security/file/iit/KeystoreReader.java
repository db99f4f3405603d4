/*
 * Parses an IIT key bundle and unlocks its private key with a password. open reads the whole
 * stream, parses it as a KeyBundle, and accepts it only if the primary envelope carries
 * KEYSTORE_OID. unlockPrivateKey turns the password into a 32-byte key, decrypts the secondary
 * octets in ECB mode, and checks a MAC of the plaintext against the stored digest before parsing
 * it.
 */
package com.melrinia.security.file.iit;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.CryptoException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.cipher.EcbCipher;
import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.MacEngine;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.file.iit.asn.EncryptedKeyContainer;
import com.melrinia.security.file.iit.asn.KeyBundle;
import com.melrinia.security.file.iit.asn.KeyEnvelope;
import com.melrinia.security.file.iit.asn.ValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class KeystoreReader {

	private static final ASN1ObjectIdentifier KEYSTORE_OID = 
		new ASN1ObjectIdentifier(new long[]{1,3,6,1,4,1,19398,1,1,1,2});
	private KeyBundle container;
    
	private KeystoreReader(KeyBundle container) {
		this.container = container;
	}
	
	
	static KeystoreReader open(InputStream is)
	throws IOException, InvalidBERException, CryptoException {
		// Reads the stream to its end. available() only sizes the initial buffer.
		int streamLength = is.available();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(streamLength);
		byte[] chunk = new byte[4096];
		int r;
		while((r = is.read(chunk)) != -1)
			bos.write(chunk, 0, r);
		byte[] buf = bos.toByteArray();
		KeyBundle bundle = KeyBundle.parse(buf);
		KeyEnvelope entry = bundle.getPrimary();
		// A well-formed bundle of another kind is rejected with code 101 rather than with a BER
		// error.
		if(!entry.getAlgorithmId().equals(KEYSTORE_OID))
			throw new CryptoException(101);
		return new KeystoreReader(bundle);
	}
	
	final EncryptedKeyContainer unlockPrivateKey(char[] pwd)
	throws InvalidBERException
	{
		KeyEnvelope entry = container.getPrimary();
		ValuePair hashAndSalt = entry.getKeyData();
        byte[] encryptedEc = container.getSecondary().getOctets();
        byte[] passKey;//encryption key for ec
		// A null password is reported with code 300, the same code used for a MAC mismatch.
		if(pwd == null) throw new KeystoreException(300);
		String password_s = (new String(pwd));
		// getBytes() uses the platform default charset, so the derived key for a non-ASCII
		// password depends on that charset.
		byte[] password = password_s.getBytes();
		passKey = deriveKey(password); 
		byte[] ec = encryptedEc;
		int eclen = ec.length;
		byte[] salt = hashAndSalt.getSecond().getOctets();
		//got encryption key and encrypted bundle
		int n = eclen / 8;
		Gost28147Engine engine = new Gost28147Engine(passKey);
		EcbCipher ecb = new EcbCipher(SBox.sboxSetA);
		// Whole 8-byte blocks are decrypted in place, and the tail is completed with salt. For a
		// 36-byte body, n is 4 and eclenMod8 is 32: bytes 32..35 and salt bytes 0..3 form one more
		// block, whose first 4 decrypted bytes finish a 36-byte plaintext. The body needs at least
		// 4 bytes past its last whole block, and the salt at least 4 bytes, or the copies throw.
		int eclenMod8 = n << 3;
		byte[] mac = new byte[8];
		ecb.init(1, engine);
		ecb.processBytes(ec, 0, ec, 0, eclenMod8);
		System.arraycopy(ec, eclenMod8, mac, 0, 4);
		System.arraycopy(salt, 0, mac, 4, 4);
		ecb.processBytes(mac, 0, mac, 0, mac.length); // last 4 bytes of the body + 4 bytes of salt
		//decrypted body and mac
		byte[] decrypted = new byte[eclenMod8 + 4];
		System.arraycopy(ec, 0, decrypted, 0, eclenMod8);
		System.arraycopy(mac, 0, decrypted, eclenMod8, 4);
		byte[] macSrc = decrypted;
		int macSrcLen = macSrc.length;
		int macSrcOff = 0;
		byte[] macKey = passKey;
		byte[] digest = hashAndSalt.getFirst().getOctets();
		// The MAC reuses the password-derived key and runs over the plaintext, so a wrong password
		// and damaged data both fail this comparison.
		engine = new Gost28147Engine(macKey);
		MacEngine gostMac = new MacEngine(SBox.sboxSetA);
		gostMac.init(engine);
		gostMac.update(macSrc, macSrcOff, macSrcLen);
		byte[] mac2 = gostMac.doFinal();
		// a MAC mismatch means a wrong password
		if(!Arrays.equals(mac2, digest)) {
			throw new KeystoreException(300);
		}
		return EncryptedKeyContainer.parse(decrypted);
	}
	
	// iterated hash of the password, each digest byte-reversed
	private static byte[] deriveKey(byte[] password) {

		KeyedDigest256 gostHash = new KeyedDigest256(SBox.sboxSetA);
		gostHash.clearSync();
		gostHash.update(password, 0, password.length);
		byte[] reversed = gostHash.digest();
		Asn1Util.reverse(reversed);
		byte[] tmpDigest = reversed;
		// Together with the first hash this makes 10000 digests; each round hashes the 32-byte
		// previous digest after its bytes have been reversed.
		for(int i=1; i<10000; i++) {
			gostHash.clearSync();
			gostHash.update(tmpDigest, 0, 32);
			tmpDigest = gostHash.digest();
			Asn1Util.reverse(tmpDigest);
		}
		return tmpDigest;
	}
}
