/*
 * Maps a known parameter set of GOST 28147-89, GOST R 34.10-94 or GOST R 34.10-2001 to the integer
 * identifier that the CryptoCom calls in this package take, such as the sbox for GOSTE_init or the
 * params for GOSTS_generate_key. Each overload compares its argument with equals against fixed
 * constants, in order, and returns the value paired with the first match. A set that matches none
 * of them throws RuntimeException, so an unsupported parameter set fails before any native call is
 * made.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

/**
 * Класс проверки параметров алгоритмов
 */
class CComParam {
    /**
     * The class has only static methods and is never instantiated.
     */
    private CComParam() {}

    /**
     * Контролирует параметры алгоритма шифрования
     * 
     * @param   params
     *          Параметры алгоритма шифрования
     */
    public static int getParam(GOST28147CipherParams params) {
        // equals is called on params itself, so a null argument throws NullPointerException rather
        // than the "unknown parameters" error. Only the five listed constants are accepted.
        if (params.equals(GOST28147CipherParams.DEFAULT_1))
            return 23;
        else if (params.equals(GOST28147CipherParams.DEFAULT_3))
            return 32;
        else if (params.equals(GOST28147CipherParams.DEFAULT_4))
            return 33;
        else if (params.equals(GOST28147CipherParams.DEFAULT_5))
            return 34;
        else if (params.equals(GOST28147CipherParams.DEFAULT_6))
            return 35;
        else
            throw new RuntimeException("unknown parameters: " + params);
    }

    /**
     * Контролирует параметры алгоритма ГОСТ Р 34.10-94
     * 
     * @param   params
     *          Параметры алгоритма ГОСТ Р 34.10-94
     */
    public static int getParam(GOST3410Params params) {
        // Only the constants DEFAULT_2 through DEFAULT_9 are accepted. For example, DEFAULT_5
        // returns 5, and any other set throws.
        if (params.equals(GOST3410Params.DEFAULT_2))
            return 10;
        else if (params.equals(GOST3410Params.DEFAULT_3))
            return 3;
        else if (params.equals(GOST3410Params.DEFAULT_4))
            return 4;
        else if (params.equals(GOST3410Params.DEFAULT_5))
            return 5;
        else if (params.equals(GOST3410Params.DEFAULT_6))
            return 6;
        else if (params.equals(GOST3410Params.DEFAULT_7))
            return 7;
        else if (params.equals(GOST3410Params.DEFAULT_8))
            return 8;
        else if (params.equals(GOST3410Params.DEFAULT_9))
            return 9;
        else
            throw new RuntimeException("unknown parameters: " + params);
    }

    /**
     * Контролирует параметры алгоритма ГОСТ Р 34.10-2001
     * 
     * @param   params
     *          Параметры алгоритма ГОСТ Р 34.10-2001
     */
    public static int getParam(GOST3410ECParams params) {
        // Four elliptic-curve sets are accepted. For example, DEFAULT_3 returns 13.
        if (params.equals(GOST3410ECParams.DEFAULT_1))
            return 17;
        else if (params.equals(GOST3410ECParams.DEFAULT_2))
            return 12;
        else if (params.equals(GOST3410ECParams.DEFAULT_3))
            return 13;
        else if (params.equals(GOST3410ECParams.DEFAULT_4))
            return 14;
        else
            throw new RuntimeException("unknown parameters: " + params);
    }
}
