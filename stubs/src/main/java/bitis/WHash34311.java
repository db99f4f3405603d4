package bitis;

import unnamed.Hash34311Dummy;

/**
 * Stand-in for the outside GOST library's wrapper (not available here) that builds the
 * Hash34311Dummy with the 128-byte S-box table (eight rows of sixteen).
 */
public class WHash34311 extends Hash34311Dummy {
	public WHash34311(byte[] sBox) {
		super(sBox);
	}
}
