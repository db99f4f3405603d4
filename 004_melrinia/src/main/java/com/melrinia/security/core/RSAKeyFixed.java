package com.melrinia.security.core;

/**
 * <p>Базовый класс для ключей алгоритма RSA.
 * </p>
 *
 */
public class RSAKeyFixed {

    private boolean privateKey = false;
    private int[] publicExponent;
    private int size = 0;

    /**
     * Внутреннее представление модуля ключа.
     */
    private final int[] modulus;

    /**
     * Конструктор ключа.
     * @param modulus модуль
     * @param bitLength длина модуля в битах
     * @param privateKey признак того что это закрытый ключ
     */
    public RSAKeyFixed(int[] modulus, int bitLength, boolean privateKey) {

        int length = BigInt.bitLength(modulus);

        // The modulus must have exactly the declared bit length; a leading-zero or oversized value
        // is rejected.
        if (length != bitLength) {
            throw new IllegalArgumentException("wrong modus bit length");
        }

        // выравниваем размер до чётного числа слов
        this.size = modulus.length % 2 != 0 ? modulus.length + 1 : modulus.length;
        this.privateKey = privateKey;
        this.modulus = new int[this.size];
        // The key works on its own array, one word longer than the input when the length was odd.
        Utils.copy(modulus, this.modulus);
    }

    /**
     * Возвращает модуль алгоритма RSA.
     * @return модуль
     */
    public byte[] getModulus() {
        // Output length is the significant word count times 4 bytes.
        return Utils.toByteArray(modulus, (Utils.wordLength(modulus)) << 2);
    }

    /**
     * Внутреннее представление модуля алгоритма RSA.
     * @return модуль
     */
    int[] getInternalModulus() {
        // Returns the internal array itself; callers share and must not modify it.
        return modulus;
    }

    /**
     * Возвращает открытую экспоненту алгоритма RSA.
     * @return открытая экспонента ключа
     */
    public byte[] getPublicExponent() {
        return Utils.toByteArray(this.publicExponent, (Utils.wordLength(this.publicExponent)) << 2);
    }

    /**
     * Возвращает открытую экспоненту ключа в виде
     * внутреннего представления
     * @return открытая экспонента ключа
     */
    int[] getInternalPublicExponent() {
        // Null unless set, which turns blinding off in the no-padding cipher.
        return this.publicExponent;
    }

    void setInternalPublicExponent(int[] publicExponent) {
        // A private copy is stored, so later changes to the argument do not affect the key.
        this.publicExponent = Utils.copy(publicExponent);
    }

    /**
     * Является ли данный ключ закрытым
     * @return флаг
     */
    public boolean isPrivate() {
        return this.privateKey;
    }

    public int getSize() {
        return this.size;
    }
}
