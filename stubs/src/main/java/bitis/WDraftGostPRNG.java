package bitis;

import unnamed.DraftGostPRNG;

/**
 * Stand-in for the outside GOST library's wrapper (not available here) that builds the
 * DraftGostPRNG with the 128-byte S-box table (eight rows of sixteen).
 */
public class WDraftGostPRNG extends DraftGostPRNG {
	public WDraftGostPRNG(byte[] sBox) {
		super(sBox);
	}
}
