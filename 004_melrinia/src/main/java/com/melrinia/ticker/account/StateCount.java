package com.melrinia.ticker.account;

/**
 * The count of one kind of document in the account state, e.g. the incoming letters.
 */
public final class StateCount {

	private int count;

	public StateCount(int count) {
		this.count = count;
	}

	public final int getCount() {
		return count;
	}

	/**
	 * Equal by count, so StateMaps compare by their counts; hashCode agrees with this.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof StateCount) && ((StateCount) obj).count == count;
	}

	public int hashCode() {
		return count;
	}
}
