/*
 * Produces and checks RSA signatures over a running hash. update feeds a DigestEngine, and sign or
 * verify finishes the hash, optionally wraps it in a DER DigestInfo structure, and passes it
 * through a PKCS#1-padded RSA cipher. initSign or initVerify must come first, because each resets
 * the digest and sets the cipher's mode and key. The coding chosen at construction decides whether
 * digestPrefix is set, and so whether the wrapping happens.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

/**
 * Этот класс используется для подписи данных. Наличие и формат заголовков ASN1 можно указывать при создании экземпляра класса.
 * @see Sign
 */
public class RSASign implements Sign {
	
	/**
	 * SHA-1
	 */
	public static final int SHA1 = 0;
	
	/**
	 * SHA-224
	 */
	public static final int SHA224 = 1;
	
	/**
	 * SHA-256
	 */
	public static final int SHA256 = 2;
	
	/**
	 * SHA-384
	 */
	public static final int SHA384 = 3;
	
	/**
	 * SHA-512
	 */
	public static final int SHA512 = 4;
	
	/**
	 * MD2
	 */
	public static final int MD2 = 5;
	
	/**
	 * MD5
	 */
	public static final int MD5 = 6;
	
	/**
	 * Подпись будет проводиться над "сырыми" данными без использования заголовков ASN1
	 */
	public static final int WITHOUT_DER = 0;
	
	/**
	 * Для подписи данных будут использованы заголовки ASN1.
	 */
	public static final int WITH_DER = 1;
	
