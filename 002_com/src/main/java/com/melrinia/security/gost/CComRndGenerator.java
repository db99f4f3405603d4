package com.melrinia.security.gost;

import com.melrinia.security.KeyboardRandomCallback;
import com.melrinia.security.RandomCallback;

/**
 * Класс генерации случайных последовательностей
 *
 */
final class CComRndGenerator extends RndGen {
    /**
     * Создает CComRndGenerator
     */
    public CComRndGenerator() {}

    /**
     * Выполняет инициализацию генератора случайных последовательностей
     * 
     * @param   randCallback
     *          внешний генератор случайных последовательностей
     */
    public void init(RandomCallback randCallback) {
        // Only a KeyboardRandomCallback is accepted; the native RNG is seeded from it.
        if(!(randCallback instanceof KeyboardRandomCallback))
            throw new IllegalArgumentException("not instance of KeyboardRandomCallback");

        CryptoCom.initRNG((KeyboardRandomCallback)randCallback);
    }

    /**
     * неиспользуется
     * 
     * @param   seed
     *          additional seed material (not used)
     */
    public void setSeed(byte[] seed) {/* not used */}

    /**
     * Генерация случайной последовательности заданой длины
     *
     * @param   buf
     *          массив куда записывается случайная последовательность
     */
    public void nextBytes(byte[] buf) {
        // Fills the whole buffer in place; it relies on CryptoCom having been initialised through
        // init.
        CryptoCom.RAND_bytes(buf);
    }
}
