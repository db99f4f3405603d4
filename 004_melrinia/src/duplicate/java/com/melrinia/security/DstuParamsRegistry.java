/*
 * Maps dotted object identifier strings to predefined DSTU4145ECParams sets. The map is built once
 * in a static initializer and read through a single lookup. Two identifier families are
 * registered, with fifteen entries each. Ten sit under the 1.1.2 branch with final components 0 to
 * 9, and five sit under the 1.2.2 branch with final components 0 to 4. The first family maps to
 * DEFAULT_1 through DEFAULT_15 and the second, rooted at 1.2.804.2.1.1.1.1.3.1, maps to
 * DEFAULT_STD_1 through DEFAULT_STD_15 in the same order.
 */
package com.melrinia.security;

import com.melrinia.security.core.DSTU4145ECParams;

import java.util.HashMap;
import java.util.Map;

public final class DstuParamsRegistry {
    /**
     * Filled only during class initialization and never modified afterwards.
     */
    private static final Map paramsByOid;

    static {
        (paramsByOid = new HashMap()).put("1.3.6.1.4.1.41892.1.1.3.1.1.2.0", DSTU4145ECParams.DEFAULT_1);
        // Under the 1.1.2 branch, final component n maps to DEFAULT_(n + 1); for example, ending
        // .1.1.2.1 gives DEFAULT_2.
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.1", DSTU4145ECParams.DEFAULT_2);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.2", DSTU4145ECParams.DEFAULT_3);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.3", DSTU4145ECParams.DEFAULT_4);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.4", DSTU4145ECParams.DEFAULT_5);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.5", DSTU4145ECParams.DEFAULT_6);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", DSTU4145ECParams.DEFAULT_7);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.7", DSTU4145ECParams.DEFAULT_8);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.8", DSTU4145ECParams.DEFAULT_9);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.9", DSTU4145ECParams.DEFAULT_10);
        // Under the 1.2.2 branch, final component n maps to DEFAULT_(11 + n); for example, ending
        // .1.2.2.3 gives DEFAULT_14.
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.0", DSTU4145ECParams.DEFAULT_11);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.1", DSTU4145ECParams.DEFAULT_12);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.2", DSTU4145ECParams.DEFAULT_13);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.3", DSTU4145ECParams.DEFAULT_14);
        paramsByOid.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.4", DSTU4145ECParams.DEFAULT_15);
        // Same layout under the second root: 1.2.804.2.1.1.1.1.3.1.1.2.0 gives DEFAULT_STD_1 and
        // 1.2.804.2.1.1.1.1.3.1.2.2.3 gives DEFAULT_STD_14.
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
     * Matches the whole string exactly, with no trimming or normalization; an unregistered or null
     * identifier returns null, so callers must check the result before use.
     */
    public static DSTU4145ECParams getParams(String oid) {
        return (DSTU4145ECParams) paramsByOid.get(oid);
    }
}
