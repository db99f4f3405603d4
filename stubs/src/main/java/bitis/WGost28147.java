package bitis;

import unnamed.Gost28147;

/**
 * Stand-in for the outside GOST library's wrapper (not available here) that builds the
 * Gost28147 with the 128-byte S-box table (eight rows of sixteen).
 */
public class WGost28147 extends Gost28147 {
	public WGost28147(byte[] sBox) {
		super(sBox);
	}
}
