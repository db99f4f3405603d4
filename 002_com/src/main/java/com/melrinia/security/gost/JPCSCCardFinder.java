/*
 * Lists the readers that currently hold a card and hands each one out as a JPCSCCardChannel. One
 * system-scope Context is established when the class loads and is shared by every finder and every
 * channel; if that fails, the stack trace is printed and the class still loads. The reader list is
 * built on the first hasNext call and then cached, so cards inserted later are not seen by the
 * same finder.
 */
package com.melrinia.security.gost;

import com.solretro.jpcsc.Context;
import com.solretro.jpcsc.PCSC;
import com.solretro.jpcsc.PCSCException;
import com.solretro.jpcsc.State;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Реализация {@link CardFinder} для работы
 * с платформозависимой библиотекой jPCSC.
 */
class JPCSCCardFinder extends CardFinder {

	private static final Context context = new Context();

	static {
		try {
			context.EstablishContext(PCSC.SCOPE_SYSTEM, null, null);
		} catch (PCSCException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * -1 means the list has not been built yet; afterwards this indexes the next reader that
	 * next() will return.
	 */
	private int currentPos = -1;
	private List cards;

	public boolean hasNext() throws SmartCardException {
		try {
			if (currentPos == -1) {
				String[] readersNames = context.ListReaders();
				if (readersNames.length > 0) {
					State[] states = new State[readersNames.length];
					for (int i = 0; i < readersNames.length; i++) {
						states[i] = new State(readersNames[i], PCSC.STATE_UNAWARE);
					}
					// A zero timeout with STATE_UNAWARE asks for the current state without
					// waiting; STATE_PRESENT then picks readers with a card inserted.
					context.GetStatusChange(0, states);
					cards = new ArrayList();
					for (int i = 0; i < states.length; i++) {
						if ((states[i].dwEventState & PCSC.STATE_PRESENT) != 0) {
							cards.add(states[i].szReader);
						}
					}
				}
				currentPos = 0;
			}
			// при отсутствии считывателей список карт не создается
			return cards != null && cards.size() > currentPos;
		} catch (PCSCException ex) {
			throw new SmartCardException(ex);
		}
	}

	public CardChannel next() {
		// next() goes through hasNext(), so it can also trigger building the list.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		String readerName = (String)cards.get(currentPos);
		CardChannel cardChannel = new JPCSCCardChannel(context, readerName);
		currentPos++;
		return cardChannel;
	}
}
