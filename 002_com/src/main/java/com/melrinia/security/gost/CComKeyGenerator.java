package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410Params;

/**
 * Класс генерации ключей ГОСТ Р 34.10-2001 для СКЗИ "КриптоКом"
 *
 */
final class CComKeyGenerator extends KeyGen {
    private GOST3410Params algParams = null;
    private int params = 0;
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;

    /**
     * Создает CComKeyGenerator
     * 
     * @param   algParams
     *          Параметры алгоритма ГОСТ Р 34.10-2001
     */
    public CComKeyGenerator(GOST3410Params algParams) {
        this.algParams = algParams;
        // The table lookup runs at construction time, so unsupported parameters fail here, before
        // generate is ever called.
        this.params = CComParam.getParam(algParams);
    }

    /**
     * Инициализация неиспользуется
     * 
     * @param   seed
     *          additional seed material (not used)
     */
    public void init(byte[] seed) {/* not used */}

    /**
     * Генерация ключевой пары
     */
    public void generate() {
        // Every generate call creates its own container, and the private key keeps a reference to
        // it for later signing.
        CComKeyContainer pa = new CComKeyContainer();
        // The native call writes into these buffers: 36 bytes for the private key and 128 for the
        // public key.
        byte[] prv = new byte[36];
        byte[] pub = new byte[128];
        CryptoCom.GOSTS_generate_key(pa.getContext(), params, prv, pub);
        privateKey = new CComGOST3410PrivateKey(algParams, prv, pa);
        publicKey = new GOST3410PublicKeyWrapper(algParams, pub);
    }

    /**
     * Возвращает сгенерированый закрытый ключ
     *
     * @return secret key
     */
    public PrivateKey getPrivate() {
        // Calling getPrivate before generate throws an IllegalStateException.
        if (privateKey == null)
            throw new IllegalStateException("not generated");
        return privateKey;
    }

    /**
     * Возвращает сгенерированый открытый ключ
     * 
     * @return public key
     */
    public PublicKey getPublic() {
        if (publicKey == null)
            throw new IllegalStateException("not generated");
        return publicKey;
    }

    /**
     * Генерирует открытый ключ соответсвующий полученному закрытому
     * 
     * @param   key
     *          Закрытый ключ для которого нужно сгренерировать открытый
     */
    public PublicKey getPublic(PrivateKey key) {
        if(!(key instanceof CComGOST3410PrivateKey))
            throw new IllegalArgumentException("not CComGOST3410PrivateKey: " + key);

        CComGOST3410PrivateKey priv = (CComGOST3410PrivateKey)key;
        byte[] pk = priv.getKey();
        // This cast assumes a 34.10-94 wrapper; a key built from a GOST3410ECParamsWrapper fails
        // here with ClassCastException.
        int paramId = CComParam.getParam(((GOST3410ParamsWrapper)priv.getAlgParams()).getParams());
        byte pub[] = new byte[128];
        CryptoCom.GOSTS_generate_public_key(
            priv.getKeyContainer().getContext(), paramId, pk, pub);
        // The result is labelled with this generator's algParams, not with the key's own
        // parameters.
        return new GOST3410PublicKeyWrapper(algParams, pub);
    }
}
