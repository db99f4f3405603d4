package com.melrinia.security.gost;

/**
 * Базовый класс генератора ключей.
 */
public abstract class KeyGenerator {
}
