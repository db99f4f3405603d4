/*
 * Wraps native random state. One static generator owns the root state, and getContext hands out
 * independent copies of it to the signing, key and MAC engines. Each instance draws bytes from its
 * own copy; init and setSeed ignore their arguments.
 */
package com.melrinia.security.gost;

import com.melrinia.security.RandomCallback;

final class AgavaRndGenerator extends RndGen {

	private static final AgavaRndGenerator GENERATOR = 
		new AgavaRndGenerator(AgavaC.agava_Random_State());
	
	private long state;
	
	private AgavaRndGenerator(long state) {
		this.state = state;
	}
	
	public AgavaRndGenerator() {
		state = getContext();
	}
	
	public void init(RandomCallback cb) {
	}
	
	public void setSeed(byte[] seed) {
	}

	public void nextBytes(byte[] data) {
		AgavaC.agava_Random(state, data);
	}
	
	protected void finalize() {
		AgavaC.mem_free(state);		
	}
	
	// advances the shared generator and returns a copy of its state
	public synchronized static long getContext() {
		// The drawn bytes are thrown away; the draw only advances the shared state before it is
		// cloned.
		byte[] tmp = new byte[32];
		AgavaC.agava_Random(GENERATOR.state, tmp);		
		return AgavaC.clone_Agava_Random_State(GENERATOR.state);
	}
	
}
