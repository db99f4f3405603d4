/*
 * Holds an APDU command as separate fields rather than encoded bytes: header bytes masked to
 * 0..255, a private copy of the data, and Ne. getData hands out a copy, so callers cannot change
 * the stored data, and the data always starts at offset zero.
 */
package com.melrinia.security.gost;

/**
 * Команда APDU (ISO 7816-4): заголовок CLA INS P1 P2, данные и ожидаемая длина ответа Ne
 * (0 - ответ без данных). Используется каналами {@link CardChannel}.
 */
public class CommandAPDU {
	private int cla;
	private int ins;
	private int p1;
	private int p2;
	private byte[] data;
	private int ne;

	public CommandAPDU(int cla, int ins, int p1, int p2) {
		this(cla, ins, p1, p2, null, 0);
	}

	public CommandAPDU(int cla, int ins, int p1, int p2, int ne) {
		this(cla, ins, p1, p2, null, ne);
	}

	public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data) {
		this(cla, ins, p1, p2, data, 0);
	}

	public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
		// Masking keeps a byte passed as a negative int in range: (byte) 0xA4, which is -92,
		// becomes 164.
		this.cla = cla & 0xff;
		this.ins = ins & 0xff;
		this.p1 = p1 & 0xff;
		this.p2 = p2 & 0xff;
		this.data = data == null ? new byte[0] : data.clone();
		this.ne = ne;
	}

	public int getCLA() {
		return cla;
	}

	public int getINS() {
		return ins;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	public byte[] getData() {
		return data.clone();
	}

	public int getDataOffset() {
		return 0;
	}

	public int getDataLength() {
		return data.length;
	}

	public int getNe() {
		return ne;
	}
}
