/*
 * Sends APDU commands to the card in one named reader through a jPCSC Context supplied by the
 * caller. connect opens the card in shared mode with any protocol and stores it,
 * transmitAPDUCommand copies the CommandAPDU fields into an Apdu and wraps the reply bytes, and
 * disconnect releases the card. connect must be called first, because card is set only there.
 */
package com.melrinia.security.gost;

import com.solretro.jpcsc.Apdu;
import com.solretro.jpcsc.Card;
import com.solretro.jpcsc.Context;
import com.solretro.jpcsc.PCSC;
import com.solretro.jpcsc.PCSCException;

/**
 * Реализация {@link CardChannel} для работы
 * с платформозависимой библиотекой jPCSC
 *
 */
class JPCSCCardChannel extends CardChannel {

	private Context context;
	private String readerName;
	private Card card;

	protected JPCSCCardChannel(Context context, String readerName) {
		this.context = context;
		this.readerName = readerName;
	}

	protected String getName() {
		return readerName;
	}

	protected boolean connect() throws SmartCardException {
		try {
			card = context.Connect(readerName, PCSC.SHARE_SHARED, PCSC.PROTOCOL_ANY);
			return true;
		} catch (PCSCException ex) {
			throw new SmartCardException(ex);
		}
	}

	protected void disconnect() throws SmartCardException {
		try {
			// Disconnect errors are swallowed, so this method does not throw although its
			// signature allows SmartCardException.
			card.Disconnect();
		} catch (PCSCException ex) {
			// игнорируем
		}
	}

	protected ResponseAPDU transmitAPDUCommand(CommandAPDU command) {
		Apdu transmitCommand = new Apdu(command.getCLA(), command.getINS(), command.getP1(), command.getP2(), command.getDataLength(), command.getData(), command.getDataOffset(), command.getNe());
		try {
			byte[] responseData = card.Transmit(transmitCommand);
			return new ResponseAPDU(responseData);
		} catch (PCSCException ex) {
			// Transmit failures become an unchecked RuntimeException that keeps only the message
			// text.
			throw new RuntimeException(ex.getMessage());
		}
	}
}
