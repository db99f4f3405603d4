/*
 * Holds eight 16-entry tables and keeps only the low 4 bits of each value; the constructor reads 8
 * rows of 16 from its input.
 */
package com.melrinia.security.cipher.params;

final class SboxTable {
	private int[][] nibbles;

	SboxTable(int[][] nibbles) {
		this.nibbles = new int[8][16];

		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 16; ++j) {
				this.nibbles[i][j] = nibbles[i][j] & 15;
			}
		}

	}

	final int[][] getNibbles() {
		return this.nibbles.clone();
	}
}
