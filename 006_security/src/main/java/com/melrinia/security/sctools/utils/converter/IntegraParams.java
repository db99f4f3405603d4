/*
 * Contract for parameter sets that serialize to an EPF byte form and report an algorithm code
 * taken from Algo.
 */
package com.melrinia.security.sctools.utils.converter;

public interface IntegraParams {

    enum Algo {
        USER_PASSWORD(0x0),
        GOST28147_SBOX(0x10),
        TDES(0x20),
        AES(0x30),
        DSTU4145_PARAMS(0x40),
        GOST3410_PARAMS(0x50),
        RSA(0x60),
        DSA_PARAMS(0x70),
        ECDSA_PARAMS(0x80),
        HMAC(0xB0),
        ;

        /**
         * Codes step by 0x10, from 0x0 up to 0x80, followed by HMAC at 0xB0.
         */
        private int code;

        Algo(int c) {
            code = c;
        }

        final int getCode() { return code; }
    }

    byte[] toEPF();

    int getAlgo();
}
