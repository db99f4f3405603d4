package bitis;

import java.math.BigInteger;

import unnamed.DSGOST;

/**
 * Stand-in for the outside GOST library's wrapper (not available here) that builds the DSGOST
 * signature from p, q, a, the public key y (or null), the private key x (or null) and the
 * random generator.
 */
public class WDSGOST extends DSGOST {
	public WDSGOST(BigInteger p, BigInteger q, BigInteger a, BigInteger y, BigInteger x, WDraftGostPRNG prng) {
		super(p, q, a, y, x, prng);
	}
}
