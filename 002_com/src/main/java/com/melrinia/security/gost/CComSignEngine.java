package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410PublicKey;

/**
 * Реализация алгоритма ЭЦП. Класс содержит основную логику вычислений и вспомогательные методы
 * для СКЗИ "КриптоКом"
 *
 */
final class CComSignEngine extends Sign {
    private byte[] opaquePrivateKey;
    private byte[] publicKey;
    private int params;
    private long pse = 0;

    /**
     * Создает CComSignEngine
     */
    public CComSignEngine() {}

    /**
     * Инициализация для подписи данных
     * 
     * @param   privateKey
     *          Закрытый ключ ГОСТ Р 34.10-2001
     */
    public void initSign(PrivateKey privateKey) {
        // Only keys from the CryptoCom provider can be used to sign here.
        if(!(privateKey instanceof CComGOST3410PrivateKey))
            throw new IllegalArgumentException("not CComGOST3410PrivateKey: " + privateKey);
        CComGOST3410PrivateKey priv = (CComGOST3410PrivateKey)privateKey;
        this.opaquePrivateKey = priv.getKey();
        // Like the key generator, this assumes a 34.10-94 wrapper; a key with EC parameters throws
        // ClassCastException.
        this.params = CComParam.getParam(((GOST3410ParamsWrapper)priv.getAlgParams()).getParams());
        // Keeps the key container's native handle, so the container must stay reachable while
        // signing.
        this.pse = priv.getKeyContainer().getContext();
    }

    /**
     * Осуществляет подпись входных данных
     * 
     * @param   hash
     *          Хэш - образ данных
     *
     * @return
     *        ЭЦП полученная на хэш - образе данных и закрытом ключе
     */
    public byte[] sign(byte hash[]) {
        // The input is an already computed hash; this class does no hashing itself.
        return CryptoCom.GOSTS_sign_digest(pse, params, opaquePrivateKey, hash);
    }

    /**
     * Инициализация для проверки ЭЦП
     * 
     * @param   publicKey
     *          Открытый ключ ГОСТ Р 34.10-2001
     */
    public void initVerify(PublicKey publicKey) {
        // Any public key that is not a GOST3410PublicKeyWrapper fails with ClassCastException.
        GOST3410PublicKey pub = ((GOST3410PublicKeyWrapper)publicKey).getKey();
        this.publicKey = pub.getY();
        this.params = CComParam.getParam(pub.getParams());
    }

    /**
     * Производит проверку ЭЦП
     * 
     * @param   hash
     *        Хэш - образ данных
     * @param   sign
     *        Проверяемая ЭЦП данных
     *
     * @return
     *        true, если ЭЦП верна
     *        false, если ЭЦП не верна
     */
    public boolean verify(byte hash[], byte [] sign) {
        // Verification needs no key container; it uses only the parameter id and the public value
        // Y.
        return CryptoCom.GOSTS_verify_digest(params, publicKey, hash, sign);
    }
}
