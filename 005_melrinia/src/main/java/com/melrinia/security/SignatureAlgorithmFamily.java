/*
 * Names the two signature families DefaultSignatureVerifier dispatches on.
 */
package com.melrinia.security;

enum SignatureAlgorithmFamily {
    DSTU4145,
    GOST3410
}
