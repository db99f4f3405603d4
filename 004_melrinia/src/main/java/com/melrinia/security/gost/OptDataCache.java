package com.melrinia.security.gost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of optimisation data for ParamCache: it keeps at most the owner's block count of entries,
 * dropping the eldest.
 */
final class OptDataCache extends LinkedHashMap {

	private ParamCache owner;

	public OptDataCache(final ParamCache owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final boolean removeEldestEntry(final Map.Entry eldest) {
		// This is checked after each put, so with a blockCount of 3 a fourth entry drops the
		// oldest. blockCount is read on every put, and order is insertion order.
		return size() > owner.blockCount;
	}
}
