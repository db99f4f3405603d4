package com.melrinia.security.file.melrinia;

import com.melrinia.security.crypto.BaseCipher;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.KeyEntry;
import com.melrinia.security.crypto.MacFunction;

import java.io.IOException;
import java.util.Date;

/**
 * Layout: bytes 0-31 salt, 32-103 encrypted key material, 104-107 header checksum, then the body,
 * whose last 4 bytes are its checksum.
 */
public class KeyStoreCodec {

	/** The format. */
	public int   format   = -1;

	/** The comment. */
	public String comment = null;

	/** The serial. */
	public long   serial   = -1;

	/** The alias. */
	public String alias   = null;

	/** The date. */
	public Date date   = null;

	/**
	 * Checks if the header can be read with the password.
	 *
	 * @param head the head
	 * @param password the password
	 * @return true, if is my format
	 */
	static boolean verifyPassword(byte[] head, byte[] password){
		// A short header or a checksum mismatch gives false. Other runtime exceptions still
		// propagate. Password bytes are decoded with the platform charset.
		try{
			if(parseHeader(head,new String(password).toCharArray())!=null){
				return true;
			}
		}catch(IOException e){
			/* we quietly eat it */
		}
		return false;
	}

	/**
	 * Parses the header.
	 * 
	 * @param head the head
	 * @param password the password
	 * @return the key derivation
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static KeyDerivation parseHeader(byte[] head, char[] password) throws IOException {
		// create temporary cipher
		if(head.length<108)
			return null;
		// The first 32 bytes salt the password-derived key that opens the header.
		byte[] enckey = new byte[32];
		System.arraycopy(head, 0, enckey, 0, 32);
		KeyDerivation tempKey = new KeyDerivation(enckey, password);
		// decrypt header
		byte[] clear = transformData(head, 32, 72, 1, tempKey);
		// construct a key deriver
		KeyDerivation  keys  = new KeyDerivation(clear);
		// verify checksum to ensure the header is intact
		byte[] chksum1 = new byte[4];
		System.arraycopy(head, 104, chksum1, 0, 4);
		// The checksum is keyed with the password-derived MAC key, so a wrong password shows up as
		// a mismatch here.
		byte[] chksum2 = computeChecksum(clear, 0, clear.length, tempKey);
		if ( !KeyEntry.bytesEqual(chksum2, chksum1))
			throw new IOException("Header checksum error");
		return keys;
	}

	/**
	 * Read body.
	 * 
	 * @param input the input
	 * @param password the password
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	static byte[] readBody(byte[] input,byte[]password) throws IOException {
		// parseHeader returns null only for inputs under 108 bytes, and the length check below
		// rejects those before keys is used. At least one body byte is required besides the 4-byte
		// checksum.
		KeyDerivation  keys  = parseHeader(input,new String(password).toCharArray());
		// the rest is the body
		if(input.length<=112)
			throw new IOException("Not keystore");
		// The body is decrypted with the key and IV stored in the header, not the ones derived
		// from the password.
		byte[] clear = transformData(input, 108, input.length - 4 - 108, 1, keys);
		// verify checksum
		byte[] chksum1 = new byte[4];
		System.arraycopy(input, input.length - 4, chksum1, 0, 4);
		byte[] chksum2 = computeChecksum(clear, 0, clear.length, keys);
		if ( !KeyEntry.bytesEqual(chksum2, chksum1) )
			throw new IOException("Body checksum error");
		return clear;
	}

	// crypto primitives

	/**
	 * Transform data.
	 * 
	 * @param input the input
	 * @param off the off
	 * @param len the len
	 * @param operation the operation
	 * @param keys the keys
	 * @return the byte[]
	 */
	private static byte[] transformData(byte[] input, int off, int len, int operation, KeyDerivation keys) {
		// Each call builds and initialises its own cipher, so no cipher state carries over between
		// header and body.
		CryptoFactory gostCrypto = CryptoFactory.getInstance();
		BaseCipher cipher = gostCrypto.createStreamCipher(GostKey.getDefault());
		cipher.init(keys.key, keys.iv);
		return cipher.transformRange(input, off, len);
	}

	/**
	 * Compute checksum.
	 * 
	 * @param data the data
	 * @param off the off
	 * @param len the len
	 * @param keys the keys
	 * @return the byte[]
	 */
	private static byte[] computeChecksum(byte[] data, int off, int len, KeyDerivation keys) {
		CryptoFactory gostCrypto = CryptoFactory.getInstance();
		MacFunction hmac = gostCrypto.createMac(GostKey.getDefault());
		hmac.init( keys.mac);
		hmac.update(data, 0, len);
		// Only the first 4 bytes of the MAC are kept.
		byte[] res = hmac.doFinal();
		byte[] chk = new byte[4];
		System.arraycopy(res, 0, chk, 0, 4);
		return chk;
	}
	
	/**
	 * Copy.
	 * 
	 * @return the key store codec
	 */
	public KeyStoreCodec copy(){
		KeyStoreCodec keyStoreCodec = new KeyStoreCodec();
		keyStoreCodec.format = format;
		keyStoreCodec.comment = this.comment == null ? null:new String(comment);
		keyStoreCodec.serial = serial;
		keyStoreCodec.alias = alias == null ? null:new String(alias);
		// The Date object is shared with the copy, not cloned.
		keyStoreCodec.date = date;
		return keyStoreCodec;
	}
}
