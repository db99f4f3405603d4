package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.modes.GOFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithSBox;

/**
 * Stand-in for the outside GOST library's random generator (not available here): the gamma of
 * BouncyCastle's GOST 28147 engine under a key and synchro drawn from the system's secure
 * random source.
 */
public class DraftGostPRNG {
	private GOFBBlockCipher gamma;
	private byte[] block = new byte[8];
	private int pos = 8;

	protected DraftGostPRNG(byte[] sBox) {
		SecureRandom seed = new SecureRandom();
		byte[] key = new byte[32];
		byte[] iv = new byte[8];
		seed.nextBytes(key);
		seed.nextBytes(iv);
		gamma = new GOFBBlockCipher(new GOST28147Engine());
		gamma.init(true, new ParametersWithIV(new ParametersWithSBox(new KeyParameter(key), sBox), iv));
	}

	public synchronized byte getRandomByte() {
		if (pos == 8) {
			gamma.processBlock(new byte[8], 0, block, 0);
			pos = 0;
		}
		return block[pos++];
	}
}
