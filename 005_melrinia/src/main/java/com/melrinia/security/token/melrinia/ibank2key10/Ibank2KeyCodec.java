/*
 * Builds a fixed 480-byte binary blob from an elliptic-curve domain, and also acts as an ASN.1
 * template that decodes a single boolean. buildKeyBlob reads the polynomial terms, curve
 * coefficients, order and base point from ECDomain. It derives two further values from the order,
 * a scaled reciprocal and a value built on an integer square root. It then flips each field's byte
 * order and lays the fields out at fixed offsets. The template methods accept only the ASN1Boolean
 * tag and read one content byte, mapping zero to false and anything else to true.
 */
package com.melrinia.security.token.melrinia.ibank2key10;



import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1Header;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.cipher.ECDomain;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class Ibank2KeyCodec implements ASN1Template {

	/**
	 * Converts a bit length to a count of 4-byte words, rounding up twice: first to whole bytes,
	 * then to whole words. For 257 bits, (257+7)/8 = 33 bytes and (33+3)/4 = 9 words.
	 */
	private static int getWords(int bits) {
		return ((bits + 7) / 8 + 3) / 4;
	}

	/**
	 * Strips leading zero bytes, such as the sign byte BigInteger.toByteArray can add, and
	 * right-aligns the rest in a zero-padded array of the given length. It throws RuntimeException
	 * when the significant bytes do not fit.
	 */
	private static byte[] toFixedLength(byte input[], int length) {
		int i = 0;
		byte result[] = new byte[length];
		for (; input[i] == 0 && i < input.length; ++i)
			;
		if (input.length - i > length) {
			throw new RuntimeException("to big number");
		}
		System.arraycopy(input, i, result, length - (input.length - i), input.length - i);
		return result;
	}

	/**
	 * Computes p = floor(sqrt(2^bitLength)), then returns (2p + 1 + 2^bitLength) / modulus as a
	 * 64-byte array, with modulus read as an unsigned big-endian integer.
	 */
	private static byte[] computeSqrtModulus(byte modulus[], int bitLength) {
		BigInteger SEVEN;
		BigInteger x;
		BigInteger last;
		BigInteger p = null;
		SEVEN = BigInteger.ONE.shiftLeft(bitLength);
		// The starting guess halves the exponent: for bitLength 3, 8 has bit length 4, and 8 >> 2
		// = 2.
		x = SEVEN.shiftRight((SEVEN.bitLength() + 1) / 2);
		last = null;
		BigInteger ONE = new BigInteger("1");

		// Integer square root of 2^bitLength by Newton's iteration.
		do {
			last = x;
			x = SEVEN.divide(x).add(x).shiftRight(1);
			int cmp = x.compareTo(last);

			// Newton's step can oscillate between two neighbours, so the branches below pick the
			// lower one when exactly one of them squares below the target. For 8, starting from 2
			// the step gives 3, and since 4 < 8 < 9 the result is 2. For 16 the iteration reaches
			// a fixed point at 4.
			if (cmp == 0) {
				p = x;
				break;
			}
			if (cmp < 0) {
				BigInteger diff = last.subtract(x);
				if (diff.compareTo(ONE) == 0) {
					if (x.multiply(x).compareTo(SEVEN) < 0
							&& last.multiply(last).compareTo(SEVEN) > 0) {
						p = x;
						break;
					}
				}
			}
			else {
				BigInteger diff = x.subtract(last);
				if (diff.compareTo(ONE) == 0) {
					if (last.multiply(last).compareTo(SEVEN) < 0
							&& x.multiply(x).compareTo(SEVEN) > 0) {
						p = last;
						break;
					}
				}
			}

		}
		while (true);
		BigInteger m = new BigInteger(1, modulus);
		BigInteger q = p.add(p);
		BigInteger r = q.add(BigInteger.ONE);
		BigInteger sqrtm = r.add(SEVEN);
		// Continuing bitLength 3: p = 2, so the dividend is 4 + 1 + 8 = 13, divided by the modulus
		// with truncation.
		BigInteger s = sqrtm.divide(m);
		byte bs[] = s.toByteArray();
		return toFixedLength(bs, 64);
	}

	/**
	 * The 480-byte result starts with five 4-byte slots for the polynomial terms, where unused
	 * slots stay zero. After them come the word count and A, then fixed-size fields for B, the
	 * order, mu, the square-root value, Gx and Gy, and finally the trailing count.
	 */
	protected static byte[] buildKeyBlob(ECDomain domain) {
		byte[] local;

		int pos = 0;
		local = new byte[0x1e0];
		int pp[] = domain.getPolynomialTerms();
		byte curveA[] = Asn1Util.intToBytes(domain.getCurveA());
		byte curveB[] = domain.getCurveB();
		byte n[] = domain.getOrderEncoding();
		byte m[] = domain.getOrderEncoding();
		int words = getWords(pp[0]);
		// mu = floor(2^(64*words) / order), padded to 128 bytes; with 9 words this is 2^576
		// divided by the order.
		BigInteger n2 = BigInteger.ONE.shiftLeft(words * 64);
		byte nn[] = n2.divide(new BigInteger(1, m)).toByteArray();
		byte mu[] = toFixedLength(nn, 128);
		byte sqrtMod[] = computeSqrtModulus(domain.getOrderEncoding(), pp[0]);
		byte gx[] = domain.getBasePointX();
		byte gy[] = domain.getBasePointY();
		byte wordsCount[] = Asn1Util.intToBytes(getWords(pp[0]));
		// The trailing count field is 6 for fields of up to 257 bits and 5 above that.
		byte pCount[] = Asn1Util.intToBytes((pp[0] <= 257) ? 6 : 5);
		for (int i = 0; i < 5; ++i) {
			if (i < pp.length) {
				byte next[] = Asn1Util.intToBytes(pp[i]);
				// Each value is byte-reversed in place before it is copied, so the blob holds it
				// in the opposite byte order from the one the helpers return.
				Asn1Util.reverseRange(next, 0, next.length);
				System.arraycopy(next, 0, local, pos, next.length);
			}
			pos += 4;
		}
		Asn1Util.reverseRange(wordsCount, 0, wordsCount.length);
		Asn1Util.reverseRange(curveA, 0, curveA.length);
		Asn1Util.reverseRange(curveB, 0, curveB.length);
		Asn1Util.reverseRange(n, 0, n.length);
		Asn1Util.reverseRange(mu, 0, mu.length);
		Asn1Util.reverseRange(sqrtMod, 0, sqrtMod.length);
		Asn1Util.reverseRange(gx, 0, gx.length);
		Asn1Util.reverseRange(gy, 0, gy.length);
		Asn1Util.reverseRange(pCount, 0, pCount.length);
		System.arraycopy(wordsCount, 0, local, pos, wordsCount.length);
		pos += wordsCount.length;
		System.arraycopy(curveA, 0, local, pos, curveA.length);
		pos += curveA.length;
		System.arraycopy(curveB, 0, local, pos, curveB.length);
		// B, the order, the sqrt value and the base point coordinates each take a fixed 64-byte field
		// whatever their length.
		pos += 64;
		System.arraycopy(n, 0, local, pos, n.length);
		pos += 64;
		System.arraycopy(mu, 0, local, pos, mu.length);
		pos += mu.length;
		System.arraycopy(sqrtMod, 0, local, pos, sqrtMod.length);
		pos += 64;
		System.arraycopy(gx, 0, local, pos, gx.length);
		pos += 64;
		System.arraycopy(gy, 0, local, pos, gy.length);
		pos += 64;
		System.arraycopy(pCount, 0, local, pos, wordsCount.length);

		return local;
	}

	@Override
	public boolean tagMatch(ASN1Tag tag) {
		// Only the BOOLEAN tag matches, and the untagged decode delegates using that same tag.
		return tag.equals(ASN1Boolean.TAG);
	}

	@Override
	public ASN1Value decode(InputStream in)
			throws IOException, InvalidBERException {
		return decode(ASN1Boolean.TAG, in);
	}

	@Override
	public ASN1Value decode(ASN1Tag asn1tag, InputStream in)
			throws IOException,
				InvalidBERException {
		try {
			ASN1Header asn1Header = new ASN1Header(in);
			// expectTag checks the tag and length against the ASN1Boolean rules before the single
			// content byte is read.
			asn1Header.expectTag(asn1tag, ASN1Boolean.LENGTH_CODEC);
			int i = in.read();
			if (i == -1) {
				throw new InvalidBERException("End-of-file reached while decoding ASN1Boolean");

			}

			// BER treats any nonzero content byte as true, so only 0 decodes to false.
			if (i == 0) {
				return new ASN1Boolean(false);
			}
			else {
				return new ASN1Boolean(true);
			}
		}
		catch (InvalidBERException e) {
			// Header errors are rethrown with the type name added, passing the original exception
			// along.
			throw new InvalidBERException(e, "ASN1Boolean");
		}

	}
}
