/*
 * Takes the spec's curve parameters and registers them with the shared ParamCache, which applies
 * its current optimization level or cached data.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECSign;

public final class Dstu4145Signer extends SignEngine {
   private final DSTU4145ECParams params;

   public Dstu4145Signer(CurveParamSpec spec) {
      this.params = spec.getParams();
      new DSTU4145ECSign();
      ParamCache.getInstance().cacheDstu4145Params(this.params);
   }
}
