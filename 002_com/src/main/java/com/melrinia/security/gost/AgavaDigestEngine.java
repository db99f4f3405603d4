/*
 * Wraps the native GOST R 34.11 hash. The constructor gets the shared parameter handle, a
 * random-state handle and a fresh context, then calls init so the engine is ready at once. init
 * copies a 32-byte sync, and initContext clears and re-initializes the context from it. doFinal
 * reads the 32-byte digest and calls initContext again, so the next message starts fresh with the
 * same sync.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class AgavaDigestEngine extends Digest {
	
	private long pe = 0;
	private long state = 0;	
	private long context = 0;
	/**
	 * Private copy of the sync, kept so initContext can restart after every doFinal even if the
	 * caller later changes its own array.
	 */
	private byte[] sync = new byte[32]; 
	private static final byte[] ZERO_SYNC = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public AgavaDigestEngine(GOST28147CipherParams params) {
		pe = AgavaCipherParam.getParam(params);
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_R3411();
		init(ZERO_SYNC);
	}

	public void init(byte[] sync) {
		if (sync.length != 32)
			throw new IllegalArgumentException("invalid sync length: " + sync.length);
		System.arraycopy(sync, 0, this.sync, 0, sync.length);
		initContext();	
	}

	public void update(byte[] buf, int off, int len) {
		int ret = AgavaC.agava_GOST_R3411_update(context, buf, off, len);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_R3411_update: " + ret);
	}

	public byte[] doFinal() {
		byte[] digest = new byte[32];
		int ret = AgavaC.agava_GOST_R3411_final(context, digest);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_R3411_final: " + ret);
		initContext();
		return digest;
	}

	protected void finalize() {
		AgavaC.agava_GOST_R3411_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
	}	

	private void initContext() {
		int ret;
		ret = AgavaC.agava_GOST_R3411_clear(context);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_R3411_clear: " + ret);

		ret = AgavaC.agava_GOST_R3411_init(context, pe, state, sync);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_R3411_init: " + ret);
	}
}
