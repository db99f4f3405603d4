/*
 * Declares signing and signature checking, with or without an explicit message.
 */
package com.melrinia.security.core;

public interface Sign {

    byte[] sign();

    byte[] sign(byte[] message);

    boolean verify(byte[] sign);

    boolean verify(byte[] message, byte[] sign);

}
