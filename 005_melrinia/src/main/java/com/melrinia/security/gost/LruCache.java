/*
 * Bounded map for GostCache entries.
 */
package com.melrinia.security.gost;

import java.util.LinkedHashMap;
import java.util.Map;

// ---- Helper classes for caching ----

final class LruCache extends LinkedHashMap {

	private GostCache owner;

	public LruCache(final GostCache owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final boolean removeEldestEntry(final Map.Entry eldest) {
		// maxEntries is read on every put, so a changed limit applies from the next insertion. The
		// no-argument constructor keeps insertion order.
		return size() > owner.maxEntries;
	}
}
