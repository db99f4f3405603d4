/*
 * Wraps a copy of the raw response; getData returns everything but the last two bytes, and getSW
 * joins those two into one status value.
 */
package com.melrinia.security.gost;

/**
 * Ответ APDU: данные и два байта состояния SW1 SW2 в конце.
 */
public class ResponseAPDU {
	private byte[] apdu;

	public ResponseAPDU(byte[] apdu) {
		if (apdu.length < 2) {
			throw new IllegalArgumentException("APDU must be at least 2 bytes long");
		}
		this.apdu = apdu.clone();
	}

	public byte[] getData() {
		byte[] data = new byte[apdu.length - 2];
		System.arraycopy(apdu, 0, data, 0, data.length);
		return data;
	}

	public int getSW1() {
		return apdu[apdu.length - 2] & 0xff;
	}

	public int getSW2() {
		return apdu[apdu.length - 1] & 0xff;
	}

	public int getSW() {
		// SW1 0x90 and SW2 0x00 give 0x9000.
		return (getSW1() << 8) | getSW2();
	}
}
