/*
 * Holds a GOST R 34.10 private key in the opaque form used by the CryptoCom provider, along with
 * its algorithm parameters and the key container it belongs to. The two typed constructors wrap
 * their parameters and pass them to the general constructor, which accepts only the two wrapper
 * types. The key bytes are cloned when they come in and again on every read, so no caller shares
 * the stored array.
 */
package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

/**
 * Класс для создания закрытых ключей ГОСТ Р 34.10-94 и ГОСТ Р 34.10-2001, в непрозрачную форму(non-transparent) для СКЗИ "КриптоКом"
 */
public class CComGOST3410PrivateKey implements PrivateKey {
    /**
     * This is always a GOST3410ParamsWrapper or a GOST3410ECParamsWrapper, because the general
     * constructor rejects any other type.
     */
    private AlgParamSpec params;
    private byte[] opaquePrivateKey;
    private CComKeyContainer keyContainer;

    public CComGOST3410PrivateKey(GOST3410Params algParams,
                                  byte[] privateKey,
                                  CComKeyContainer keyContainer) {
        this(new GOST3410ParamsWrapper(algParams), privateKey, keyContainer);
    }

    public CComGOST3410PrivateKey(GOST3410ECParams algParams,
                                  byte[] privateKey,
                                  CComKeyContainer keyContainer) {
        this(new GOST3410ECParamsWrapper(algParams), privateKey, keyContainer);
    }

    public CComGOST3410PrivateKey(AlgParamSpec params,
                                  byte[] privateKey,
                                  CComKeyContainer keyContainer) {
        // Any other AlgParamSpec throws IllegalArgumentException whose message is the parameters
        // as a string. A null params also fails here, because instanceof is false for null.
        if (!(params instanceof GOST3410ParamsWrapper) &&
            !(params instanceof GOST3410ECParamsWrapper))
            throw new IllegalArgumentException("" + params);

        this.params = params;
        // The array is cloned so that later changes to the caller's array cannot alter the stored
        // key. A null privateKey throws NullPointerException at this point.
        this.opaquePrivateKey = privateKey.clone();
        this.keyContainer = keyContainer;
    }

    public byte[] getKey() {
        return opaquePrivateKey.clone();
    }

    public AlgParamSpec getAlgParams() {
        return params;
    }

    /**
     * Возвращает контейнер закрытого ключа.
     *
     * @return
     *        Контейнер закрытого ключа
     */
    public CComKeyContainer getKeyContainer() {
        return keyContainer;
    }

    /**
     * Возвращает ключ в кодированном виде.
     *
     * @return
     *        Ключ в кодированном виде
     */
    public byte[] getEncoded() {
        // Returns the same opaque bytes as getKey, as a fresh copy.
        return opaquePrivateKey.clone();
    }
}
