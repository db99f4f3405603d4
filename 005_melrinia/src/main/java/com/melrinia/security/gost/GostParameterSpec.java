package com.melrinia.security.gost;

/**
 * The interface which must be implemented to identify classes which represent
 * algorithm parameters.
 */

public interface GostParameterSpec {
}
