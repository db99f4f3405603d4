package com.melrinia.security;

/**
 * Random interface for crypto toolkit.
 */
public interface RandomCallback {
}
