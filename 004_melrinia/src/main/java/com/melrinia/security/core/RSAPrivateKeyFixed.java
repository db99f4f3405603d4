/*
 * Holds an RSA private key as arrays of 32-bit words: the modulus goes to the parent, and the
 * private exponent, primes and CRT values are converted from bytes, computed from p and q, or
 * taken as given. The public getters turn the words back into byte arrays. The package-private
 * getInternal methods hand out the stored arrays themselves for use inside the package.
 */
package com.melrinia.security.core;

public final class RSAPrivateKeyFixed extends RSAKeyFixed {
	private final int[] privateExponent;
	private final int[] p;
	private final int[] q;
	private final int[] dP;
	private final int[] dQ;
	private final int[] qInv;
	
	public RSAPrivateKeyFixed(final byte[] modulus,
				  final int modulusLen,
				  final byte[] privateExponent,
				  final byte[] p,
				  final byte[] q,
				  final byte[] dP,
				  final byte[] dQ,
				  final byte[] qInv) {
		// The modulus word count is its byte length divided by 4, so a 256-byte modulus gives 64
		// words; getSize() is read only after this call, so the parent is set up before the other
		// values are sized.
		super(Utils.fromByteArray(modulus, modulus.length / 4), modulusLen, true);
		// p, q and the CRT values get half the full word count, so a getSize() of 64 gives a
		// halfSize of 32.
		final int halfSize = getSize() >>> 1;
		this.privateExponent = Utils.fromByteArray(privateExponent, getSize());
		this.p = Utils.fromByteArray(p, halfSize);
		this.q = Utils.fromByteArray(q, halfSize);
		this.dP = Utils.fromByteArray(dP, halfSize);
		this.dQ = Utils.fromByteArray(dQ, halfSize);
		this.qInv = Utils.fromByteArray(qInv, halfSize);
	}
	
	public RSAPrivateKeyFixed(final byte[] modulus, 
				  final int modulusLen,
				  final byte[] privateExponent,
				  final byte[] p,
				  final byte[] q) {
		super(Utils.fromByteArray(modulus, modulus.length / 4), modulusLen, true);
		final int halfSize = getSize() >>> 1;
		this.privateExponent = Utils.fromByteArray(privateExponent, getSize());
		this.p = Utils.fromByteArray(p, halfSize);
		this.q = Utils.fromByteArray(q, halfSize);
		// dP, dQ and qInv are not passed in to this constructor, so they are derived below from
		// the exponent and the primes.
		this.dP = new int[halfSize];
		this.dQ = new int[halfSize];
		this.qInv = new int[halfSize];
		final int[] l1 = new int[getSize()];
		final int[] op1 = new int[halfSize];
		final int[] op2 = new int[halfSize];
		BigInt b = new BigInt(halfSize);
		// op1 = p − 1 and op2 = q − 1 are the divisors for the CRT exponents.
		b.subtract(this.p, b.getOne(), op1);
		b.subtract(this.q, b.getOne(), op2);
		b.multiply(op1, op2, l1);
		// The fourth argument receives the remainder and the quotient is dropped by passing null,
		// giving dP = d mod (p − 1) and dQ = d mod (q − 1).
		b.divide(this.privateExponent, op1, null, this.dP);
		b.divide(this.privateExponent, op2, null, this.dQ);
		// qInv is the inverse of q modulo p, computed in the field defined by p.
		final GFp gf = new GFp(this.p);
		gf.invert(this.q, this.qInv);
	}
	
	RSAPrivateKeyFixed(final int[] modulus,
					   final int modulusLen,
					   final int[] privateExponent,
					   final int[] p,
					   final int[] q,
					   final int[] dP,
					   final int[] dQ,
					   final int[] qInv) {
		// Takes values already in word form, so no byte conversion or sizing happens here.
		super(modulus, modulusLen, true);
		this.privateExponent = Utils.copy(privateExponent);
		this.p = Utils.copy(p);
		this.q = Utils.copy(q);
		this.dP = Utils.copy(dP);
		this.dQ = Utils.copy(dQ);
		this.qInv = Utils.copy(qInv);
	}

	public final byte[] getPrivateExponent() {
		// Output length is four bytes per word counted by Utils.wordLength, so 32 words give 128
		// bytes.
		return Utils.toByteArray(privateExponent, Utils.wordLength(privateExponent) << 2);
	}
	
	public final byte[] getP() {
		return Utils.toByteArray(p, Utils.wordLength(p) << 2);
	}
	
	public final byte[] getQ() {
		return Utils.toByteArray(q, Utils.wordLength(q) << 2);
	}
	
	public final byte[] getDP() {
		return Utils.toByteArray(dP, Utils.wordLength(p) << 2);
	}
	
	public final byte[] getDQ() {
		return Utils.toByteArray(dQ, Utils.wordLength(p) << 2);
	}
	
	public final byte[] getQInv() {
		return Utils.toByteArray(qInv, Utils.wordLength(qInv) << 2);
	}
	
	/**
	 * Returns the stored array itself, so callers in the package must not modify it.
	 */
	final int[] getInternalPrivateExponent() {
		return privateExponent;
	}
	
	final int[] getInternalP() {
		return p;
	}
	
	final int[] getInternalQ() {
		return q;
	}
	
	final int[] getInternalDP() {
		return dP;
	}
	
	final int[] getInternalDQ() {
		return dQ;
	}
	
	final int[] getInternalQInv() {
		return qInv;
	}
}
