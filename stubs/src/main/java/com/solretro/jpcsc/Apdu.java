package com.solretro.jpcsc;

/**
 * Stand-in for the PC/SC library's command APDU (outside code, not available here).
 */
public class Apdu {
	int cla, ins, p1, p2, ne;
	byte[] data;

	public Apdu(int cla, int ins, int p1, int p2, int dataLength, byte[] data, int dataOffset, int ne) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.data = new byte[dataLength];
		if (dataLength > 0) {
			System.arraycopy(data, dataOffset, this.data, 0, dataLength);
		}
		this.ne = ne;
	}
}
