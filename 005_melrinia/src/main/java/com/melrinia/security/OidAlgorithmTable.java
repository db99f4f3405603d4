/*
 * Two-way lookup between curve OID strings and predefined ECDomain curves, backed by one static
 * map filled once at class load. fromOid is a direct map lookup. toOid instead scans every entry
 * and matches on the forms BigIntCore.convertKey produces, not on the map key. Two OID arcs are
 * registered here, each with a group of ten curves and a group of five.
 */
package com.melrinia.security;

import com.melrinia.security.cipher.BigIntCore;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.params.Gost28147Params;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class OidAlgorithmTable {

    /**
     * Keys are dotted OID strings and values are static ECDomain instances; no curve appears under
     * two OIDs in this table.
     */
    private static final Map oidMap = new HashMap();
    static {
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.0", ECDomain.domain163B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.1", ECDomain.domain167B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.2", ECDomain.domain173B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.3", ECDomain.domain179B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.4", ECDomain.domain191B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.5", ECDomain.domain233B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.6", ECDomain.domain257B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.7", ECDomain.domain307B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.8", ECDomain.domain367B);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.1.2.9", ECDomain.domain431B);

        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.0", ECDomain.domain173D);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.1", ECDomain.domain179C);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.2", ECDomain.domain191C);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.3", ECDomain.domain233C);
        oidMap.put("1.3.6.1.4.1.41892.1.1.3.1.2.2.4", ECDomain.domain431D);

        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.0", ECDomain.domain163A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.1", ECDomain.domain167A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.2", ECDomain.domain173A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.3", ECDomain.domain179A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.4", ECDomain.domain191A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.5", ECDomain.domain233A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.6", ECDomain.domain257A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.7", ECDomain.domain307A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.8", ECDomain.domain367A);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.1.2.9", ECDomain.domain431A);

        oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.0", ECDomain.domain173C);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.1", ECDomain.domain179D);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.2", ECDomain.domain191D);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.3", ECDomain.domain233D);
        oidMap.put("1.2.804.2.1.1.1.1.3.1.2.2.4", ECDomain.domain431C);
    }

    /**
     * Returns null for any OID not registered above; curveFromParams turns that null into a
     * StructureException.
     */
    public static ECDomain fromOid(String oid) {
        return (ECDomain) oidMap.get(oid);
    }

    /**
     * Converts value again on every iteration and compares the converted results with equals. It
     * returns the first match in HashMap iteration order, which is unspecified, or null when
     * nothing matches.
     */
    public static String toOid(ECDomain value) {
        for (Iterator it = oidMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Gost28147Params a = BigIntCore.convertKey(value);
            Gost28147Params b = BigIntCore.convertKey((ECDomain) entry.getValue());
            if (b.equals(a)) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

}
