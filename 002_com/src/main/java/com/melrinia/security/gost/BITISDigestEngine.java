/*
 * Hashes data through the BITIS GOST R 34.11 engine. update only buffers bytes, and doFinal hands
 * the whole buffer and the 32-byte sync to the engine in one call. It then clears the engine and
 * the buffer, so the object can hash again with the same sync.
 */
package com.melrinia.security.gost;

import bitis.WHash34311;

import com.melrinia.security.core.GOST28147CipherParams;

import java.io.ByteArrayOutputStream;

import unnamed.Hash34311;
import unnamed.Hash34311Dummy;

class BITISDigestEngine extends Digest {

	private WHash34311 engine;

	private ByteArrayOutputStream buffer;

	private char[] sync;

	public BITISDigestEngine(GOST28147CipherParams cipherParams) {
		engine = new WHash34311(BITISUtils.getParam(cipherParams));
		buffer = new ByteArrayOutputStream();
		sync = new char[32];
	}

	public void init(byte[] sync) {
		// Exactly 32 bytes are accepted, one for each char of the sync array the engine reads.
		if (sync.length != 32) {
			throw new IllegalArgumentException("invalid sync length: "
					+ sync.length);
		}

		// Each byte is stored in a char as an unsigned value from 0 to 255, the form the engine
		// takes, so byte -1 becomes 255.
		for (int i = 0; i < 32; i++) {
			this.sync[i] = (char) (sync[i] & 0xFF);
		}

		reset();
	}

	private void reset() {
		((Hash34311) engine).HashClear();
		buffer.reset();
	}

	public void update(byte[] b, int offset, int len) {
		buffer.write(b, offset, len);
	}

	public byte[] doFinal() {
		byte[] data = buffer.toByteArray();
		char[] cdata = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			cdata[i] = (char) (data[i] & 0xFF);
		}

		// The last argument is the message length in bits, so 10 buffered bytes give 80.
		long[] digest = ((Hash34311Dummy) engine).hashValue(cdata, sync,
				cdata.length << 3);
		byte[] result = new byte[32];
		// The engine returns four longs, and each is written little-endian into its own 8 bytes at
		// offsets 0, 8, 16 and 24 of the 32-byte result.
		for (int i = 0; i < 4; i++) {
			BITISUtils.long2byte(digest[i], result, i << 3);
		}

		reset();
		return result;
	}

}
