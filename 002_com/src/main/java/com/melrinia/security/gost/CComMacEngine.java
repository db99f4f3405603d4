package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

/**
 * Реализация алгоритма имитовставки. Класс содержит основную логику вычислений и вспомогательные методы
 * для СКЗИ "КриптоКом"
 *
 */
final class CComMacEngine extends Mac {
    private long context = 0;
    private int sbox;
    private byte key[] = new byte[32];
    /**
     * Keeps a copy of up to 8 bytes of input so that short messages can be finished by
     * STDMacEngine.
     */
    private byte accBuf[] = new byte[8];
    /**
     * Counts buffered bytes; the value 9 marks input that no longer fits and must be finished
     * natively.
     */
    private int accLen;
    private GOST28147CipherParams params;

    /**
     * Создает CComMacEngine
     * 
     * @param   params
     *          Параметры алгоритма шифрования ГОСТ 28147-89
     */
    public CComMacEngine(GOST28147CipherParams params) {
        this.sbox = CComParam.getParam(params);
        this.context = CryptoCom.GOSTE_new();
        this.params = params;
    }

    /**
     * Iinitialise Mac function
     * 
     * @param   key
     *          initialisation key
     */
    public void init(byte[] key) {
        if (key.length != 32)
            throw new IllegalArgumentException("invalid key length: " + key.length);
        System.arraycopy(key, 0, this.key, 0, this.key.length);
        initContext();
    }

    /**
     * Добавляет указанный массив байт к вычисляемой имитовставке
     * 
     * @param   in
     *          Массив с байтами
     * @param   offset
     *          Смещение
     * @param   length
     *          длина
     */
    public void update(byte[] in, int offset, int length) {
        CryptoCom.GOSTE_mac_update(context, in, offset, length);
        // For example, chunks of 5 and then 4 bytes give 5+4=9, which is more than 8, so accLen
        // becomes 9 and the native result is used.
        if (accLen + length <= 8) {
            System.arraycopy(in, offset, accBuf, accLen, length);
            accLen += length;
        } else
            accLen = 9;
    }

    /**
     * Вычисляет имитовставку
     * 
     * @return
     *        Имитовставка ГОСТ 28147-89
     */
    public byte[] doFinal() {
        byte[] mac;
        // An input of at most 8 bytes is finished by the Java engine over the zero-padded 8-byte
        // buffer.
        if (accLen <= 8) {
            // short input: compute with the pure Java engine
            STDMacEngine std = new STDMacEngine(params);
            std.init(key);
            std.update(accBuf, 0, accBuf.length);
            mac = std.doFinal();
        } else
            mac = CryptoCom.GOSTE_mac_final(context);
        // The context is reset after every result, so the engine is ready for a new message with
        // the same key.
        initContext();
        return mac;
    }

    protected void finalize() {
        CryptoCom.GOSTE_free(context);
        // The key copy is zeroed only after the native context has been freed.
        for (int i = 0; i < key.length; i++)
            key[i] = 0;
    }

    private void initContext() {
        accLen = 0;
        for (int i = 0; i < accBuf.length; i++)
            accBuf[i] = 0;
        CryptoCom.GOSTE_clean(context);
        // The native context is re-initialised with the stored key and the S-box id taken from the
        // parameters.
        CryptoCom.GOSTE_init(context, 3, 0, key, null, sbox);
    }
}
