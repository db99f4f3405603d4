package unnamed;

import org.bouncycastle.crypto.digests.GOST3411Digest;

/**
 * Stand-in for the outside GOST library's GOST R 34.11-94 hash (not available here), handing
 * the work on to BouncyCastle's GOST 3411 digest with the given S-boxes.
 */
public class Hash34311 {
	protected GOST3411Digest digest;

	protected Hash34311(byte[] sBox) {
		digest = new GOST3411Digest(sBox);
	}

	public void HashClear() {
		digest.reset();
	}
}
