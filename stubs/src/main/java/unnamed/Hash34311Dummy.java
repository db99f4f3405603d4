package unnamed;

/**
 * Stand-in for the outside GOST library's one-call hash (not available here): the hash of data
 * (byte values held in chars) as four longs, the first holding the first eight bytes of the
 * hash, low byte first. BouncyCastle's digest starts from the zero vector, so only a zero start
 * vector is taken.
 */
public class Hash34311Dummy extends Hash34311 {

	protected Hash34311Dummy(byte[] sBox) {
		super(sBox);
	}

	public long[] hashValue(char[] data, char[] startVector, int bitLength) {
		for (int i = 0; i < startVector.length; i++) {
			if (startVector[i] != 0) {
				throw new IllegalArgumentException("Only the zero start vector is supported");
			}
		}
		if (bitLength % 8 != 0) {
			throw new IllegalArgumentException("Bit length must be whole bytes: " + bitLength);
		}
		digest.reset();
		for (int i = 0; i < bitLength >> 3; i++) {
			digest.update((byte) data[i]);
		}
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		long[] result = new long[4];
		for (int i = 0; i < 4; i++) {
			result[i] = Gost28147.toLong(out, i << 3);
		}
		return result;
	}
}
