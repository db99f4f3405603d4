/*
 * Walks the terminals that have a card, listing them once from the default TerminalFactory on the
 * first hasNext and then handing out one SmartCardChannel per terminal from next. The list is a
 * snapshot: cards inserted later are not seen by the same finder. hasSupported instead checks
 * every terminal, with or without a card, against isSupportedReader.
 */
package com.melrinia.security.gost;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

class SmartCardFinder extends CardFinder {
	/**
	 * Provider properties for automatic GET RESPONSE on T=0 and T=1; the static block sets them to
	 * false only when unset, so values given beforehand are kept.
	 */
	private static final String PARAM_NAME_T0 = "sun.security.smartcardio.t0GetResponse";
	private static final String PARAM_NAME_T1 = "sun.security.smartcardio.t1GetResponse";

	/**
	 * -1 marks that the terminal list has not been fetched yet.
	 */
	private int currentPos = -1;
	private List cards;

	static {
		if (System.getProperty(PARAM_NAME_T0) == null) {
			System.setProperty(PARAM_NAME_T0, Boolean.toString(false));
		}
		if (System.getProperty(PARAM_NAME_T1) == null) {
			System.setProperty(PARAM_NAME_T1, Boolean.toString(false));
		}
	}

	public boolean hasNext() throws SmartCardException {
		try {
			if (currentPos == -1) {
				CardTerminals cardTerminals = TerminalFactory.getDefault().terminals();
				// Terminals matching State.CARD_INSERTION; the position then starts at the first
				// one.
				cards = cardTerminals.list(CardTerminals.State.CARD_INSERTION);
				currentPos = 0;
			}
			// E.g. with two listed terminals this is true at positions 0 and 1 and false at 2.
			return cards.size() > currentPos;
		} catch (CardException ex) {
			throw new SmartCardException(ex);
		}
	}

	public CardChannel next() {
		// Calling hasNext here also triggers the first listing, so next works without a prior
		// hasNext.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		CardChannel cardChannel = new SmartCardChannel((CardTerminal) cards.get(currentPos));
		currentPos++;
		return cardChannel;
	}

	public boolean hasSupported() throws SmartCardException {
		try {
			CardTerminals cardTerminals = TerminalFactory.getDefault().terminals();
			for (Iterator i = cardTerminals.list().iterator(); i.hasNext();) {
				// The channel is built only to read the terminal name; no connection is made.
				CardChannel cardChannel = new SmartCardChannel((CardTerminal) i.next());
				if (isSupportedReader(cardChannel.getName())) {
					return true;
				}
			}
		} catch (CardException ex) {
			throw new SmartCardException(ex);
		}
		return false;
	}
}
