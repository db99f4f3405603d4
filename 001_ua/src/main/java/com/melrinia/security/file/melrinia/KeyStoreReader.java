package com.melrinia.security.file.melrinia;

import com.melrinia.security.SignatureWrapper;
import com.melrinia.security.crypto.BaseCipher;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.ECDomainParams;
import com.melrinia.security.crypto.HashFunction;
import com.melrinia.security.crypto.KeyEntry;
import com.melrinia.security.crypto.PrimeGroupParams;
import com.melrinia.security.file.StorageException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads a key store in format 11, 201, 206 or 2019, chosen from its first bytes, and keeps the
 * entries by alias.
 */
final class KeyStoreReader {
	
	/**
	 * Used as the IV for both alias ciphers.
	 */
	private final static byte[] PAD_KEY = {90, 90, 90, 90, 90, 90, 90, 90};
	
	/** The entries. */
	private final Hashtable<String,KeyEntry> entries = new Hashtable<String,KeyEntry>();

	/** Format code of the loaded key store. */
	private int formatCode = 2019;

	public KeyStoreReader() {}
	
	// service functions
	
	/**
	 * Load.
	 * 
	 * @param input the input
	 * @param password the password
	 * @return the key store reader
	 */
	static KeyStoreReader load(InputStream input, byte[] password) {
		// Null input or password yields a reader with no entries, so every later alias lookup
		// fails.
		if(input == null || password == null) {
			return new KeyStoreReader();
		}
		// The pushback buffer must be large enough for the 108-byte header pushed back below.
		PushbackInputStream pin = new PushbackInputStream(input, 108);
		try {
			byte[] head = new byte[8];
			int cnt = 0, r; 
			// A stream shorter than 8 bytes leaves the tail of head zero.
			while (cnt < head.length && (r = pin.read(head, cnt, head.length - cnt)) >= 0)
				cnt += r;

			int format;
			// plain text key store
			if (
					head[0] == '1' && head[1] == '1' && 
					( head[2] == '\r' || head[2] == '\n' ) &&
					( head[3] == '\n' || Character.isDigit((char)head[3]) ) &&
					Character.isDigit((char)head[4]) &&
					Character.isDigit((char)head[5]) &&
					Character.isDigit((char)head[6]) &&
					Character.isDigit((char)head[7]) 
				)
			{
				// Plain text starts with "11", a line break, then digits. The bytes are pushed
				// back because the text parser reads that first line.
				format = 11;
				pin.unread(head); // push onto the stream
			} else
				// encrypted key store with a signature header
				if (
						head[0] == 'i' && head[1] == '|' && head[2] == 0x0B &&
						( head[3] & 0xFF ) == 0x88 && 
						( head[4] & 0xFF ) == 0xD3 && 
						head[5] == '-' &&
						head[6] == 'd' &&
						( head[7] & 0xFF ) == 0x9A
					)
				{
					// The 8 signature bytes are pushed back and decrypted along with the rest of
					// the body.
					format = 201;
					pin.unread(head); // push onto the stream
				}	else
					if( head[0] == 'i' && head[1] == 'B' && head[2] == 'K' && head[3] == 'S'
						 && head[4] == 0x02 && head[5] == 0x00 && head[6] == 0x06 && head[7] == 0x00 )
					{
						// Not pushed back, so the body starts right after these 8 bytes.
						format = 206;
					}else {
				// reconstruct legitimate header
				byte[] realHead = new byte[ 108 ];
				// Any other head is taken as the 108-byte encrypted header. A wrong password fails
				// here with code 301 before the body is read.
				System.arraycopy(head, 0, realHead, 0, 8);
				for (cnt = 8; 
				     cnt < 108 && (r = pin.read(realHead, cnt, 108 - cnt)) >= 0; )
					cnt += r;
				head = realHead;

				// try to ensure that we can read it
				if(!KeyStoreCodec.verifyPassword(head,password))
					throw new StorageException(301);
				format = 2019;
				// Pushed back because readBody expects the header at the start of body.
				pin.unread(head);
			}

			byte[] data = new byte[1024];
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			int n;
			while( (n= pin.read(data)) >= 0)
				bout.write(data, 0, n);
			byte[] body = bout.toByteArray();

			if(format == 2019)
				body = KeyStoreCodec.readBody(body,password);
			else if(format == 11)
				{} // stored as plain text
			else {
				// With a null alias only the password is hashed. Both ciphers decrypt in place.
				byte[] akey = KeyStoreReader.deriveAliasKey(null, password);
				BaseCipher cipher = null;
				if(format == 206)
					cipher = KeyStoreReader.createCipher(akey);
				else
					cipher = KeyStoreReader.createDecryptCipher(akey);
				cipher.transformInto(body, 0, body, 0, body.length);
			}
			BufferedReader reader = null;
			// Only formats 206 and 2019 are decoded as UTF-8. The others use the platform charset.
			if(format == 206 || format == 2019 )
				reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body),"UTF8"));
			else
				reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body)));
			
			KeyStoreReader res = null;
			if (format == 11 ) {
				// fill out the stored params
				reader.readLine();
				// Fixed line order: format line, serial, alias, hex key data, then four skipped
				// lines. A missing or non-numeric serial throws NumberFormatException, which is
				// not caught here.
				Long serial = Long.parseLong( reader.readLine() );
				String alias = reader.readLine();
				byte[] keyData = SignatureWrapper.hexToBytes(reader.readLine());
				reader.readLine();
				reader.readLine();	
				reader.readLine();
				reader.readLine();

				KeyStoreCodec keyStoreCodec = new KeyStoreCodec();
				keyStoreCodec.comment = alias;
				keyStoreCodec.serial = serial;
				keyStoreCodec.alias = alias;
				
				// Plain text entries always get PARAMS_SET_2, and the alias also serves as the
				// comment.
				KeyEntry keyEntry = new KeyEntry(keyStoreCodec, keyData,PrimeGroupParams.PARAMS_SET_2, null);
				KeyStoreReader keyStoreReader = new KeyStoreReader();
				keyStoreReader.entries.put(keyStoreCodec.alias, keyEntry);
				res = keyStoreReader;
			} else {
				res = readEntries(reader);
			}
			res.formatCode = format;
			return res;
		} catch (IOException e) {
			// Any read failure becomes StorageException 301. Entry parse failures become 303 in
			// readEntries.
			e.printStackTrace();
			// couldn't pull data from the stream - thus we can't further process
			throw new StorageException(301);
		}
	}

	
	// interface methods

	/**
	 * Gets the certificates.
	 * 
	 * @param alias the alias
	 * @return the certificates
	 */
	public final Vector<byte[]> getCertificates(String alias) {
		return findEntry(alias).getCertificates();
	}
	
	/**
	 * Decrypt entry.
	 * 
	 * @param alias the alias
	 * @param password the password
	 * @return the byte[]
	 */
	public final byte[] decryptEntry(String alias, byte[] password) {
		KeyEntry entry = findEntry(alias);
		KeyStoreCodec info = entry.getContainer();
		byte[] encrypted = entry.getKeyData();
		// The first test must stay ahead of the 201 branch. Format-11 stores and 201 entries with
		// PARAMS_SET_2 use Gost28147Cipher keyed from the decimal serial and the password, and
		// their output is padded to 8-byte blocks.
		int keyEntryFormat = entry.getVersion();
		//Check key parameters and key store format
		if ( formatCode == 11 || ( keyEntryFormat == 201 && 
				entry.getParams().equals(PrimeGroupParams.PARAMS_SET_2) ) ) {
			String salt = String.valueOf(info.serial);
			CryptoFactory  gostCrypto = CryptoFactory.getInstance();
			byte[] dekey = deriveHash(salt, password, gostCrypto.createHashDefault());
			Gost28147Cipher cipher = new Gost28147Cipher(this);
			cipher.setKey(dekey);
			return cipher.processBlocks(encrypted, 0, encrypted.length);
		}
		if (keyEntryFormat == 201 ) {
			// Other 201 and 206 entries key their cipher from the serial and password. Any other
			// version throws with "format.version" in the message.
			byte[] akey = deriveAliasKey(String.valueOf(info.serial), password);
			BaseCipher cipher = createDecryptCipher(akey);
			return cipher.transform(encrypted);
		}
		if (keyEntryFormat == 206 ) {
			byte[] akey = deriveAliasKey(String.valueOf(info.serial), password);
			BaseCipher cipher = createCipher(akey);
			return cipher.transform(encrypted);
		}
		// In other cases we couldn't decrypt
		throw new RuntimeException(formatCode + "." + keyEntryFormat);
	}
	
	
	/**
	 * Gets the entry info.
	 * 
	 * @param alias the alias
	 * @return the entry info
	 */
	public final KeyStoreCodec getEntryInfo(String alias) {
		// Returns a copy, so callers cannot change the stored alias or serial.
		return findEntry(alias).getContainer().copy();
		
	}
	
	/**
	 * Gets the key params.
	 * 
	 * @param alias the alias
	 * @return the key params
	 */
	public final ECDomainParams getKeyParams(String alias){
		return findEntry(alias).getParams();
	}
	
	/**
	 * Gets the cipher params.
	 * 
	 * @param alias the alias
	 * @return the cipher params
	 */
	public final GostKey getCipherParams(String alias) {
		return findEntry(alias).getCipherParams();
	}
	
	// helper functions
	
	/**
	 * Derive alias key.
	 * 
	 * @param alias the alias
	 * @param password the password
	 * @return the byte[]
	 */
	private static byte[] deriveAliasKey(String alias, byte[] password) {
		CryptoFactory instance = CryptoFactory.getInstance();
		HashFunction dig = instance.createHashFunction(GostKey.getDefault());
		return deriveHash(alias, password, dig);
	}
	
	/**
	 * Creates the cipher.
	 * 
	 * @param aliasKey the alias key
	 * @return the cipher
	 */
	private static BaseCipher createCipher(byte[] aliasKey) {
		CryptoFactory instance = CryptoFactory.getInstance();
		BaseCipher cipher = instance.createStreamCipher(GostKey.getDefault());
		cipher.init(aliasKey, PAD_KEY );
		return cipher;
	}
	
	/**
	 * Creates the decrypt cipher.
	 * 
	 * @param aliasKey the alias key
	 * @return the cipher
	 */
	private static BaseCipher createDecryptCipher(byte[] aliasKey) {
		CryptoFactory gostCrypto = CryptoFactory.getInstance();
		BaseCipher cipher = gostCrypto.createCipher();
		cipher.init(aliasKey, PAD_KEY);
		return cipher;
	}

	/**
	 * Derive hash.
	 * 
	 * @param alias the alias
	 * @param password the password
	 * @param dig the dig
	 * @return the byte[]
	 */
	private static byte[] deriveHash(String alias, byte[] password, HashFunction dig) {
		// A null alias or password counts as empty. The characters are joined with no separator
		// before hashing.
		char[] aliasArray = (alias == null? new char[0] : alias.toCharArray());
		char[] passArray = (password == null? new char[0] : new String(password).toCharArray());
		char[] aliasPassArray = new char[aliasArray.length+passArray.length];
		for(int i=0;i<aliasArray.length;i++)
			aliasPassArray[i] = aliasArray[i];
		for(int i=0;i<passArray.length;i++)
			aliasPassArray[i+aliasArray.length] = passArray[i];
		dig.init(new byte[32]);
		dig.update(SignatureWrapper.charsToBytes(aliasPassArray));
		return dig.doFinal();
	}

	/**
	 * Read entries.
	 * 
	 * @param reader the reader
	 * @return the key store reader
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static KeyStoreReader readEntries(BufferedReader reader) throws IOException {
		ConfigNode root = new ConfigNode(true);
		// Each child node of the root is one entry.
		root.read(reader, 1);
		KeyStoreReader storage = new KeyStoreReader();
		for (Enumeration<?> en = root.children(); en.hasMoreElements();) {
			ConfigNode section = (ConfigNode) en.nextElement();
			KeyEntry keyEntry;
			try {
				keyEntry = KeyEntry.parseContainer(section);
			} catch (ParseException e) {
				e.printStackTrace();
				throw new StorageException(303);
			}
			KeyStoreCodec info = keyEntry.getContainer();
			// A later entry with the same alias replaces the earlier one. A null alias throws
			// NullPointerException from Hashtable.
			storage.entries.put(info.alias, keyEntry);
		}
		return storage;
	}
   
    /**
     * Find entry.
     * 
     * @param alias the alias
     * @return the key entry
     */
    private KeyEntry findEntry(String alias) {
    	// A null alias throws NullPointerException from Hashtable. An unknown alias throws
    	// IllegalArgumentException.
    	KeyEntry entry = this.entries.get(alias);
    	if (entry == null) {
    		throw new IllegalArgumentException("No key alias: " + alias);
        }
    	return entry;
    }
}
