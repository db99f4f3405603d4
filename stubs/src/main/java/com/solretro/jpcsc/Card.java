package com.solretro.jpcsc;

/**
 * Stand-in for the PC/SC library's card connection (outside code, not available here). There is
 * no PC/SC device here, so no card is ever connected (see {@link Context#Connect}).
 */
public class Card {
	Card() {
	}

	public byte[] Transmit(Apdu apdu) {
		throw new PCSCException("No card connected");
	}

	public void Disconnect() {
	}
}
