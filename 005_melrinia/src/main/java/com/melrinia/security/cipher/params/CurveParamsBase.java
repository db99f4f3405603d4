/*
 * Abstract base for curve parameter sets; its package-private constructor keeps subclasses inside
 * this package.
 */
package com.melrinia.security.cipher.params;

public abstract class CurveParamsBase extends ParamsHolder {
	CurveParamsBase() {
	}
}
