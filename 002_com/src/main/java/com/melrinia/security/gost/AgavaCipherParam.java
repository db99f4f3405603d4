/*
 * Builds one native GOST 28147 parameter block per GOST28147CipherParams key and caches it in a
 * static Hashtable, so wrappers with equal params share one handle. Entries are never removed
 * here; finalize frees a block only after its cache object becomes unreachable.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

import java.util.Hashtable;

class AgavaCipherParam {
	private static Hashtable sboxStore;
	
	static {
		sboxStore = new Hashtable();
	}
	
	private long param;
	
	private AgavaCipherParam(long param) { 
		this.param = param; 
	}
	
	protected void finalize() {
		AgavaC.agava_GOST_28147_params_clear(param);
		AgavaC.mem_free(param);
	}
	
	public static synchronized long getParam(GOST28147CipherParams params) {
		// The check and the insert run under the class lock, so only one block is built and
		// stored per key.
		AgavaCipherParam paramObj = (AgavaCipherParam) sboxStore.get(params);
		if (paramObj != null) return paramObj.param;
	
		byte[] sboxBytes = new byte[64];
		
		byte[][] sBox = params.getSBox(); 
		int base;
		// Packs the S-box into 64 bytes with two rows per byte, the even row in the high nibble.
		// Byte i*4 + j gets sBox[2j][i] and sBox[2j+1][i]; for example, byte 6 comes from
		// sBox[4][1] and sBox[5][1].
		for (int i = 0, I = 16 ; i < I; i++) {
			base = i * 4;
			for (int j = 0, J = 4; j < J; j++) {
				int jj = j * 2;
				sboxBytes[base + j] = (byte) ((sBox[jj][i] << 4) | sBox[jj + 1][i]);
			}
		}		
		
		long ptr = AgavaC.agava_GOST_28147_Params();
		int ret = AgavaC.agava_GOST_28147_params_init(ptr, sboxBytes);
		// On failure the block is freed and nothing is cached, so a later call tries again.
		if (ret != AgavaC.RET_OK) {
			AgavaC.mem_free(ptr);
			throw new RuntimeException("Agava_GOST_28147_params_init: " + ret);
		}
		
		paramObj = new AgavaCipherParam(ptr);		
		sboxStore.put(params, paramObj);
		
		return ptr;
	}
}
