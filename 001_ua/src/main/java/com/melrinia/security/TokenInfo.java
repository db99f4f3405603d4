package com.melrinia.security;

/**
 * Контекст токена: идентификатор, метка, ключ и подписывающий объект.
 */
public abstract class TokenInfo {

    public abstract long getHandle();

    public abstract String getLabel();

    /**
     * Raw key bytes whose format is set by the implementation.
     */
    public abstract byte[] getKeyBytes();

    public abstract SignatureWrapper getSigner();
}
