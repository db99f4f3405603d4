/*
 * Signature engine built from GostParams: it converts the parameter bytes into core GOST3410Params
 * and registers them in the ParamCache singleton, and it also constructs a GOST3410Sign object
 * that is discarded at once.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410Sign;

final class ParamsSignEngine extends SignEngine {
    private final GOST3410Params params;

    public ParamsSignEngine(GostParams signParams) {
        new GOST3410Sign();
        this.params = GOST3410Params.getParams(signParams.getPBytes(),
                                               signParams.getQBytes(),
                                               signParams.getABytes());

        ParamCache.getInstance().cacheGost3410Params(this.params);
    }
}
