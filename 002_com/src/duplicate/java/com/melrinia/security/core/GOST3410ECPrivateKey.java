package com.melrinia.security.core;

/**
 * Тип для представления закрытого ключа ГОСТ Р 34.10-2001
 */
public final class GOST3410ECPrivateKey {

    private int[] d;
    private GOST3410ECParams params;

    /**
     * Основной конструктор
     *
     * @param params параметры кривой
     * @param dBuffer буфер с закрытым ключом
     * @throws IllegalArgumentException если нарушается условие для закрытого ключа 0 < d < q
     */
    public GOST3410ECPrivateKey(GOST3410ECParams params, byte[] dBuffer) throws IllegalArgumentException {
        // The key is read into as many words as q has, so it is compared at q's width.
        int[] q = params.getInternalQ();
        int[] d = BigInt.fromByteArray(dBuffer, q.length);

        // Zero and values >= q are both rejected, because d must lie in the open interval (0, q).
        if (BigInt.bitLength(d) == 0 || BigInt.compare(d, q) >= 0) {
            throw new IllegalArgumentException(
                    "condition 0 < d < q is not met");
        }

        this.params = params;
        this.d = d;
    }

    /**
     * Специальный конструктор для ключегенератора
     */
    GOST3410ECPrivateKey(GOST3410ECParams params, int[] d) {
        this.params = params;
        this.d = d;
    }

    /**
     * Возвращает закрытый ключ в виде массива байтов
     *
     * @return закрытый ключ в виде массива байтов
     */
    public byte[] getD() {
        return BigInt.toByteArray(d);
    }

    /**
     * Получение параметров ключа
     *
     * @return параметры ключа
     */
    public GOST3410ECParams getParams() {
        return params;
    }

    /**
     * Возвращает значение ключа
     *
     * @return int[] значение ключа
     */
    int[] getInternalD() {
        // Returns the internal array without copying.
        return d;
    }

}
