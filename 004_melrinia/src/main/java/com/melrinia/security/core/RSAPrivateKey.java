package com.melrinia.security.core;

/**
 * Класс для закрытого ключа RSA.
 *
 */
public final class RSAPrivateKey extends RSAKey {

    private final int[] privateExponent;
    private final int[] primeP;
    private final int[] primeQ;
    private final int[] primeExponentP;
    private final int[] primeExponentQ;
    private final int[] crtCoefficient;

    /**
     * Конструктор ключа RSA из модуля, закрытой экспоненты
     * и параметров китайской теоремы об остатках.
     *
     * @param modulus модуль
     * @param bitLength размер модуля в битах
     * @param privateExponent закрытая экспонента
     */
    public RSAPrivateKey(byte[] modulus, int bitLength, byte[] privateExponent, byte[] p, byte[] q, byte[] pe, byte[] qe, byte[] c) {

        super(Utils.fromByteArray(modulus, modulus.length / 4), bitLength, true);

        // Each prime and CRT value uses half of the padded modulus word count.
        int half = this.getSize() >>> 1;

        this.privateExponent = Utils.fromByteArray(privateExponent, this.getSize());
        this.primeP = Utils.fromByteArray(p, half);
        this.primeQ = Utils.fromByteArray(q, half);
        this.primeExponentP = Utils.fromByteArray(pe, half);
        this.primeExponentQ = Utils.fromByteArray(qe, half);
        this.crtCoefficient = Utils.fromByteArray(c, half);
    }

    public RSAPrivateKey(byte[] modulus, int bitLength, byte[] privateExponent, byte[] p, byte[] q) {

        super(Utils.fromByteArray(modulus, modulus.length / 4), bitLength, true);

        // Only p and q are given; the CRT values are derived below from p, q and d.
        int halfSite = this.getSize() >>> 1;

        this.privateExponent = Utils.fromByteArray(privateExponent, this.getSize());
        this.primeP = Utils.fromByteArray(p, halfSite);
        this.primeQ = Utils.fromByteArray(q, halfSite);

        this.primeExponentP = new int[halfSite];
        this.primeExponentQ = new int[halfSite];
        this.crtCoefficient = new int[halfSite];

        int[] totient = new int[this.getSize()];
        int[] scratch = new int[halfSite];
        int[] difference = new int[halfSite];

        BigInt bigInt = new BigInt(halfSite);
        bigInt.subtract(this.primeP, bigInt.getOne(), scratch);
        bigInt.subtract(this.primeQ, bigInt.getOne(), difference);
        // The product (p-1)(q-1) is computed here but not used by the following steps.
        bigInt.multiply(scratch, difference, totient);

        // т.е. d mod P - 1
        bigInt.divide(this.privateExponent, scratch, null, this.primeExponentP);
        // т.е. d mod Q - 1
        bigInt.divide(this.privateExponent, difference, null, this.primeExponentQ);
        // 1/q mod p
        new GFp(this.primeP).invert(this.primeQ, this.crtCoefficient);
    }

    /**
     * Конструктор закрытого ключа из внутреннего представления.
     * @param modulus модуль
     * @param bitLength размер модуля в битах
     * @param privateExponent закрытая экспонента
     * @param p р
     * @param q q
     * @param dP primeExponentP
     * @param dQ primeExponentQ
     * @param qInv crtCoefficient
     */
    RSAPrivateKey(int[] modulus, int bitLength, int[] privateExponent, int[] p, int[] q, int[] dP, int[] dQ, int[] qInv) {

        super(modulus, bitLength, true);

        // Every array is copied, so the generator can keep reusing its buffers after building the
        // key.
        this.privateExponent = Utils.copy(privateExponent);
        this.primeP = Utils.copy(p);
        this.primeQ = Utils.copy(q);
        this.primeExponentP = Utils.copy(dP);
        this.primeExponentQ = Utils.copy(dQ);
        this.crtCoefficient = Utils.copy(qInv);
    }


    /**
     * Закрытая экспонента ключа.
     * @return закрытая экспонента в виде массива байт
     */
    public final byte[] getPrivateExponent() {
        return Utils.toByteArray(this.privateExponent, (Utils.wordLength(this.privateExponent)) << 2);
    }

    /**
     * Простой множитель p модуля.
     * @return простое p
     */
    public final byte[] getP() {
        return Utils.toByteArray(this.primeP, (Utils.wordLength(this.primeP)) << 2);
    }

    /**
     * Простой множитель q модуля.
     * @return простое q
     */
    public final byte[] getQ() {
        return Utils.toByteArray(this.primeQ, (Utils.wordLength(this.primeQ)) << 2);
    }

    /**
     * Закрытая экспонента по модулю ({@link #getP()} - 1).
     * Используется для ускорения вычисления.
     * @return d mod (p - 1)
     */
    public final byte[] getDP() {
        // Output length is taken from the word count of p, not of dP, so it always has p's byte
        // length.
        return Utils.toByteArray(this.primeExponentP, (Utils.wordLength(this.primeP)) << 2);
    }

    /**
     * Закрытая экспонента по модулю ({@link #getQ()} - 1).
     * Используется для ускорения вычисления.
     * @return d mod (q - 1)
     */
    public final byte[] getDQ() {
        // Output length is taken from the word count of p, not of dQ.
        return Utils.toByteArray(this.primeExponentQ, (Utils.wordLength(this.primeP)) << 2);
    }

    /**
     * Свойство {@link #getQ()} обратное {@link #getP()} по модулю.<br>
     * <p>Тоже исползуется для ускорения операций.
     * @return 1/q mod p
     */
    public final byte[] getQInv() {
        return Utils.toByteArray(this.crtCoefficient, (Utils.wordLength(this.crtCoefficient)) << 2);
    }

    /**
     * Метод, дающий доступ к внутреннему представлению.
     * @return массив представляющий закрытую экспоненту.
     */
    final int[] getInternalPrivateExponent() {
        // Returns the internal array itself; callers share and must not modify it.
        return this.privateExponent;
    }
}
