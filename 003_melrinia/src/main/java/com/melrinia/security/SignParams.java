package com.melrinia.security;

/**
 * Superinterface of signature parameters classes; any instance of this
 * interface stands for a certain set of signature parameters.
 *
 */
public interface SignParams {
}
