/*
 * Maps OID strings to predefined GOST 28147 cipher parameter sets and lists those OIDs in numeric
 * order. The static block fills the map once at class load, and both public methods only read it
 * afterwards, so all callers share one table.
 */
package com.melrinia.security.sctools.utils;

import com.melrinia.security.core.GOST28147CipherParams;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GOST28147ParamsBase {
    
    /**
     * Seventeen entries whose OIDs differ only in the last arc, 0 to 16. Arc n maps to
     * DEFAULT_(n+1).
     */
    private static final Map<String, GOST28147CipherParams> paramsMap = new HashMap<String, GOST28147CipherParams>();
    
    static {
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.0", GOST28147CipherParams.DEFAULT_1);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.1", GOST28147CipherParams.DEFAULT_2);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.2", GOST28147CipherParams.DEFAULT_3);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.3", GOST28147CipherParams.DEFAULT_4);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.4", GOST28147CipherParams.DEFAULT_5);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.5", GOST28147CipherParams.DEFAULT_6);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.6", GOST28147CipherParams.DEFAULT_7);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.7", GOST28147CipherParams.DEFAULT_8);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.8", GOST28147CipherParams.DEFAULT_9);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.9", GOST28147CipherParams.DEFAULT_10);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.10", GOST28147CipherParams.DEFAULT_11);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.11", GOST28147CipherParams.DEFAULT_12);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.12", GOST28147CipherParams.DEFAULT_13);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.13", GOST28147CipherParams.DEFAULT_14);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.14", GOST28147CipherParams.DEFAULT_15);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.15", GOST28147CipherParams.DEFAULT_16);
        paramsMap.put("1.3.6.1.4.1.41892.1.1.1.1.1.16", GOST28147CipherParams.DEFAULT_17);
    }

    /**
     * Returns the set registered for this exact string, or null when it is absent, as HashMap.get
     * does. The string is matched as given, with no normalisation.
     */
    public static GOST28147CipherParams getParam(String oid) {
        return paramsMap.get(oid);
    }

    public static String[] getOIDs() {
        // HashMap gives no iteration order, so the keys are copied into a fresh array on each call
        // and then sorted. Callers may change the returned array without touching the map.
        String[] oids = paramsMap.keySet().toArray(new String[0]);
        Arrays.sort(oids, new Comparator<String>() {
            @Override
            public int compare(String oid1, String oid2) {
                // Compares the last arcs as integers, not as text. For "...1.1.10" against
                // "...1.1.2" this compares 10 with 2, so arc 2 comes first, while string order
                // would put 10 first. A non-numeric last arc would throw NumberFormatException;
                // every registered key ends in digits.
                Integer i1 = Integer.valueOf(oid1.substring(oid1.lastIndexOf(".") + 1));
                Integer i2 = Integer.valueOf(oid2.substring(oid2.lastIndexOf(".") + 1));
                return i1.compareTo(i2);
            }
        });
        return oids;
    }
}
