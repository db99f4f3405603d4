/*
 * Maps the four GOST R 34.10-2001 elliptic-curve parameter sets between their string names, dotted
 * OIDs and GOST3410ECParams objects. Three static Hashtables are filled once, when the class
 * loads. A lookup by name goes name to OID through objIds, then OID to params, and names turns an
 * OID back into its name. A key not among the four gives null.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST3410ECParams;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Вспомогательный класс для работы с алгоритмом в соответствии со следующими параметрами
 *
 * */
public class RFC4357 {
    public static final String GOST3410_2001_TEST =					"id-GostR3410-2001-TestParamSet";
    public static final String GOST3410_2001_TEST_OID =				"1.2.643.2.2.35.0";

    public static final String GOST3410_2001_CRYPTOPRO_A =	        "id-GostR3410-2001-CryptoPro-A-ParamSet";
    public static final String GOST3410_2001_CRYPTOPRO_A_OID =      "1.2.643.2.2.35.1";

    public static final String GOST3410_2001_CRYPTOPRO_B =          "id-GostR3410-2001-CryptoPro-B-ParamSet";
    public static final String GOST3410_2001_CRYPTOPRO_B_OID =      "1.2.643.2.2.35.2";

    public static final String GOST3410_2001_CRYPTOPRO_C =  		"id-GostR3410-2001-CryptoPro-C-ParamSet";
    public static final String GOST3410_2001_CRYPTOPRO_C_OID =      "1.2.643.2.2.35.3";

    /**
     * objIds is keyed by name and holds OIDs, names is its inverse keyed by OID, and params is
     * keyed by OID; a new set needs an entry in all three, since some lookups cross two tables.
     */
    static final Hashtable objIds = new Hashtable();
	static final Hashtable params = new Hashtable();
	static final Hashtable names = new Hashtable();

	static {
        params.put(GOST3410_2001_TEST_OID,		            GOST3410ECParams.DEFAULT_1);
        params.put(GOST3410_2001_CRYPTOPRO_A_OID,	        GOST3410ECParams.DEFAULT_2);
        params.put(GOST3410_2001_CRYPTOPRO_B_OID,           GOST3410ECParams.DEFAULT_3);
        params.put(GOST3410_2001_CRYPTOPRO_C_OID,
                GOST3410ECParams.DEFAULT_4);

		names.put(GOST3410_2001_TEST_OID,    	            GOST3410_2001_TEST);
        names.put(GOST3410_2001_CRYPTOPRO_A_OID, 		    GOST3410_2001_CRYPTOPRO_A);
        names.put(GOST3410_2001_CRYPTOPRO_B_OID, 		    GOST3410_2001_CRYPTOPRO_B);
        names.put(GOST3410_2001_CRYPTOPRO_C_OID, 		    GOST3410_2001_CRYPTOPRO_C);

		objIds.put(GOST3410_2001_TEST,				    GOST3410_2001_TEST_OID);
        objIds.put(GOST3410_2001_CRYPTOPRO_A,		    GOST3410_2001_CRYPTOPRO_A_OID);
        objIds.put(GOST3410_2001_CRYPTOPRO_B,		    GOST3410_2001_CRYPTOPRO_B_OID);
        objIds.put(GOST3410_2001_CRYPTOPRO_C,			GOST3410_2001_CRYPTOPRO_C_OID);


    }

	public static GOST3410ECParams getByOID(String oid) {
		return (GOST3410ECParams) params.get(oid);
	}

	/**
	 * Two steps, e.g. "id-GostR3410-2001-CryptoPro-A-ParamSet" gives "1.2.643.2.2.35.1" from
	 * objIds, which then gives DEFAULT_2 from params.
	 */
	public static GOST3410ECParams getByName(String name) {
		String oid = (String) objIds.get(name);
		if (oid != null) {
			return getByOID(oid);
		}
		return null;
	}

	public static String getName(String oid) {
		return (String) names.get(oid);
	}

	public static String getOID(String name) {
		return (String) objIds.get(name);
	}

	/**
	 * Scans the OIDs in names and compares each one's params by equals, returning the first match
	 * or null; the field is qualified with RFC4357 because the argument shadows it.
	 */
	public static String getOID(GOST3410ECParams params) {
		for (Enumeration e = names.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // The cast relies on every OID in names also being a key of params.
            if ( ((GOST3410ECParams)(RFC4357.params.get(key))).equals(params)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Yields the names (objIds' keys), not the OIDs.
	 */
	public static Enumeration getNames() {
		return objIds.keys();
	}
}
