package com.melrinia.security;

/**
 * Public key.
 */
public interface PublicKey {

    /**
     * Получить параметры ключа.
     */
    public AlgParamSpec getAlgParams();


    /**
     * Get the encoded public key
     */
    public byte[] getEncoded();
}
