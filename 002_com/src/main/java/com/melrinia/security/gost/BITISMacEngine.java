/*
 * Computes a GOST 28147 MAC through the BITIS engine: init turns a 32-byte key into a key
 * schedule, update buffers input, and doFinal zero-pads the buffer to whole 8-byte blocks, MACs it
 * in one call and returns 4 bytes. update and doFinal throw until init has run. After doFinal the
 * buffer is cleared but the key schedule stays set.
 */
package com.melrinia.security.gost;

import bitis.WGost28147;

import com.melrinia.security.core.GOST28147CipherParams;

import java.io.ByteArrayOutputStream;

import unnamed.Gost28147;

class BITISMacEngine extends Mac {

	private ByteArrayOutputStream buffer;

	private WGost28147 engine;

	private boolean initialized;

	public BITISMacEngine(GOST28147CipherParams cipherParams) {
		this.initialized = false;
		this.engine = new WGost28147(BITISUtils.getParam(cipherParams));
		this.buffer = new ByteArrayOutputStream();
	}

	public void init(byte[] key) {
		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: "
					+ key.length);
		}

		// The key is read as eight 32-bit words, with word i starting at byte 4*i.
		int[] k = new int[8];
		for (int i = 0; i < 8; i++) {
			k[i] = Utils.byte2int(key, i << 2);
		}
		((Gost28147) engine).CreateKeySchedule(k);
		initialized = true;
	}

	public void update(byte[] b, int offset, int len) {
		if (!initialized) {
			throw new IllegalStateException("not initialized");
		}
		buffer.write(b, offset, len);
	}

	public byte[] doFinal() {
		if (!initialized) {
			throw new IllegalStateException("not initialized");
		}

		// Pads to the next multiple of 8: 13 buffered bytes leave delta 5, so 3 zeros are added,
		// giving 16.
		int delta = buffer.size() % 8;
		if (delta != 0) {
			for (int i = delta; i < 8; i++) {
				buffer.write(0);
			}
		}

		byte[] data = buffer.toByteArray();
		buffer.reset();
		char[] cdata = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			cdata[i] = (char) (data[i] & 0xFF);
		}

		long digest = ((Gost28147) engine).gost_mac(cdata, cdata.length);
		byte[] result = new byte[8];
		BITISUtils.long2byte(digest, result, 0);
		// Only the first 4 of the 8 little-endian result bytes are returned.
		return new byte[] { result[0], result[1], result[2], result[3] };
	}

}
