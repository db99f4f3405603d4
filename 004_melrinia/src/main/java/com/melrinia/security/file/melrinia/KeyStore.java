package com.melrinia.security.file.melrinia;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.file.FileStorageException;
import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.security.gost.GostParams;
import com.melrinia.security.gost.ParamSpec;
import com.melrinia.ticker.support.TickerUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class KeyStore
{
	private final Hashtable entries = new Hashtable();
	private int version = 206 + 1813;
	private static final byte[] placeholderKey = {90, 90, 90, 90, 90, 90, 90, 90};

	public KeyStore()
	{
	}

	public final int getVersion()
	{
		return version;
	}

	static KeyStore load(InputStream in, byte[] password)
	{
		if ((in == null) || (password == null)) {
			return new KeyStore();
		}

		PushbackInputStream pin = new PushbackInputStream(in, 108);
		try {
			byte[] signature;
			signature = new byte[8];

			for (int b = 0, index = 0; (b < signature.length) && ((index = pin.read(signature, b, signature.length
			                                                                               - b)) >= 0); b += index) {
				;
			}

			// detect the storage format from the file header
			int version;
			if (((signature[0] == '1') && (signature[1] == '1') && ((signature[2] == '\r') || (signature[2] == '\n'))
			     && ((signature[3] == '\n') || (Character.isDigit((char) signature[3])))
			     && (Character.isDigit((char) signature[4])) && (Character.isDigit((char) signature[5]))
			     && (Character.isDigit((char) signature[6])) && (Character.isDigit((char) signature[7])))) {
				version = 11;
				pin.unread(signature);
			} else if (((signature[0] == 'i') && (signature[1] == '|') && (signature[2] == '\u000B')
			            && ((signature[3] & 0xFF) == 0x88) && ((signature[4] & 0xFF) == 0xD3) && (signature[5] == '-')
			            && (signature[6] == 'd') && ((signature[7] & 0xFF) == 0x9A))) {
				version = 201;
				pin.unread(signature);
			} else if (((signature[0] == 'i') && (signature[1] == 'B') && (signature[2] == 'K')
			            && (signature[3] == 'S')                        &&
			            (signature[4] == 2) && (signature[5] == 0) && (signature[6] == 6) && (signature[7] == 0))) {
				version = 206;
			} else {
				byte[] header = new byte[108];
				System.arraycopy(signature, 0, header, 0, 8);

				for (int b = 8, index = 0; (b < header.length) && ((index = pin.read(header, b, header.length - b)) >= 0); b +=
				     index) {
					;
				}

				if (KeyMetadata.isValidKeystore(header, password)) {
					version = 1813 + 206;
					pin.unread(header);
				} else {
					throw new FileStorageException(301);
				}
			}

			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

			for (int b = 0; (b = pin.read(buffer)) >= 0;) {
				out.write(buffer, 0, b);
			}

			byte[] edata = out.toByteArray();
			if (version == 1813 + 206) {
				edata = KeyMetadata.readBody(edata, password);
			} else if (version != 11) {
				byte[] key = deriveDigestKey(null, password);
				Cipher c;
				if (version == 206) {
					c = newOfbCipher(key);
				} else {
					c = newOfb18Cipher(key);
				}

				c.crypt(edata, 0, edata, 0, edata.length);
			}

			BufferedReader reader;
			if ((version == 206) || (version == 1813 + 206)) {
				reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(edata), "UTF8"));
			} else {
				reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(edata)));
			}

			KeyStore result;
			if (version == 11) {
				// legacy plain-text format holding a single key
				reader.readLine();

				long id = Long.parseLong(reader.readLine());
				String keyName = reader.readLine();
				byte[] encoded = TickerUtils.hexToBytes(reader.readLine());
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();

				KeyMetadata keyInfo = new KeyMetadata();
				keyInfo.systemName = keyName;
				keyInfo.keypairId = id;
				keyInfo.name = keyName;

				KeyEntry entry = new KeyEntry(keyInfo, encoded, GostParams.PARAM_SET_B, null);
				// stored back as a 2.01 entry, which decrypt reads with the same legacy cipher
				entry.version = 201;

				result = new KeyStore();
				result.entries.put(keyInfo.name, entry);
			} else {
				result = parseEntries(reader);
			}

			result.version = version;
			return result;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException(301);
		}
	}

	public final void addKey(KeyMetadata keyInfo, byte[] plainKey, ParamSpec algSpec,
	                         GOST28147CipherParams cipherParams, byte[] password, Date created, Vector certificates)
	{
		if (keyInfo == null) {
			throw new NullPointerException("key info");
		}
		if (keyInfo.systemName == null) {
			throw new NullPointerException("system name");
		}
		if (keyInfo.keypairId == (-1L)) {
			throw new NullPointerException("key id");
		}
		if (keyInfo.name == null) {
			throw new NullPointerException("key alias");
		}

		keyInfo = keyInfo.copy();
		if (plainKey == null) {
			throw new NullPointerException("plain key");
		}
		if (algSpec == null) {
			throw new NullPointerException("sign param");
		}

		{
			byte[] key = deriveDigestKey(new Long(keyInfo.keypairId).toString(), password);
			Cipher c = newOfbCipher(key);
			byte[] encodedKey = c.crypt(plainKey);

			KeyEntry entry = new KeyEntry(keyInfo, encodedKey, algSpec, cipherParams, certificates);
			if (created != null) {
				entry.setCreated(created);
			}

			entries.put(keyInfo.name, entry);
		}
	}

	public final Vector getCertificates(String keyAlias)
	{
		KeyEntry entry = getEntry(keyAlias);
		return entry.getCertificates();
	}

	public final byte[] decrypt(String keyAlias, byte[] password)
	{
		KeyEntry entry = getEntry(keyAlias);

		KeyMetadata keyInfo = entry.getKeyInfo();
		byte[] encodedKey = entry.getEncodedKey();

		int kv = entry.getVersion();
		if ((version == 11) || ((kv == 201) && (entry.getAlgSpec().equals(GostParams.PARAM_SET_B)))) {
			byte[] key = deriveKeyBytes(new Long(keyInfo.keypairId).toString(), password,
			                            CryptoFactory.getInstance().getDigest18());
			Gost28147Cipher cipher = new Gost28147Cipher(this);
			cipher.setKey(key);
			return cipher.processBlocks(encodedKey, 0, encodedKey.length);
		} else if (kv == 201) {
			byte[] key = deriveDigestKey(new Long(keyInfo.keypairId).toString(), password);
			Cipher cipher = newOfb18Cipher(key);
			return cipher.crypt(encodedKey);
		} else {
			if (kv == 206) {
				byte[] digestKey = deriveDigestKey(new Long(keyInfo.keypairId).toString(), password);
				Cipher cipher = newOfbCipher(digestKey);
				return cipher.crypt(encodedKey);
			}
		}
		throw new RuntimeException(version + "." + kv);
	}

	public final KeyMetadata getKeyInfo(String keyAlias)
	{
		KeyEntry entry = getEntry(keyAlias);
		return entry.getKeyInfo().copy();
	}

	public final ParamSpec getAlgSpec(String keyAlias)
	{
		KeyEntry entry = getEntry(keyAlias);
		return entry.getAlgSpec();
	}

	public final GOST28147CipherParams getCipherParams(String keyAlias)
	{
		KeyEntry entry = getEntry(keyAlias);
		return entry.getCipherParams();
	}

	public final Enumeration getAliases()
	{
		return entries.keys();
	}

	public final Vector getKeyInfos()
	{
		Vector v = new Vector();
		Enumeration en = entries.elements();
		while (en.hasMoreElements()) {
			KeyEntry entry = (KeyEntry) en.nextElement();
			v.addElement(new Long(entry.getKeyInfo().keypairId));
		}

		return v;
	}

	public final boolean containsAlias(String alias)
	{
		return entries.containsKey(alias);
	}

	public final void removeKey(String alias)
	{
		entries.remove(alias);
	}

	public final void store(OutputStream out, byte[] password) throws IOException
	{
		XmlNode keystore = new XmlNode(true);
		keystore.setName("KeyStore");
		keystore.setAttribute("Version", "2.06");

		Enumeration enm = entries.elements();
		while (enm.hasMoreElements()) {
			KeyEntry entry = (KeyEntry) enm.nextElement();
			keystore.addChild(entry.toElement());
		}

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(bout, "UTF8");
		keystore.write(writer);
		writer.close();

		if (version != 2019) {
			out.write(105);
			out.write(66);
			out.write(75);
			out.write(83);
			out.write(2);
			out.write(0);
			out.write(6);
			out.write(0);

			{
				byte[] key = deriveDigestKey(null, password);
				Cipher c = newOfbCipher(key);
				out.write(c.crypt(bout.toByteArray()));
			}
		} else {
			KeyMetadata.writeKeystore(out, bout.toByteArray(), password);
		}
		out.flush();
	}

	private static byte[] deriveDigestKey(String keypairId, byte[] password)
	{
		return deriveKeyBytes(keypairId, password, CryptoFactory.getInstance().getDigestEngine());
	}

	private static Cipher newOfbCipher(byte[] keybytes)
	{
		Cipher cipher = CryptoFactory.getInstance().getCipherOFB();
		cipher.init(0, keybytes, placeholderKey);
		return cipher;
	}

	private static Cipher newOfb18Cipher(byte[] keybytes)
	{
		Cipher cipher = CryptoFactory.getInstance().getCipherOFB18();
		cipher.init(0, keybytes, placeholderKey);
		return cipher;
	}

	private static byte[] deriveKeyBytes(String keypairId, byte[] password, Digest engine)
	{
		char[] idchars = keypairId == null? new char[0] : keypairId.toCharArray();
		char[] pwchars = password == null? new char[0] : new String(password).toCharArray();

		char[] chars = new char[idchars.length + pwchars.length];
		for (int c = 0; c < idchars.length; c++) {
			chars[c] = idchars[c];
		}
		for (int c = 0; c < pwchars.length; c++) {
			chars[c + idchars.length] = pwchars[c];
		}

		engine.init(new byte[32]);
		engine.update(TickerUtils.charsToBytes(chars));

		return engine.doFinal();
	}

	private static KeyStore parseEntries(BufferedReader reader) throws IOException
	{
		XmlNode keystore = new XmlNode(true);
		keystore.parseFromReader(reader);

		KeyStore result = new KeyStore();
		Enumeration children = keystore.enumerateChildren();
		while (children.hasMoreElements()) {
			XmlNode entry = (XmlNode) children.nextElement();

			KeyEntry ke;
			try {
				ke = KeyEntry.fromElement(entry);
			}
			catch (ParseException e) {
				e.printStackTrace();
				throw new FileStorageException(303);
			}

			KeyMetadata keyInfo = ke.getKeyInfo();
			result.entries.put(keyInfo.name, ke);
		}

		return result;
	}

	private KeyEntry getEntry(String keyAlias)
	{
		KeyEntry entry = (KeyEntry) entries.get(keyAlias);
		if (entry == null) {
			throw new IllegalArgumentException("No key alias: " + keyAlias);
		}

		return entry;
	}

	final void wipe()
	{
		Enumeration en = entries.keys();
		while (en.hasMoreElements()) {
			KeyEntry entry = (KeyEntry) entries.get(en.nextElement());
			entry.wipeKey();
		}

		entries.clear();
	}
}
