/*
 * Makes pseudo-random bytes by repeatedly encrypting a 64-bit counter with a GOST 28147 engine.
 * The seed supplies the key and the counter's start value. The current time, encrypted once,
 * becomes keyCounter, which is XORed into the counter around each encryption. reseed hashes new
 * input together with the current key and state to replace the key, counter and mask. Each output
 * bit costs two encryptions, and a return of the counter to its start value raises an exception.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;
import java.util.Date;

public final class PrngGenerator {

	private int[][] key;

	/**
	 * counter moves on every step; stateCounter keeps the start value for the cycle check, and
	 * keyCounter is the XOR mask.
	 */
	private IntPair counter;

	private IntPair stateCounter;
	private IntPair keyCounter;

	private Gost28147Engine generator;

	private KeyedDigest256 hashEngine;

	private static final byte[] ZKEY = new byte[32];

	/**
	 * экземпляр ГПСЧ
	 * 
	 * @param seed
	 *            строка инициализации: первые 32 байта - ключ, следующие 8 -
	 *            начальное значение счетчика
	 */
	public PrngGenerator(byte[] seed) {
		stateCounter = new IntPair();
		keyCounter = new IntPair();
		generator = new Gost28147Engine();
		seed(seed);
	}

	private void seed(byte[] seed) {
		byte[] _key, _ivec, _timer;
		_key = new byte[32];
		_ivec = new byte[8];
		_timer = new byte[8];
		byte[][] sb = SBox.sboxSetB.copyTable();

		// seed needs at least 40 bytes: 0..31 become the key and 32..39 the counter start.
		System.arraycopy(seed, 0, _key, 0, 32);
		System.arraycopy(seed, 32, _ivec, 0, 8);

		long z = new Date().getTime();

		for (int i = 7; i >= 0; i--) {
			_timer[i] = (byte) z;
			z = z >>> 8;
		}

		SBox table = SBox.intern(sb);
		this.key = table.expand();
		this.hashEngine = new KeyedDigest256(table);
		hashEngine.setSync(ZKEY);
		generator.loadKey(_key);
		counter = new IntPair();
		// Packed little-endian, so _ivec[0] is the lowest byte of the low word.
		stateCounter.setLow(((_ivec[3] & 0xff) << 24) | ((_ivec[2] & 0xff) << 16) | ((_ivec[1] & 0xff) << 8)
				| (_ivec[0] & 0xff));
		stateCounter.setHigh(((_ivec[7] & 0xff) << 24) | ((_ivec[6] & 0xff) << 16) | ((_ivec[5] & 0xff) << 8)
				| (_ivec[4] & 0xff));
		counter.setLow(stateCounter.getLow());
		counter.setHigh(stateCounter.getHigh());
		keyCounter.setLow(((_timer[3] & 0xff) << 24) | ((_timer[2] & 0xff) << 16) | ((_timer[1] & 0xff) << 8)
				| (_timer[0] & 0xff));
		keyCounter.setHigh(((_timer[7] & 0xff) << 24) | ((_timer[6] & 0xff) << 16) | ((_timer[5] & 0xff) << 8)
				| (_timer[4] & 0xff));
		// keyCounter is encrypted in place before it is ever used as the mask.
		generator.encryptDualBlockFlagged(this.key, keyCounter, keyCounter, false);
		Utils.clean(_key);
		Utils.clean(_ivec);
		Utils.clean(_timer);
	}

	/**
	 * Функция перезагрузки генератора кодовой строкой
	 * 
	 * @param seed
	 *            строка для добавления энтропии в генератор
	 * @throws IllegalStateException
	 *             в случае если к началу вызова функции прайнг был
	 *             деалоцирован
	 */
	public final synchronized void reseed(byte[] seed) {
		if (generator == null)
			throw new IllegalStateException("prng was deallocated");
		byte[] _key, _newKey, _ivec, _timer, _data;
		_data = new byte[40];
		_key = generator.exportKey();
		_ivec = new byte[8];
		counter.writeTo(_ivec);
		_timer = new byte[8];
		keyCounter.writeTo(_timer);

		// Two hash passes fill _data. The first digest gives the 32-byte key. The second, which is
		// also fed that first digest, supplies the 8 bytes at 32..39 for the counter.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				hashEngine.update(_data, 0, 32);
			}
			hashEngine.update(seed, 0, seed.length);
			hashEngine.update(_key, 0, 32);
			hashEngine.update(_ivec, 0, 8);
			hashEngine.update(_timer, 0, 8);
			if (i == 0)
				System.arraycopy(hashEngine.digest(), 0, _data, 0, 32);
			else
				System.arraycopy(hashEngine.digest(), 0, _data, 32, 8);
		}
		_newKey = new byte[32];
		System.arraycopy(_data, 0, _newKey, 0, 32);

		generator.loadKey(_newKey);
		stateCounter.setLow(Utils.byte2int(_data, 32));
		stateCounter.setHigh(Utils.byte2int(_data, 36));

		counter.setLow(stateCounter.getLow());
		counter.setHigh(stateCounter.getHigh());
		long z = new Date().getTime();
		// Unlike in seed, the time's high word goes to the low half here.
		keyCounter.setLow((int) (z >>> 32));
		keyCounter.setHigh((int) (z));
		generator.encryptDualBlockFlagged(key, keyCounter, keyCounter, false);
		Utils.clean(_newKey);
		Utils.clean(_data);
		Utils.clean(_key);
		Utils.clean(_ivec);
	}

	public final void nextBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = nextByte();
	}

	final void nextWords(int[] words) {
		this.fillWords(words, 0, words.length);
	}

	/**
	 * The first byte drawn becomes the most significant byte of the word. Only nextByte holds the
	 * lock, so concurrent callers may interleave bytes within a word.
	 */
	final void fillWords(int[] words, int offset, int length) {
		for (int i = offset, l = offset + length; i < l; i++) {
			int w = 0;
			for (int j = 0; j < 4; j++) {
				w = w << 8;
				w |= (nextByte() & 0xff);
			}
			words[i] = w;
		}
	}

	private synchronized byte nextByte() {
		if (generator == null)
			throw new IllegalStateException("prng was deallocated");
		byte b = 0;
		// Bits are filled from the least significant end; each one takes 16 words of state work:
		// mask, encrypt, take the low bit, mask again, and encrypt again to advance.
		for (int i = 0; i < 8; i++) {
			counter.setLow(counter.getLow() ^ keyCounter.getLow());
			counter.setHigh(counter.getHigh() ^ keyCounter.getHigh());
			generator.encryptDualBlockFlagged(key, counter, counter, false);
			b |= (byte) ((counter.getLow() & 1) << i);
			counter.setLow(counter.getLow() ^ keyCounter.getLow());
			counter.setHigh(counter.getHigh() ^ keyCounter.getHigh());
			generator.encryptDualBlockFlagged(key, counter, counter, false);
			// Reaching the start value again means the counter sequence has closed a cycle.
			if ((counter.getLow() == stateCounter.getLow()) && (counter.getHigh() == stateCounter.getHigh()))
				throw new RuntimeException("prng have gotten into a loop");
		}
		return b;
	}

}
