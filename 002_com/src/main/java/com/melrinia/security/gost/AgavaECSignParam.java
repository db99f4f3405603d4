package com.melrinia.security.gost;

import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.util.MathUtils;

import java.util.Hashtable;

/**
 * Caches one native parameter handle per distinct parameter set, so equal parameters share one
 * handle across engines.
 */
class AgavaECSignParam {

	/**
	 * Keyed by the params object, so lookups depend on its equals and hashCode; getParam runs
	 * under the class lock, so only one handle is made and stored per key.
	 */
	private static Hashtable paramStore = new Hashtable();
	private long param;
	public static final int PARAM_SIZE = 32;
	public static final int KEY_SIZE = 32;

	private AgavaECSignParam(long param) {
		this.param = param;
	}
	
	/**
	 * Frees the handle only when this wrapper is collected, which cannot happen while it stays in
	 * the static store.
	 */
	protected void finalize() {
		AgavaC.agava_GOST_R3410_params_clear(param);
		AgavaC.mem_free(param);
	}

   // returns a cached native parameter handle, creating it on first use
   public static synchronized long getParam(GOST3410ECParams params) {
	   AgavaECSignParam param = (AgavaECSignParam)paramStore.get(params);

	   if (param != null) {
		   return param.param;
	   } else {
		   long tmp = AgavaC.agava_GOST_R3410_Params();
		   int status = AgavaC.agava_GOST_R3410_params_set(tmp,
				   MathUtils.alignArray(params.getP(), PARAM_SIZE),
				   MathUtils.alignArray(params.getQ(), PARAM_SIZE),
				   MathUtils.alignArray(params.getA(), PARAM_SIZE),
				   MathUtils.alignArray(params.getB(), PARAM_SIZE),
				   MathUtils.alignArray(params.getPx(), PARAM_SIZE), 
				   MathUtils.alignArray(params.getPy(), PARAM_SIZE));
		   
		   if (status != AgavaC.RET_OK) {
			   // The fresh handle is freed on failure, so nothing is cached for failed parameters.
			   AgavaC.mem_free(tmp);
			   throw new RuntimeException("Agava_GOST_R3410_params_set: " + status);
		   }
		   
		   param = new AgavaECSignParam(tmp);
		   paramStore.put(params, param);
		   return tmp;
	   }
   }
   
}
