package com.melrinia.security.core;

/**
 * Класс для формирования и проверки квази-цифровой подписи согласно
 * ГОСТ Р 34.10-2001.
 *
 */
public final class GOST3410ECSign {

    private GFp gfq;
    private GOST3410ECParams params;
    private int[] privateKey = null;
    private ECPoint publicKey = null;
    private ECurve ec;
    private SecurePRNG prng;

    // temp fields
    private final byte[] rbytes;
    private final byte[] sbytes;
    private final int[] r = new int[8];
    private final int[] s = new int[8];
    private final int[] e = new int[8];
    private final int[] k = new int[8];
    private final int[] z1 = new int[8];
    private final int[] z2 = new int[8];
    private final int[] v = new int[8];
    private final int[] R = new int[8];
    private final ECPoint C;
    /**
     * Double width, so a 256-bit value can be placed in it and reduced mod q.
     */
    private final int[] res = new int[16];

    /**
     * Основной конструктор
     */
    public GOST3410ECSign() {
        this.rbytes = new byte[32];
        this.sbytes = new byte[32];
        this.C = new ECPoint(new int[8], new int[8]);
    }

    /**
     * Инициализирует <code>gost3410</code> для формирования квази-цифровой
     * подписи.
     *
     * @param key  закрытый ключ,
     * @param prng ссылка на генератор случайных чисел
     */
    public void initSign(GOST3410ECPrivateKey key, SecurePRNG prng) {
        // The curve and field objects are rebuilt only when the parameters change; otherwise the
        // cached ones are reused.
        if (!key.getParams().equals(this.params)) {
            this.params = key.getParams();
            this.ec = new ECurve(this.params);
            this.gfq = new GFp(this.params.getInternalQ());
        }
        this.prng = prng;
        this.privateKey = key.getInternalD();
        // Clearing the other key makes the instance sign-only until initVerify is called.
        this.publicKey = null;
    }

    /**
     * Формирует цифровую подпись согласно ГОСТ Р 34.10-2001.
     *
     * @param hash хэш значение подписываемых данных. Размер массива не должен
     *             превышать 32.
     * @return байтовое представление цифровой подписи
     * @throws IllegalArgumentException если размер хэша превышает 32 байта
     * @throws IllegalStateException    если инстанс не был инициализирован
     *                                  закрытым ключом
     */
    public byte[] sign(byte[] hash) throws IllegalStateException {

        if (this.privateKey == null) {
            if (this.publicKey != null) {
                throw new IllegalStateException(
                        "instance is initialized for verification of digital signature");
            }
            throw new IllegalStateException("instance was not initialized");
        }
        if (hash.length > 32) {
            throw new IllegalArgumentException("wrong hash length");
        }
        ECPoint g = this.params.getBasePoint();
        BigInt bi = this.gfq.bigInt;
        // A hash shorter than 32 bytes is taken as a smaller number; it is reduced mod q to get e.
        BigInt.fromByteArray(hash, res);
        this.gfq.reduce(res, e);

        // 1. Если e (alpha) mod q = 0, то e = 1;
        if (BigInt.equals(e, bi.zero)) {
            Utils.copy(bi.one, e);
        }

        // Repeats with a fresh k until both r and s are nonzero, as the standard requires.
        while (true) {
            // 2. Генерация k (0 < k < q)
            bi.getRandomNumber(prng, this.gfq.getOrder(), k);

            // 3. Вычислить C = [k]g, где g - базовая точка порядка q
            this.ec.multiply(g, k, C);
            // Вычислить r = xC mod q. Если r = 0, то перейти к шагу 2.
            Utils.copy(C.x, res);// размер ненулевой
            this.gfq.reduce(res, r);
            if (BigInt.equals(r, bi.zero)) {
                continue;
            }
            // 4. Вычислить s = (e * k + rd) mod q.
            // Если s = 0, то перейти к шагу 2.
            this.gfq.multiply(r, privateKey, s);
            this.gfq.multiply(e, k, k);
            this.gfq.add(s, k, s);
            if (BigInt.equals(s, bi.zero)) {
                continue;
            }
            // 5. s и r переводятся в двоичные последовательности.
            byte[] sign = new byte[64];
            BigInt.toByteArray(r, rbytes);
            BigInt.toByteArray(s, sbytes);
            // 6. Подпись формируется в виде цепочки длины 64 байта
            // (|| — конкатенация) sign = ( r || s ).
            System.arraycopy(rbytes, 0, sign, 0, 32);
            System.arraycopy(sbytes, 0, sign, 32, 32);
            return sign;
        }
    }

