package unnamed;

import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.macs.GOST28147Mac;
import org.bouncycastle.crypto.modes.GOFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithSBox;

/**
 * Stand-in for the outside GOST library's GOST 28147-89 cipher (not available here), handing the
 * work on to BouncyCastle's GOST 28147 engine, gamma (OFB) mode and MAC. Blocks are longs whose
 * low byte is the first byte of the block; the key is eight ints, the first taken from the
 * first four key bytes, low byte first.
 */
public class Gost28147 {
	public static final int _encrypt = 0;
	public static final int _decrypt = 1;

	private byte[] sBox;
	private byte[] key;
	private long synchro;
	private GOFBBlockCipher ofb;

	protected Gost28147(byte[] sBox) {
		this.sBox = sBox.clone();
	}

	public void CreateKeySchedule(int[] k) {
		key = new byte[32];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				key[(i << 2) + j] = (byte) (k[i] >> (j << 3));
			}
		}
		ofb = null;
	}

	/**
	 * Encrypts (_encrypt) or decrypts (_decrypt) one block in simple replacement mode.
	 */
	public long gost_ecb(long block, int mode) {
		GOST28147Engine engine = new GOST28147Engine();
		engine.init(mode == _encrypt, params());
		byte[] out = new byte[8];
		engine.processBlock(toBytes(block), 0, out, 0);
		return toLong(out, 0);
	}

	public void SetSynchro(long synchro) {
		this.synchro = synchro;
	}

	/**
	 * Starts the gamma (OFB) mode from the key and the synchro.
	 */
	public void SetOFB() {
		ofb = new GOFBBlockCipher(new GOST28147Engine());
		ofb.init(true, new ParametersWithIV(params(), toBytes(synchro)));
	}

	/**
	 * The next eight bytes of gamma.
	 */
	public byte[] gost_OFB() {
		if (ofb == null) {
			throw new IllegalStateException("OFB mode not set");
		}
		byte[] gamma = new byte[8];
		ofb.processBlock(new byte[8], 0, gamma, 0);
		return gamma;
	}

	/**
	 * The 32-bit imitation insert (MAC) of the first len bytes of data (byte values held in
	 * chars), in the low four bytes of the result.
	 */
	public long gost_mac(char[] data, int len) {
		GOST28147Mac mac = new GOST28147Mac();
		mac.init(params());
		for (int i = 0; i < len; i++) {
			mac.update((byte) data[i]);
		}
		byte[] out = new byte[8];
		mac.doFinal(out, 0);
		return toLong(out, 0);
	}

	private ParametersWithSBox params() {
		if (key == null) {
			throw new IllegalStateException("no key schedule");
		}
		return new ParametersWithSBox(new KeyParameter(key), sBox);
	}

	static byte[] toBytes(long v) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (v >> (i << 3));
		}
		return b;
	}

	static long toLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v |= (((long) b[off + i]) & 0xFF) << (i << 3);
		}
		return v;
	}
}
