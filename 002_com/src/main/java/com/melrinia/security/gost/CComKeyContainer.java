package com.melrinia.security.gost;

/**
 * Контейнер секретных ключей, используется при инициализации токенов,
 * аутентификации пользователя и генерации ключей для СКЗИ "КриптоКом".
 */
public class CComKeyContainer {
    /**
     * Native context handle; every accessor passes it to CryptoCom, and finalize releases it.
     */
    private long ctx = 0;

    public CComKeyContainer(byte[] mkey, byte[] masks, byte[] kek, byte[] rand) {
        ctx = CryptoCom.PSE_CTX_new();
        CryptoCom.PSE_CTX_set_mkey(ctx, mkey);
        CryptoCom.PSE_CTX_set_masks(ctx, masks);
        CryptoCom.PSE_CTX_set_kek(ctx, kek);
        CryptoCom.PSE_CTX_set_rand(ctx, rand);
        // The read runs only after all the setters, so it sees the complete set of supplied key
        // material.
        CryptoCom.PSE_CTX_read(ctx);
    }

    public CComKeyContainer(byte[] mkey, byte[] masks, byte[] kek) {
        ctx = CryptoCom.PSE_CTX_new();
        CryptoCom.PSE_CTX_set_mkey(ctx, mkey);
        CryptoCom.PSE_CTX_set_masks(ctx, masks);
        CryptoCom.PSE_CTX_set_kek(ctx, kek);
        CryptoCom.PSE_CTX_read(ctx);
    }

    public CComKeyContainer() {
        ctx = CryptoCom.PSE_CTX_new();
        // Creates a new container instead of reading existing material.
        CryptoCom.PSE_CTX_generate(ctx);
    }

    /**
     * Wraps an existing handle without copying it; finalize will free it, so the caller must not
     * free it separately.
     */
    CComKeyContainer(long ctx) {
        this.ctx = ctx;
    }

    /**
     * The native context is released only when the object is finalized, so its lifetime follows
     * garbage collection.
     */
    protected void finalize() {
        CryptoCom.PSE_CTX_free(ctx);
    }

    /**
     * Возвращает мастер-ключ контейнера.
     * 
     * @return
     *        Мастер-ключ в кодированном виде
     */
    public byte[] getMasterKey() {
        return CryptoCom.PSE_CTX_get_mkey(ctx);
    }

    /**
     * Возвращает маски контейнера.
     * 
     * @return
     *        Маски в кодированном виде
     */
    public byte[] getMasks() {
        return CryptoCom.PSE_CTX_get_masks(ctx);
    }

    /**
     * Возвращает ключ шифрования ключей контейнера.
     * 
     * @return
     *        Ключ шифрования ключей контейнера
     */
    public byte[] getKEK() {
        return CryptoCom.PSE_CTX_get_kek(ctx);
    }

    /**
     * Возвращает ключ шифрования случайной последовательности контейнера.
     * 
     * @return
     *        Ключ шифрования случайной последовательности контейнера
     */
    public byte[] getRand() {
        return CryptoCom.PSE_CTX_get_rand(ctx);
    }

    public long getContext() {
        return ctx;
    }
}
