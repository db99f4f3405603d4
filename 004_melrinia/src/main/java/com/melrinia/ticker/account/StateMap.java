package com.melrinia.ticker.account;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The account state by kind of document ("doc/letter" for the incoming letters).
 */
public final class StateMap {

	private HashMap counts = new HashMap();

	final void put(String kind, StateCount count) {
		counts.put(kind, count);
	}

	public final StateCount get(String kind) {
		return (StateCount) counts.get(kind);
	}

	/**
	 * True when no kind has a count other than zero.
	 */
	public final boolean allZero() {
		// An empty map counts as all zero.
		for (Iterator i = counts.values().iterator(); i.hasNext();) {
			if (((StateCount) i.next()).getCount() != 0)
				return false;
		}
		return true;
	}

	/**
	 * Equal when both hold the same kinds with equal counts. RemainderTracker relies on this to
	 * see a letter state change.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof StateMap) && ((StateMap) obj).counts.equals(counts);
	}

	public int hashCode() {
		return counts.hashCode();
	}
}
