package com.melrinia.security;

import com.melrinia.security.core.DSTU4145ECParams;

import java.util.HashMap;
import java.util.Map;

public final class DstuParamsRegistry {

    /**
     * DstuKeyCodec's reverse map keys only the DEFAULT_STD_ objects. A curve read through the
     * first arc is therefore written back as an OID only if its params object equals one of those.
     */
    private static final Map<String, DSTU4145ECParams> paramsByOid;

    static {
        paramsByOid = new HashMap<String, DSTU4145ECParams>();
        
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.0", DSTU4145ECParams.DEFAULT_1);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.1", DSTU4145ECParams.DEFAULT_2);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.2", DSTU4145ECParams.DEFAULT_3);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.3", DSTU4145ECParams.DEFAULT_4);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.4", DSTU4145ECParams.DEFAULT_5);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.5", DSTU4145ECParams.DEFAULT_6);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", DSTU4145ECParams.DEFAULT_7);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.7", DSTU4145ECParams.DEFAULT_8);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.8", DSTU4145ECParams.DEFAULT_9);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.9", DSTU4145ECParams.DEFAULT_10);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.0", DSTU4145ECParams.DEFAULT_11);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.1", DSTU4145ECParams.DEFAULT_12);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.2", DSTU4145ECParams.DEFAULT_13);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.3", DSTU4145ECParams.DEFAULT_14);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.4", DSTU4145ECParams.DEFAULT_15);
        
        // Default standard params
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.0", DSTU4145ECParams.DEFAULT_STD_1);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.1", DSTU4145ECParams.DEFAULT_STD_2);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.2", DSTU4145ECParams.DEFAULT_STD_3);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.3", DSTU4145ECParams.DEFAULT_STD_4);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.4", DSTU4145ECParams.DEFAULT_STD_5);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.5", DSTU4145ECParams.DEFAULT_STD_6);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.6", DSTU4145ECParams.DEFAULT_STD_7);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.7", DSTU4145ECParams.DEFAULT_STD_8);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.8", DSTU4145ECParams.DEFAULT_STD_9);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.1.2.9", DSTU4145ECParams.DEFAULT_STD_10);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.2.2.0", DSTU4145ECParams.DEFAULT_STD_11);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.2.2.1", DSTU4145ECParams.DEFAULT_STD_12);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.2.2.2", DSTU4145ECParams.DEFAULT_STD_13);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.2.2.3", DSTU4145ECParams.DEFAULT_STD_14);
        paramsByOid.put("1.2.804.2.1.1.1.1.3.1.2.2.4", DSTU4145ECParams.DEFAULT_STD_15);
    }

    /**
     * Matching is an exact string comparison, so the same OID written differently misses. An
     * unknown or null oid returns null, which toEcParams turns into a CryptoException.
     */
    public static DSTU4145ECParams findParams(String oid) {
        return paramsByOid.get(oid);
    }
}
