/*
 * Pads a block from offset to its end, and reports the pad length found there.
 */
package com.melrinia.security.core;

interface Padding {

    int addPadding(byte[] bytes, int offset);

    int removePadding(byte[] bytes);
}
