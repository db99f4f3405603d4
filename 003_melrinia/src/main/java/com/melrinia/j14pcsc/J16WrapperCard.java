package com.melrinia.j14pcsc;

/**
 * Adapts a javax.smartcardio card to this package's Card type, so callers see one API whichever
 * backend is in use.
 */
final class J16WrapperCard extends Card {
	private javax.smartcardio.Card card;

	protected J16WrapperCard(javax.smartcardio.Card card) {
		this.card = card;
	}

	public void beginExclusive() throws com.melrinia.j14pcsc.CardException {
		try {
			card.beginExclusive();
		} catch (Exception e) {
			throw new CardException(e);
		}
	}

	public void disconnect(boolean reset) throws com.melrinia.j14pcsc.CardException {
		try {
			card.disconnect(reset);
		} catch (Exception e) {
			throw new CardException(e);
		}
	}

	public void endExclusive() throws com.melrinia.j14pcsc.CardException {
		try {
			card.endExclusive();
		} catch (Exception e) {
			throw new CardException(e);
		}
	}

	public com.melrinia.j14pcsc.ATR getATR() {
		// The ATR bytes are rewrapped in this package's ATR type; this call is not guarded and any
		// exception from it propagates unwrapped.
		return new com.melrinia.j14pcsc.ATR(card.getATR().getBytes());
	}

	public com.melrinia.j14pcsc.CardChannel getBasicChannel() {
		// A new wrapper is created on every call, so wrappers for the same channel are not the
		// same object.
		return new J16WrapperCardChannel(card.getBasicChannel());
	}

	public String getProtocol() {
		return card.getProtocol();
	}

	public com.melrinia.j14pcsc.CardChannel openLogicalChannel() throws com.melrinia.j14pcsc.CardException {
		try {
			return new J16WrapperCardChannel(card.openLogicalChannel());
		} catch (Exception e) {
			throw new CardException(e);
		}
	}

	public byte[] transmitControlCommand(int command, byte[] buffer) throws com.melrinia.j14pcsc.CardException {
		try {
			return card.transmitControlCommand(command, buffer);
		} catch (Exception e) {
			throw new CardException(e);
		}
	}
}
