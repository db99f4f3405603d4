/*
 * Root of the parameter classes; subclasses expose their contents as a data object through
 * createData.
 */
package com.melrinia.security.cipher.params;

public abstract class ParamsHolder {
	ParamsHolder() {
	}

	protected abstract Object createData();
}
