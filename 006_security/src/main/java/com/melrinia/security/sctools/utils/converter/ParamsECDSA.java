package com.melrinia.security.sctools.utils.converter;

/**
 * Elliptic curve parameters for ECDSA
 * algo
 * @see IntermediateParamsECDSA
 */
public abstract class ParamsECDSA extends ValueSource {}