	/**
	 * These prefix bytes are copied verbatim into the DigestInfo after the inner SEQUENCE header,
	 * and wrapDigestInfo depends only on their length.
	 */
	private static final byte[] sha1Oid = { 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A };
	private static final byte[] sha224Oid = { 0x06, 0x09, 0x60, (byte)0x86, 0x48,
			0x01, 0x65, 0x03, 0x04, 0x02, 0x04 };
	private static final byte[] sha256Oid = { 0x06, 0x09, 0x60, (byte)0x86, 0x48,
			0x01, 0x65, 0x03, 0x04, 0x02, 0x01 };
	private static final byte[] sha384Oid = { 0x06, 0x09, 0x60, (byte)0x86, 0x48,
			0x01, 0x65, 0x03, 0x04, 0x02, 0x02 };
	private static final byte[] sha512Oid = { 0x06, 0x09, 0x60, (byte)0x86, 0x48,
			0x01, 0x65, 0x03, 0x04, 0x02, 0x03 };
	private static final byte[] md2Oid = { 0x06, 0x08, 0x2A, (byte)0x86, 0x48,
			(byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x02 };
	private static final byte[] md5Oid = { 0x06, 0x08, 0x2A, (byte)0x86, 0x48,
			(byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x05 };
	
	/**
	 * Stays null unless WITH_DER coding was chosen; sign and verify test it to decide on wrapping.
	 */
	private byte[] digestPrefix = null;
	private Digest digest = null;
	private RSACipherPKCS1Padding cipher = null;
	private RSAPrivateKey privateKey = null;
	private RSAPublicKey publicKey = null;
	
	/**
	 * Leaves digestPrefix null, so signatures cover the bare hash, as with WITHOUT_DER.
	 */
	public RSASign(final int digest) {
		this.digest = new DigestEngine(digest);
		this.cipher = new RSACipherPKCS1Padding();
	}
	
	public RSASign(final int digest, final int coding) {
		// Only WITH_DER selects a prefix; WITHOUT_DER passes the range check and leaves it null,
		// and any coding outside 0..1 is rejected.
		if (coding == WITH_DER) {
			switch (digest) {
				case SHA1:
					this.digestPrefix = sha1Oid;
					break;
				case SHA224:
					this.digestPrefix = sha224Oid;
					break;
				case SHA256:
					this.digestPrefix = sha256Oid;
					break;
				case SHA384:
					this.digestPrefix = sha384Oid;
					break;
				case SHA512:
					this.digestPrefix = sha512Oid;
					break;
				case MD2:
					this.digestPrefix = md2Oid;
					break;
				case MD5:
					this.digestPrefix = md5Oid;
					break;
				default:
					// An unknown digest constant is rejected here only when DER coding was
					// requested.
					throw new IllegalArgumentException("invalid type digest");
			}
		}
		else if (coding < 0 || coding > 1) {
			throw new IllegalArgumentException("invalid coding type");
		}
		
		this.digest = new DigestEngine(digest);
		this.cipher = new RSACipherPKCS1Padding();
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	public void initSign(RSAPrivateKey key, SecureRandom random) {
		privateKey = key;
		digest.init();
		// Mode 0 is passed for signing and mode 1 in initVerify for verifying; the random source
		// goes to the cipher.
		cipher.init(0, key, random);
	}
	
	@Override
	public byte[] sign() {
		// sign() needs a prior initSign, since privateKey is otherwise still null.
		if (privateKey == null) {
			throw new IllegalStateException("instance was not initialized");
		}
		// doFinal ends the hash over everything passed to update since the last init.
		byte[] d = digest.doFinal();
		if (digestPrefix != null) {
			byte[] tmp;
			if ((tmp = wrapDigestInfo(d)) == null) {
				throw new IllegalStateException("error ASN1 encode");
			}
			return cipher.processBlock(tmp, tmp.length);
		}
		else {
			return cipher.processBlock(d, d.length);
		}
	}

	@Override
	public byte[] sign(byte[] data) {
		// Data already fed through update is hashed together with this data.
		update(data, 0, data.length);
		return sign();
	}

	public void initVerify(RSAPublicKey key) {
		publicKey = key; 
		digest.init();
		// The verifying cipher still needs a random source, so a fresh SecureRandom is created for
		// it.
		cipher.init(1, key, new SecureRandom());
	}
	
	@Override
	public boolean verify(byte[] sign) {
		if (publicKey == null) {
			throw new IllegalStateException("instance was not initialized");
		}
		byte[] d, tmp;
		if (digestPrefix != null) {
			// The expected block is built exactly as sign builds its input, so the recovered block
			// can be compared with it byte for byte.
			if ((d = wrapDigestInfo(digest.doFinal())) == null) {
				throw new IllegalStateException("error ASN1 encode");
			}
		}
		else {
			d = digest.doFinal();
		}
		// The signature is opened with the public key, and the result must match the expected
		// block in length and in every byte.
		tmp = cipher.processBlock(sign, sign.length);
		if (tmp.length != d.length) {
			return false;
		}
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i] != d[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean verify(byte[] data, byte[] sign) {
		update(data, 0, data.length);
		return verify(sign);
	}
	
	private byte[] wrapDigestInfo(byte[] digest) {
		// off is the index of the NULL parameter, after two bytes of outer header, two of inner
		// header and the prefix. With an 11-byte prefix and a 32-byte digest, off is 15, the
		// buffer is 51 bytes, the outer length byte is 49 and the inner one is 13.
		final int off = 2 + digestPrefix.length + 2;
		final byte[] buf = new byte[off + 2 + 2 + digest.length];
		buf[0] = 0x30;	// SEQUENCE
		// Each length is written as a single byte, so this layout holds only while every length
		// stays below 128; an 11-byte prefix with a 64-byte digest gives 81.
		buf[1] = (byte)(buf.length - 2);
		buf[2] = 0x30;	// SEQUENCE
		buf[3] = (byte)(off - 2);
		System.arraycopy(this.digestPrefix, 0, buf, 4, this.digestPrefix.length);
		buf[off] = 0x05;	// NULL
		buf[off + 1] = 0;
		buf[off + 2] = 0x04;	// OCTET STRING
		buf[off + 3] = (byte)digest.length;
		System.arraycopy(digest, 0, buf, off + 4, digest.length);
		return buf;
	}

}
