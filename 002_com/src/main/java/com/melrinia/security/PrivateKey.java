package com.melrinia.security;

/**
 * Закрытый ключ.
 */
public interface PrivateKey {

    /**
     * Получить параметры ключа.
     */
    public AlgParamSpec getAlgParams();


    /**
     * Получить данные закрытого ключа.
     */
    public byte[] getEncoded();
}
