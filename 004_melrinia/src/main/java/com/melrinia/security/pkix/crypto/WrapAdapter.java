/*
 * Empty interface; implementing it requires no methods at all.
 */
package com.melrinia.security.pkix.crypto;

public interface WrapAdapter {

}
