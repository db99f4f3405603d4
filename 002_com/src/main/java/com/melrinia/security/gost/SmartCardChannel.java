/*
 * Binds a javax.smartcardio CardTerminal to the package's CardChannel API. connect must succeed
 * before transmitAPDUCommand or disconnect, since card is set only there. Commands are copied into
 * javax.smartcardio form and response bytes are wrapped back into the package's ResponseAPDU.
 */
package com.melrinia.security.gost;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

class SmartCardChannel extends CardChannel {
	private CardTerminal terminal;
	private Card card;

	public SmartCardChannel(CardTerminal terminal) {
		this.terminal = terminal;
	}

	protected String getName() {
		return terminal.getName();
	}

	protected boolean connect() throws SmartCardException {
		try {
			// With no card present it reports false instead of throwing, and card keeps its
			// previous value.
			if (!terminal.isCardPresent()) {
				return false;
			}
			// "*" lets the terminal pick any available protocol.
			card = terminal.connect("*");
		} catch (CardException ee) {
			throw new SmartCardException(ee);
		}
		return true;
	}

	protected void disconnect() throws SmartCardException {
		try {
			// false asks that the card not be reset on disconnect.
			card.disconnect(false);
		} catch (CardException ex) {
			throw new SmartCardException(ex);
		}
	}

	protected ResponseAPDU transmitAPDUCommand(CommandAPDU command) {
		// Copies CLA, INS, P1, P2, the data slice and Ne field by field into the javax form.
		javax.smartcardio.CommandAPDU transmitCommand = new javax.smartcardio.CommandAPDU(command.getCLA(),
				command.getINS(), command.getP1(), command.getP2(), command.getData(), command.getDataOffset(),
				command.getDataLength(), command.getNe());
		try {
			// Every command goes over the card's basic channel.
			javax.smartcardio.CardChannel channel = card.getBasicChannel();
			javax.smartcardio.ResponseAPDU response = channel.transmit(transmitCommand);
			return new ResponseAPDU(response.getBytes());
		} catch (CardException ex) {
			// CardException is rethrown unchecked, carrying its message only.
			throw new RuntimeException(ex.getMessage());
		}
	}
}
