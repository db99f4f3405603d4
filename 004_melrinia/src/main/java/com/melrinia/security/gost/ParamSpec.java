/*
 * Empty marker type implemented by parameter specifications such as CurveParamSpec.
 */
package com.melrinia.security.gost;

public interface ParamSpec {

}