    /**
     * Инициализирует <code>gost3410</code> для проверки квази-цифровой
     * подписи.
     *
     * @param key открытый ключ, для которого осуществляется проверка
     *            цифровой подписи
     */
    public void initVerify(GOST3410ECPublicKey key) {
        if (!key.getParams().equals(this.params)) {
            this.params = key.getParams();
            this.ec = new ECurve(this.params);
            this.gfq = new GFp(this.params.getInternalQ());
        }

        this.publicKey = key.getInternalQ();
        // Clearing the private key makes the instance verify-only until initSign is called.
        this.privateKey = null;
    }

    /**
     * Проверяет корректность цифровой подписи согласно ГОСТ Р 34.10-2001.
     *
     * @param hash хэш значение подписываемых данных. Размер массива не должен
     *             превышать 32.
     * @param sign байтовое представление цифровой подписи, размер которой
     *             равен 64.
     * @return true - если подпись корректна
     * @throws IllegalStateException    если инстанс не был инициализирован
     * @throws IllegalArgumentException если размер цифровой подписи не равен 64
     *                                  или размер хэша превышает 32
     */
    public boolean verify(byte[] hash, byte[] sign)
            throws IllegalStateException {

        if (this.publicKey == null) {
            if (this.privateKey != null) {
                throw new IllegalStateException(
                        "instance is initialized for generation of digital signature");
            }
            throw new IllegalStateException("instance was not initialized");
        }

        // 0. Проверить соответствие размера хэша и цифровой подписи.
        if (hash.length > 32) {
            throw new IllegalArgumentException("wrong hash length");
        }

        if (sign.length != 64) {
            throw new IllegalArgumentException("wrong sign length");
        }
        ECPoint g = this.params.getBasePoint();
        BigInt bi = this.gfq.bigInt;
        // 1. Извлечь из sign значения r и s
        // (первые 32 байта sign соответствуют r, последние 32 байта s)

        System.arraycopy(sign, 0, rbytes, 0, 32);
        BigInt.fromByteArray(rbytes, r);
        System.arraycopy(sign, 32, sbytes, 0, 32);
        BigInt.fromByteArray(sbytes, s);

        // r and s outside [1, q-1] are rejected before any curve arithmetic is done.
        if (BigInt.compare(r, this.gfq.getOrder()) >= 0
                || BigInt.compare(s, this.gfq.getOrder()) >= 0
                || BigInt.compare(r, bi.zero) <= 0
                || BigInt.compare(s, bi.zero) <= 0) {
            return false;
        }
        // Вычислить e = hash mod q
        BigInt.fromByteArray(hash, res);
        this.gfq.reduce(res, e);

        // 2. Если e(alpha) mod q = 0 то e = 1;
        if (BigInt.equals(e, bi.zero)) {
            Utils.copy(bi.one, e);
        }
        // 3. Вычислить значение
        // v = e(аlpha)^-1 mod q;
        this.gfq.invert(e, v);
        // 4. Вычислить значения
        // z1 = sv mod q и z2 = (-r)v mod q.
        this.gfq.multiply(v, s, z1);
        this.gfq.multiply(v, r, z2);
        this.gfq.subtract(bi.zero, z2, z2);
        // 5.Вычислить точку эллиптической кривой
        // C = z1 * g + z2 * Q и вычислить
        // R = xc mod q, где xc - x-координата точки C.
        this.ec.multiply(g, z1, this.publicKey, z2, C);
        Utils.copy(C.x, res);// размер ненулевой
        this.gfq.reduce(res, R);
        // 6. При равенстве R и r подпись принимается. В противном случае
        // подпись неверна.
        if (BigInt.equals(R, r)) {
            return true;
        }
        return false;
    }
}
