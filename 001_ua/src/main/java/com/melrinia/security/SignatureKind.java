/*
 * Names the two signature families that GostVerifier and GostSigner dispatch on.
 */
package com.melrinia.security;

enum SignatureKind {
	DSTU4145, GOST3410
}
