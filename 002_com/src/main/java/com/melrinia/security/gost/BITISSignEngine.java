/*
 * Signs and verifies GOST R 34.10 digests through the BITIS engine. initSign or initVerify must
 * run first, since each builds the engine from the key's p, q and a, plus either the private x or
 * the public y, and a random generator over the DEFAULT_1 S-box. Signatures are passed around as
 * 64 bytes: r, then s, each a 32-byte big-endian number. The engine itself works with hex strings
 * of the form "r s", which sign parses and verify rebuilds.
 */
package com.melrinia.security.gost;

import bitis.WDSGOST;
import bitis.WDraftGostPRNG;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.core.GOST3410PublicKey;

import java.math.BigInteger;

import unnamed.DSGOST;

class BITISSignEngine extends Sign {

	private WDSGOST engine;

	public BITISSignEngine() {
	}

	public void initSign(PrivateKey key) {
		if (!(key instanceof GOST3410PrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410PrivateKeyWrapper: "
					+ key);
		}

		GOST3410PrivateKey privateKey = ((GOST3410PrivateKeyWrapper) key)
				.getKey();
		GOST3410Params algParams = privateKey.getParams();
		// BigInteger(1, ...) reads each key field as an unsigned big-endian number; the
		// public-value slot is null because signing needs only x.
		engine = new WDSGOST(new BigInteger(1, algParams.getP()),
				new BigInteger(1, algParams.getQ()), new BigInteger(1, algParams
						.getA()), null, new BigInteger(1, privateKey.getX()),
				new WDraftGostPRNG(BITISUtils
						.getParam(GOST28147CipherParams.DEFAULT_1)));
	}

	public byte[] sign(byte[] digest) {
		String sign = ((DSGOST) engine).Sign(digest);
		int delim = sign.indexOf(' ');
		// The engine's result is two hex numbers separated by the first space.
		BigInteger r = new BigInteger(sign.substring(0, delim), 16);
		BigInteger s = new BigInteger(sign.substring(delim + 1), 16);
		byte[] result = new byte[0x40];
		byte[] rb = r.toByteArray();
		byte[] sb = s.toByteArray();

		// toByteArray may add a leading sign byte or drop leading zeros, so r is right-aligned
		// into bytes 0..31. A 33-byte array is copied from index 1 for 32 bytes, while a 30-byte
		// one lands at index 2, leaving two zero bytes in front.
		Utils.copy(rb, (0x20 - rb.length < 0) ? rb.length - 0x20 : 0, result,
				0x20 - rb.length < 0 ? 0 : 0x20 - rb.length,
				0x20 - rb.length < 0 ? 0x20 : rb.length);
		// s gets the same alignment, shifted by 32 so that it fills bytes 32..63.
		Utils.copy(sb, (0x20 - sb.length < 0) ? sb.length - 0x20 : 0, result,
				0x20 + (0x20 - sb.length < 0 ? 0 : 0x20 - sb.length),
				0x20 - sb.length < 0 ? 0x20 : sb.length);
		return result;
	}

	public void initVerify(PublicKey key) {
		if (!(key instanceof GOST3410PublicKeyWrapper)) {
			throw new IllegalArgumentException(
					"not GOST3410PublicKeyWrapper: " + key);
		}
		GOST3410PublicKey publicKey = ((GOST3410PublicKeyWrapper) key)
				.getKey();
		GOST3410Params algParams = publicKey.getParams();
		// Here the private slot is null and y fills the public slot, so this engine can only
		// verify.
		engine = new WDSGOST(new BigInteger(1, algParams.getP()),
				new BigInteger(1, algParams.getQ()), new BigInteger(1, algParams
						.getA()), new BigInteger(1, publicKey.getY()), null,
				new WDraftGostPRNG(BITISUtils
						.getParam(GOST28147CipherParams.DEFAULT_1)));
	}

	public boolean verify(byte[] digest, byte[] signature) {
		if (0x40 != signature.length) {
			throw new IllegalArgumentException("Invalid signature length: "
					+ signature.length);
		}
		byte[] r = new byte[0x20];
		byte[] s = new byte[0x20];
		Utils.copy(signature, 0, r, 0, 0x20);
		Utils.copy(signature, 0x20, s, 0, 0x20);
		BigInteger rInt = new BigInteger(1, r);
		BigInteger sInt = new BigInteger(1, s);

		// A capacity of 130 covers two hex numbers of up to 64 digits each, plus the space between
		// them.
		StringBuffer buf = new StringBuffer(0x82);
		buf.append(rInt.toString(0x10)).append(' ')
				.append(sInt.toString(0x10));
		return ((DSGOST) engine).Verify(digest, buf.toString());
	}

}
