/*
 * Holds plain DSTU 4145 curve parameters: reduction polynomial terms with the degree m first, a
 * format byte, b, the order and base point X and Y. The constructor requires each byte array to be
 * exactly (m + 7) / 8 bytes long, e.g. 21 for m = 163, and copies every input. The getters return
 * clones, so stored arrays are not shared with callers.
 */
package com.melrinia.security.cipher.params;

final class DstuParamsData {
	private int[] polynomialTerms;
	private byte formatId;
	private byte[] curveB;
	private byte[] order;
	private byte[] baseX;
	private byte[] baseY;
	private int byteLength;

	DstuParamsData(int[] polynomialTerms, byte formatId, byte[] curveB, byte[] n, byte[] Px, byte[] Py) {
		// An empty terms array fails here with ArrayIndexOutOfBoundsException.
		this.byteLength = (polynomialTerms[0] + 7) / 8;
		// Lengths are checked in the order b, n, Px, Py, and the first mismatch decides the
		// message.
		if (curveB.length != this.byteLength) {
			throw new IllegalArgumentException("b is not justified to GF order");
		} else if (n.length != this.byteLength) {
			throw new IllegalArgumentException("n is not justified to GF order");
		} else if (Px.length != this.byteLength) {
			throw new IllegalArgumentException("Px is not justified to GF order");
		} else if (Py.length != this.byteLength) {
			throw new IllegalArgumentException("Py is not justified to GF order");
		} else {
			this.polynomialTerms = new int[polynomialTerms.length];
			this.curveB = new byte[this.byteLength];
			this.order = new byte[this.byteLength];
			this.baseX = new byte[this.byteLength];
			this.baseY = new byte[this.byteLength];
			this.formatId = formatId;
			System.arraycopy(polynomialTerms, 0, this.polynomialTerms, 0, polynomialTerms.length);
			System.arraycopy(curveB, 0, this.curveB, 0, curveB.length);
			System.arraycopy(n, 0, this.order, 0, n.length);
			System.arraycopy(Px, 0, this.baseX, 0, Px.length);
			System.arraycopy(Py, 0, this.baseY, 0, Py.length);
		}
	}

	final byte getFormatId() {
		return this.formatId;
	}

	final byte[] getCurveB() {
		return this.curveB.clone();
	}

	final int[] getPolynomialTerms() {
		return this.polynomialTerms.clone();
	}

	final byte[] getOrder() {
		return this.order.clone();
	}

	final byte[] getBaseX() {
		return this.baseX.clone();
	}

	final byte[] getBaseY() {
		return this.baseY.clone();
	}
}
