package com.melrinia.security;

/**
 * Провайдер защищённых носителей.
 */
public abstract class TokenProvider {

    public abstract String getName();

    public abstract String getVendor();

    public abstract String getModel();

    /**
     * Получить контекст токена устройства.
     */
    public abstract TokenInfo openSession(String alias, char[] password);
}
