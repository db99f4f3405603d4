/*
 * Base for substitution-box parameter sets; its package-private constructor keeps subclasses
 * inside this package.
 */
package com.melrinia.security.cipher.params;

public abstract class SboxParamsBase extends ParamsHolder {
	SboxParamsBase() {
	}
}
