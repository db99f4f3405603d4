package com.melrinia.j14pcsc;

/**
 * Adapts a javax.smartcardio card, so callers see one API whichever backend is in use.
 */
final class J16WrapperCard extends javax.smartcardio.Card {
	private javax.smartcardio.Card card;

	protected J16WrapperCard(javax.smartcardio.Card card) {
		this.card = card;
	}

	public void beginExclusive() throws javax.smartcardio.CardException {
		try {
			card.beginExclusive();
		} catch (Exception e) {
			throw new javax.smartcardio.CardException(e);
		}
	}

	public void disconnect(boolean reset) throws javax.smartcardio.CardException {
		try {
			card.disconnect(reset);
		} catch (Exception e) {
			throw new javax.smartcardio.CardException(e);
		}
	}

	public void endExclusive() throws javax.smartcardio.CardException {
		try {
			card.endExclusive();
		} catch (Exception e) {
			throw new javax.smartcardio.CardException(e);
		}
	}

	public javax.smartcardio.ATR getATR() {
		// The ATR bytes are rewrapped in a new ATR; this call is not guarded and any exception from
		// it propagates unwrapped.
		return new javax.smartcardio.ATR(card.getATR().getBytes());
	}

	public javax.smartcardio.CardChannel getBasicChannel() {
		return card.getBasicChannel();
	}

	public String getProtocol() {
		return card.getProtocol();
	}

	public javax.smartcardio.CardChannel openLogicalChannel() throws javax.smartcardio.CardException {
		try {
			return card.openLogicalChannel();
		} catch (Exception e) {
			throw new javax.smartcardio.CardException(e);
		}
	}

	public byte[] transmitControlCommand(int command, byte[] buffer) throws javax.smartcardio.CardException {
		try {
			return card.transmitControlCommand(command, buffer);
		} catch (Exception e) {
			throw new javax.smartcardio.CardException(e);
		}
	}
}
