package com.melrinia.security.crypto;

/**
 * Domain parameters of a key: a prime group (GOST 34.310), a binary curve (DSTU 4145) or the
 * GOST 28147 substitution box that a hash function is built on.
 */
public interface ECDomainParams {
}
