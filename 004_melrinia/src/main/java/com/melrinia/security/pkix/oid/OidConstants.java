/*
 * Holds 22 public object identifiers, A through V, which all share the leading arcs 1, 2, 804, 2,
 * 1, 1, 1, 1 and are created in a static initializer when the class is first initialised. Each
 * constant is built from its complete arc array rather than derived from a parent constant, so a
 * new constant must spell out every arc. Because the fields are static final, each one must be
 * assigned exactly once inside this block or the class will not compile.
 */
package com.melrinia.security.pkix.oid;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;

public final class OidConstants {
	public static final ASN1ObjectIdentifier GOST_OID_A;
	public static final ASN1ObjectIdentifier GOST_OID_B;
	public static final ASN1ObjectIdentifier GOST_OID_C;
	public static final ASN1ObjectIdentifier GOST_OID_D;
	public static final ASN1ObjectIdentifier GOST_OID_E;
	public static final ASN1ObjectIdentifier GOST_OID_F;
	public static final ASN1ObjectIdentifier GOST_OID_G;
	public static final ASN1ObjectIdentifier GOST_OID_H;
	public static final ASN1ObjectIdentifier GOST_OID_I;
	public static final ASN1ObjectIdentifier GOST_OID_J;
	public static final ASN1ObjectIdentifier GOST_OID_K;
	public static final ASN1ObjectIdentifier GOST_OID_L;
	public static final ASN1ObjectIdentifier GOST_OID_M;
	public static final ASN1ObjectIdentifier GOST_OID_N;
	public static final ASN1ObjectIdentifier GOST_OID_O;
	public static final ASN1ObjectIdentifier GOST_OID_P;
	public static final ASN1ObjectIdentifier GOST_OID_Q;
	public static final ASN1ObjectIdentifier GOST_OID_R;
	public static final ASN1ObjectIdentifier GOST_OID_S;
	public static final ASN1ObjectIdentifier GOST_OID_T;
	public static final ASN1ObjectIdentifier GOST_OID_U;
	public static final ASN1ObjectIdentifier GOST_OID_V;

	static {
		ASN1ObjectIdentifier temp;

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1 });
		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1 });
		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 2 });
		// A is the only constant in the branch whose ninth arc is 2; it ends 2, 1 and has ten arcs
		// in total.
		GOST_OID_A = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 2, 1 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3 });
		// B moves to the branch whose ninth arc is 3 and appends arc 1; C through U all extend B's
		// arcs, V does not.
		GOST_OID_B = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1 });

		// C appends arc 1 to B and is a prefix of D and of E through N.
		GOST_OID_C = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 1 });
		// D appends arcs 1, 1 to C, giving thirteen arcs.
		GOST_OID_D = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 1, 1 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2 });
		// E to N share C plus arc 2 and differ only in the last arc, which runs 0 to 9 in letter
		// order, so a new member would take the next arc value.
		GOST_OID_E = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 0 });
		GOST_OID_F = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 1 });
		GOST_OID_G = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 2 });
		GOST_OID_H = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 3 });
		GOST_OID_I = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 4 });
		GOST_OID_J = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 5 });
		GOST_OID_K = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 6 });
		GOST_OID_L = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 7 });
		GOST_OID_M = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 8 });
		GOST_OID_N = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 9 });

		// O mirrors C one arc over, appending 2 instead of 1 to B, and is a prefix of P and of Q
		// through U.
		GOST_OID_O = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 1 });
		// P follows D's pattern, appending 1, 1, but under O instead of C.
		GOST_OID_P = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 1, 1 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2 });
		// Q to U repeat the E to N pattern under O, with last arcs 0 to 4, five constants in all.
		GOST_OID_Q = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 0 });
		GOST_OID_R = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 1 });
		GOST_OID_S = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 2 });
		GOST_OID_T = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 3 });
		GOST_OID_U = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 4 });

		// V is B's sibling, ending in 2 where B ends in 1, and is the last constant assigned in
		// this block.
		GOST_OID_V = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 2 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 2 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 2, 1 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 2, 3 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 2, 3, 1 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 2, 3, 2 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 2, 3, 3 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 3 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 11 });

		temp = new ASN1ObjectIdentifier(new long[] { 2, 5, 29, 21 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 4 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 3, 5 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 1, 1, 5 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 1, 1, 2 });

		temp = new ASN1ObjectIdentifier(new long[] { 1, 2, 804, 2, 1, 1, 1, 1, 1, 1, 3 });
	}
}
