package com.melrinia.security.gost;

/**
 * Базовый класс движка подписи.
 */
public abstract class SignEngine {
}
