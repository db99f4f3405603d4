/*
 * Parameter-set marker that reports whether a set is legacy.
 */
package com.melrinia.security;

public interface AlgParamSpec {
    public boolean isLegacy();
}
