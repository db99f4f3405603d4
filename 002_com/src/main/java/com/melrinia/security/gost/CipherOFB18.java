package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherECB;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

/**
 * OFB 1-8. Класс реализует шифрование по алгоритму ГОСТ 28147-89
 * в режиме простой замены с обратной связью по выходу.
 */
class CipherOFB18 extends STDCipherOFB {
    /**
     * This is a separate ECB engine, set up for decryption with the same key as the OFB engine.
     */
    private GOST28147CipherECB ecbEngine;

    /**
     * Создает CipherOFB18
     *
     * @param params
     *          Параметры алгоритма шифрования ГОСТ 28147-89
     */
    public CipherOFB18(GOST28147CipherParams params) {
        super(params);
        ecbEngine = new GOST28147CipherECB(params); 
    }

    /**
     * Iinitialise cipher class
     *
     * @param key
     *          32 byte encryption key
     * @param iv
     *          initialisation vector
     */
    public void init(byte[] key, byte[] iv) {
        // Both engines share one key object, so they always run with the same key.
        GOST28147SecretKey secretKey = new GOST28147SecretKey(key);
        ecbEngine.init(Cipher.DECRYPT, secretKey);
        engine.init(secretKey, iv);
    }
}
