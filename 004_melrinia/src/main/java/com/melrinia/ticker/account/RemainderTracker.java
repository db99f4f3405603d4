package com.melrinia.ticker.account;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.events.Letter;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Follows the account remainders and the incoming letters from one refresh to the next.
 * Remainder changes are keyed by account number plus currency, each a table of "rem" (the new
 * remainder) and "isRaised".
 */
public final class RemainderTracker {

	private static final String LETTERS = "doc/letter";

	/**
	 * Last known remainder by account key. It is kept across refreshes, so the first refresh of an
	 * account records it without reporting a change.
	 */
	private HashMap remainders = new HashMap();

	private Hashtable changes = new Hashtable();

	private StateMap state = new StateMap();

	private StateMap pending;

	private boolean changed;

	public RemainderTracker() {
		// Starts at zero letters, so the first count is compared against zero.
		state.put(LETTERS, new StateCount(0));
	}

	/**
	 * Reads a state reply: &lt;Bank&gt;&lt;acc NUMBER CURRENCY REMAINDER/&gt;&lt;/Bank&gt; and
	 * &lt;State COUNT/&gt;.
	 */
	public final void update(XmlElement doc) {
		// A new table on each update: it holds only this refresh's changes, and a table handed out
		// earlier stays as it was.
		changes = new Hashtable();
		Enumeration banks = doc.getElements("Bank");
		while (banks.hasMoreElements()) {
			XmlElement bank = (XmlElement) banks.nextElement();
			Enumeration accounts = bank.enumerateChildren();
			while (accounts.hasMoreElements()) {
				XmlElement account = (XmlElement) accounts.nextElement();
				String remainder = account.getAttribute("REMAINDER");
				if (remainder == null)
					continue;
				// Number and currency are joined with no separator, and the key is compared as
				// that one string.
				String key = account.getAttribute("NUMBER") + account.getAttribute("CURRENCY");
				// A REMAINDER that is not a decimal throws NumberFormatException.
				BigDecimal rem = new BigDecimal(remainder);
				BigDecimal old = (BigDecimal) remainders.put(key, rem);
				// compareTo, not equals, is used here: 10.5 and 10.50 are the same remainder, so
				// no change is reported.
				if (old != null && old.compareTo(rem) != 0) {
					Hashtable change = new Hashtable();
					change.put("rem", rem);
					change.put("isRaised", Boolean.valueOf(rem.compareTo(old) > 0));
					changes.put(key, change);
				}
			}
		}
		XmlElement letters = doc.getElement("State");
		// Without a State element the count is zero; a State without COUNT makes parseInt throw.
		int count = (letters == null) ? 0 : Integer.parseInt(letters.getAttribute("COUNT"));
		setLetterCount(count);
	}

	/**
	 * Counts the unread letters of a letter list.
	 */
	public final void storeLetterState(List letters) {
		int count = 0;
		for (Iterator i = letters.iterator(); i.hasNext();) {
			if (!((Letter) i.next()).isRead())
				count++;
		}
		setLetterCount(count);
	}

	private void setLetterCount(int count) {
		StateMap next = new StateMap();
		next.put(LETTERS, new StateCount(count));
		// The state holds only the letter count, so changed means the count differs from the last
		// one. A first update with no letters is no change, since the start state is zero.
		changed = !next.equals(state);
		state = next;
		// pending is set only on a change and is kept until taken, even if later updates change
		// nothing.
		if (changed)
			pending = next;
	}

	/**
	 * The remainder changes of the last refresh.
	 */
	public final Hashtable getChanges() {
		return changes;
	}

	public final boolean hasChanges() {
		return !changes.isEmpty();
	}

	/**
	 * True when the last update changed the letter state.
	 */
	public final boolean isChanged() {
		return changed;
	}

	public final StateMap getState() {
		return state;
	}

	/**
	 * The state not yet shown, or null; it is handed out once.
	 */
	public final StateMap pendingState() {
		StateMap result = pending;
		pending = null;
		return result;
	}
}
