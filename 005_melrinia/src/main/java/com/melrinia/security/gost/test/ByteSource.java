/*
 * Subclasses hand out byte blocks through read; ByteArraySource returns null once it is exhausted.
 */
package com.melrinia.security.gost.test;

public abstract class ByteSource {
    public abstract byte [] read();
}
