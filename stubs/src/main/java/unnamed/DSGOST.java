package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.GOST3410Parameters;
import org.bouncycastle.crypto.params.GOST3410PrivateKeyParameters;
import org.bouncycastle.crypto.params.GOST3410PublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.GOST3410Signer;

/**
 * Stand-in for the outside GOST library's GOST R 34.10-94 signature (not available here),
 * handing the work on to BouncyCastle's GOST 3410 signer. A signature is the text "r s", both
 * in hex; the digest is read as a big-endian number and the random k comes from the
 * library's generator.
 */
public class DSGOST {
	private GOST3410Parameters params;
	private BigInteger y;
	private BigInteger x;
	private DraftGostPRNG prng;

	protected DSGOST(BigInteger p, BigInteger q, BigInteger a, BigInteger y, BigInteger x, DraftGostPRNG prng) {
		this.params = new GOST3410Parameters(p, q, a);
		this.y = y;
		this.x = x;
		this.prng = prng;
	}

	public String Sign(byte[] digest) {
		if (x == null) {
			throw new IllegalStateException("no private key");
		}
		GOST3410Signer signer = new GOST3410Signer();
		signer.init(true, new ParametersWithRandom(new GOST3410PrivateKeyParameters(x, params), new SecureRandom() {
			public void nextBytes(byte[] bytes) {
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = prng.getRandomByte();
				}
			}
		}));
		BigInteger[] rs = signer.generateSignature(reverse(digest));
		return rs[0].toString(16) + " " + rs[1].toString(16);
	}

	/**
	 * The digest is taken as a big-endian number; BouncyCastle reads it low byte first.
	 */
	private static byte[] reverse(byte[] digest) {
		byte[] r = new byte[digest.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = digest[digest.length - 1 - i];
		}
		return r;
	}

	public boolean Verify(byte[] digest, String signature) {
		if (y == null) {
			throw new IllegalStateException("no public key");
		}
		int delim = signature.indexOf(' ');
		BigInteger r = new BigInteger(signature.substring(0, delim), 16);
		BigInteger s = new BigInteger(signature.substring(delim + 1).trim(), 16);
		GOST3410Signer signer = new GOST3410Signer();
		signer.init(false, new GOST3410PublicKeyParameters(y, params));
		return signer.verifySignature(reverse(digest), r, s);
	}
}
