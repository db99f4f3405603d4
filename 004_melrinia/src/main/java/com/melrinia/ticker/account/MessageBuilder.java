package com.melrinia.ticker.account;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds the text of the tray balloon from the remainder changes and the letter state.
 */
public final class MessageBuilder {

	/**
	 * Static use only.
	 */
	private MessageBuilder() {
	}

	/**
	 * One line per changed remainder ("account: remainder"), then the count of unread letters when
	 * it changed or on the first update. Empty when there is nothing to tell.
	 */
	public static String buildMessage(StateMap state, Hashtable changes, boolean firstUpdate, boolean changed) {
		StringBuffer message = new StringBuffer();
		// Hashtable keys come in no fixed order, so the account lines have no set order.
		for (Enumeration e = changes.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Each change is a table holding the new remainder under "rem".
			BigDecimal remainder = (BigDecimal) ((Hashtable) changes.get(key)).get("rem");
			message.append("\u0421\u0447\u0435\u0442 ").append(key).append(": ").append(remainder).append('\n');
		}
		StateCount letters = state.get("doc/letter");
		// The letter line is left out when the count is zero, even on the first update.
		if ((firstUpdate || changed) && letters != null && letters.getCount() != 0) {
			message.append("\u041d\u0435\u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043d\u044b\u0445 \u043f\u0438\u0441\u0435\u043c: ")
					.append(letters.getCount()).append('\n');
		}
		return message.toString();
	}
}
