/*
 * Creates and checks signatures of a 32-byte hash over a binary-field curve domain. initSign or
 * initVerify must come first: each sets one key and nulls the other, and rebuilds the scratch
 * buffers and PointMultiplier only when the domain changes. sign draws nonces from the
 * PrngGenerator until both signature halves are nonzero. verify recomputes the x-derived value
 * from the two halves and the public point and compares it with the stored half. The scratch
 * arrays are fields shared by every call.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.GF2m;
import com.melrinia.security.core.Utils;

 public final class DsaSigner {

	private PrivateKey privateKey = null;
	private FieldPoint publicPoint = null;
	private ECDomain domain = null;
	private PointMultiplier pointOps;
	private PrngGenerator random;
	private byte[]  xBytes, kBytes;
	private long[] hashWords = null;
	private long[] pointX;
	private int[] kWords, eWords, nonceWords;
	private long[] pointWords;
	private FieldPoint tmpPoint;
	private int[] tmpWords;

	/**
	 * Field values get the multiplier's word count in longs, integers mod n twice that in ints,
	 * and the product buffer four times, room for a full d·r product; those arrays are reallocated
	 * only when the count changes.
	 */
	private void initBuffers() {
		this.pointOps = new PointMultiplier(this.domain);
		int bytesOrder = this.domain.getEncodingLength() / 2;
		this.xBytes = new byte[bytesOrder];
		this.kBytes = new byte[bytesOrder];
		int ords = this.pointOps.getWordCount();
		if ((hashWords==null) ||(hashWords.length != ords)) {
			this.hashWords = new long[ords]; 
			this.pointX = new long[ords];
			this.pointWords = new long[ords];
			this.eWords = new int[2 * ords];
			this.kWords = new int[2 * ords];
			this.nonceWords = new int[2 * ords];
			this.tmpWords = new int[4 * ords];
			this.tmpPoint = new FieldPoint(new long[ords], new long[ords]);
		}
	}

	/**
	 * Initialize this instance for making of EC signatures
	 * 
	 * @param privateKey key
	 * @param rnd   source of the random nonces. 
	 */
	public final void initSign(PrivateKey privateKey, PrngGenerator rnd) {
		// On the first call domain is null, so equals fails and the buffers get built.
		if (!privateKey.getDomain().equals(domain)) {
			domain = privateKey.getDomain();
			initBuffers();
		}
		this.random = rnd;
		this.privateKey = privateKey;
		this.publicPoint = null;
	}

	public final byte[] sign(byte[] md) {
		if (privateKey == null) {
			if (publicPoint == null) {
				throw new IllegalStateException("instance was not initialized");
			} else {
				throw new IllegalStateException(
						"instance is initialized for verification of digital signature");
			}
		}
		if (md.length != 32)
			throw new IllegalArgumentException("wrong hash length");

		FieldPoint p = domain.getBasePoint();
		int[] n = domain.getOrderWords();

		GF2m gf = pointOps.getArith();

		BigInt bi = gf.getBigInt();

		// The hash is cut to m bits, converted with encodeTo for an optimal normal basis domain,
		// and replaced by one if it is zero.
		LongArrayBits.copyFromBytes(md, hashWords);

		LongArrayBits.truncateToBits(hashWords, gf.getF()[0]);

		if (domain.isOptimalNormalBasis()) {
			this.domain.encodeTo(gf, hashWords);
		}
		if (LongArrayBits.equalMagnitudes(hashWords, gf.getZero())) {
			LongArrayBits.copyRightAligned( gf.getOne(), hashWords);
		}
		while (true) {
			random.nextWords(this.nonceWords);
			// Keeping the nonce one bit shorter than n makes it less than n, e.g. at most 162 bits
			// for a 163-bit n.
			BigIntCore.maskLowBits(this.nonceWords, BigIntCore.bitLength(n) - 1);//make it 1 bit shorter
			pointOps.multiply(p, this.nonceWords, this.tmpPoint);
			// r is x(nonce·P) times the hash in the field, decoded for optimal normal basis
			// domains and turned into an integer against n; a zero r restarts with a new nonce.
			gf.multiply(tmpPoint.getXs(), this.hashWords, this.pointX);
			if (domain.isOptimalNormalBasis()) {
				this.domain.decodeFrom(gf, this.pointX);
			}
			GF2m.toInteger(this.pointX, n);
			if (!LongArrayBits.equalMagnitudes(this.pointX, gf.getZero())) {
				LongArrayBits.copyToInts(this.pointX, this.eWords);
				bi.multiply(privateKey.getPrivateScalar(), this.eWords, this.tmpWords);
				bi.divide(this.tmpWords, n, null, this.kWords); 
				
				// The nonce and d·r mod n are both below n, so their sum is below 2n and one
				// subtraction, taken on a carry out or when the sum reaches n, brings s into
				// range.
				if (bi.add(this.nonceWords, this.kWords, this.kWords)>0||	    
	    BigIntCore.compare( this.kWords, n)>=0) 
		bi.subtract(this.kWords, n, this.kWords);
				// The nonce and product are wiped as soon as s is formed, before the zero test can
				// loop back.
				Utils.clean(this.tmpWords);
				Utils.clean(this.nonceWords);
				if (!BigIntCore.wordsEqual(this.kWords, bi.getZero())) {
					break;
				}
			}
		}

		// s fills the first half and r the second, each getEncodingLength()/2 bytes; a length of
		// 64 puts s at 0..31 and r at 32..63.
		byte[] s = new byte[this.domain.getEncodingLength()];
		LongArrayBits.copyToBytes(this.pointX, this.xBytes);
		Utils.toByteArray(this.kWords, this.kBytes);

		int k = s.length >>> 1;
		System.arraycopy(kBytes, 0, s, 0, k);
		System.arraycopy(xBytes, 0, s, k, k);

		return s;
	}

	public final void initVerify(PublicKey2 publicKey) {
		if (!publicKey.getDomain().equals(domain)) {
			domain = publicKey.getDomain();
			initBuffers();
		}
		this.publicPoint = publicKey.getPoint();
		this.privateKey = null;
	}

	public final boolean verify(byte[] md, byte[] es) {
		if (publicPoint == null) {
			if (privateKey == null)
				throw new IllegalStateException("instance was not initialized");
			else
				throw new IllegalStateException(
						"instance is initialized for generation of digital signature");
		}
		if (md.length != 32)
			throw new IllegalArgumentException("wrong hash length");
		FieldPoint p = domain.getBasePoint();

		int[] n = domain.getOrderWords();
		GF2m gf = pointOps.getArith();
		BigInt bi = gf.getBigInt();

		int k = es.length;
		// A longer even-length input is accepted only with zeros before the last
		// getEncodingLength()/2 bytes of each half: 80 bytes with encoding length 64 need bytes
		// 0..7 and 40..47 zero.
		if ((k & 0x1) == 1 || k < domain.getEncodingLength()) {
			return false;
		}
		k >>>= 1;

		for (int i = 0; i < k - domain.getEncodingLength() / 2; i++) {
			if (es[i] != 0)
				return false;
		}
		for (int i = k; i < 2 * k - domain.getEncodingLength() / 2; i++) {
			if (es[i] != 0)
				return false;
		}
		System.arraycopy(es, k - domain.getEncodingLength() / 2, kBytes, 0,
				domain.getEncodingLength() / 2);
		System.arraycopy(es, 2 * k - domain.getEncodingLength() / 2, xBytes, 0,
				domain.getEncodingLength() / 2);
		Utils.fromByteArray(kBytes, this.kWords);
		Utils.fromByteArray(xBytes, this.eWords);
		// Both halves must lie in 1..n-1.
		if (BigIntCore.compare(this.eWords, n) >= 0
				|| BigIntCore.compare(this.kWords, n) >= 0) {
			return false;
		}
		if (BigIntCore.wordsEqual(this.eWords, bi.getZero())
				|| BigIntCore.wordsEqual(this.kWords, bi.getZero())) {
			return false;
		}

		LongArrayBits.copyFromBytes(md, hashWords);
		LongArrayBits.truncateToBits(hashWords, gf.getF()[0]);

		if (domain.isOptimalNormalBasis()) {
			this.domain.encodeTo(gf, hashWords);
		}
		if (LongArrayBits.equalMagnitudes(hashWords, gf.getZero())) {
			LongArrayBits.copyRightAligned( gf.getOne(), hashWords);
		}

		// multiplyDual combines s with the base point and r with the public point; the
		// x-coordinate then goes through the same hash product, decoding and reduction as in sign.
		pointOps.multiplyDual(p, kWords, publicPoint, eWords, tmpPoint);
		gf.multiply(tmpPoint.getXs(), hashWords, pointWords);

		if (domain.isOptimalNormalBasis()) {
			this.domain.decodeFrom(gf, pointWords);
		}
		GF2m.toInteger(pointWords, n);
		// r is moved from int words into long words so it can be compared with the recomputed
		// value.
		LongArrayBits.copyFromInts(eWords, pointX);
		if (LongArrayBits.equalMagnitudes(pointWords, pointX)) {
			return true;
		}

		return false;
	}

}
