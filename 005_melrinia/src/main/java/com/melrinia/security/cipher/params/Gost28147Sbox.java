/*
 * Holds a GOST 28147 substitution box as 1024 packed bytes and converts it to and from eight
 * 16-entry 4-bit tables in SboxTable. The packed form has four 256-byte blocks. In block k, byte i
 * holds table 2k+1 at i >>> 4 in its high nibble and table 2k at i & 15 in its low nibble.
 */
package com.melrinia.security.cipher.params;

import com.melrinia.security.gost.GostParameterSpec;

public final class Gost28147Sbox extends SboxParamsBase implements GostParameterSpec {
	private byte[] sbox;

	public Gost28147Sbox(byte[] boxData, int algCode) {
		if (16 != ParamType.GOST28147_SBOX.getCode()) {
			throw new IllegalArgumentException("illegal algorithm code");
		} else if (boxData.length != 1024) {
			throw new IllegalArgumentException("incorrect SBOX size");
		} else {
			// Keeps the given array itself, and toBytes returns that same array.
			this.sbox = boxData;
		}
	}

	public Gost28147Sbox(SboxParamsBase boxParams) {
		this.sbox = new byte[1024];
		// Throws ClassCastException if createData does not return SboxTable.
		SboxTable table = (SboxTable) boxParams.createData();
		int[][] pairs = table.getNibbles();

		// each byte packs two 4-bit substitution tables
		for (int i = 0; i < 256; ++i) {
			// Example: i = 0x3A combines pairs[1][3] as the high nibble with pairs[0][10] as the
			// low one.
			this.sbox[i + 0] = (byte) (pairs[1][i >>> 4] << 4 | pairs[0][i & 15]);
			this.sbox[i + 256] = (byte) (pairs[3][i >>> 4] << 4 | pairs[2][i & 15]);
			this.sbox[i + 512] = (byte) (pairs[5][i >>> 4] << 4 | pairs[4][i & 15]);
			this.sbox[i + 768] = (byte) (pairs[7][i >>> 4] << 4 | pairs[6][i & 15]);
		}

	}

	public final byte[] toBytes() {
		return this.sbox;
	}

	@Override
	protected final Object createData() {
		int[][] pairs = new int[8][16];

		for (int i = 0; i < 16; ++i) {
			// Low nibbles come from the first 16 bytes of each block, where i & 15 runs through 0
			// to 15. High nibbles come from bytes 0, 16, ..., 240, where i >>> 4 does the same.
			pairs[0][i] = this.sbox[i + 0] & 15;
			pairs[2][i] = this.sbox[i + 256] & 15;
			pairs[4][i] = this.sbox[i + 512] & 15;
			pairs[6][i] = this.sbox[i + 768] & 15;
			pairs[1][i] = (this.sbox[0 + (i << 4)] & 240) >>> 4;
			pairs[3][i] = (this.sbox[256 + (i << 4)] & 240) >>> 4;
			pairs[5][i] = (this.sbox[512 + (i << 4)] & 240) >>> 4;
			pairs[7][i] = (this.sbox[768 + (i << 4)] & 240) >>> 4;
		}

		return new SboxTable(pairs);
	}
}
