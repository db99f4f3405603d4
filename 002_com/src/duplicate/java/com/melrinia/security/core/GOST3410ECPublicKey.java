package com.melrinia.security.core;

/**
 * Тип для представления открытого ключа ГОСТ Р 34.10-2001
 */
public final class GOST3410ECPublicKey {
    private ECPoint Q;
    private GOST3410ECParams params;


    /**
     * Конструирует открытый ключ ГОСТ Р 34.10-2001 из сжатого представления
     *
     * @param params   параметры открытого ключа (кривой)
     * @param Qcompact сжатое представление открытого ключа
     */
    public GOST3410ECPublicKey(GOST3410ECParams params,
                               byte[] Qcompact) throws IllegalArgumentException {
        GFp fq = new GFp(params.getInternalP());
        // Byte 0 carries the parity of y and the rest is x; an empty array makes the length
        // negative, and System.arraycopy then throws.
        byte[] Qx = new byte[Qcompact.length - 1];
        System.arraycopy(Qcompact, 1, Qx, 0, Qcompact.length - 1);
        int[] qx = BigInt.fromByteArray(Qx, 8);

        // x must lie in (0, p) before y can be recovered.
        if (BigInt.bitLength(qx) == 0 || BigInt.compare(qx, fq.getOrder()) >= 0) {
            throw new IllegalArgumentException("invalid compressed public key specified");
        }
        int[] qy = new int[8];
        int[] a = params.getInternalA();
        int[] b = params.getInternalB();

        // A. qy^2 = qx^3 + A * qx + B mod p
        fq.square(qx, qy);
        fq.add(qy, a, qy);
        fq.multiply(qx, qy, qy);
        fq.add(qy, b, qy);
        // B. qy = sqrt(qy) mod p
        // C. В противном случае (если sqrt(w) не существует) ошибка
        if (!fq.squareRoot(qy, qy)) {
            throw new IllegalArgumentException("invalid compressed public key specified");
        }
        // Of the two roots y and p-y, pick the one whose lowest bit matches the flag byte; p is
        // odd, so the two roots differ in parity.
        if (BigInt.getBit(qy, 0) != (Qcompact[0] & 1)) {
            // Д. иначе qy = -qy
            fq.subtract(fq.zero, qy, qy);
        }

        this.Q = new ECPoint(qx, qy);
        this.params = params;
    }

    /**
     * Конструирует открытый ключ ГОСТ Р 34.10 из пары байтовых массивов,
     * соответствующих его x и y координатам на эллиптической кривой.
     *
     * @param params байтовое представление параметров открытого ключа (кривой)
     * @param qx     x-координата открытого ключа
     * @param qy     y-координата открытого ключа
     * @throws IllegalArgumentException если условие 0 < qx, qy < p не соблюдается
     *                                  или точка не лежит на кривой
     */
    public GOST3410ECPublicKey(GOST3410ECParams params,
                               byte[] qx, byte[] qy) throws IllegalArgumentException {
        GFp fq = new GFp(params.getInternalP());


        int[] x = BigInt.fromByteArray(qx, 8);
        int[] y = BigInt.fromByteArray(qy, 8);
        this.params = params;
        // Q is assigned before the checks, but an exception still leaves no object for the caller
        // to use.
        Q = new ECPoint(x, y);
        if (BigInt.bitLength(x) == 0 || BigInt.compare(x, fq.getOrder()) >= 0) {
            throw new IllegalArgumentException("condition 0 < Qx < p is not met");
        }
        if (BigInt.bitLength(y) == 0 || BigInt.compare(y, fq.getOrder()) >= 0) {
            throw new IllegalArgumentException("condition 0 < Qy < p is not met");
        }

        ECurve ec = new ECurve(params);
        // Points that are off the curve are rejected here; subgroup membership is checked
        // separately by validate.
        if (!ec.isOnCurve(Q))
            throw new IllegalArgumentException("public key is not a point on the elliptic curve");
    }

    /**
     * Used when the point is computed from a private key, so the range and curve checks are
     * skipped.
     */
    GOST3410ECPublicKey(GOST3410ECParams params, ECPoint q) {
        this.params = params;
        this.Q = q;
    }

    /**
     * Проверяет корректность открытого ключа ГОСТ Р 34.10-2001,
     * при этом проверка Qx и Qy в интервале (0;p) выполняется конструктором
     *
     * @return true - если проверка прошла успешно
     */
    public boolean validate() {
        ECurve c = new ECurve(params);
        int[] q = params.getInternalQ();
        ECPoint PP = new ECPoint(c.gf.zero, c.gf.zero);

		/*
		 * Если [q]Q = 0 => ключ корректный,
		 * иначе ключ некорректный
		 */
        c.multiply(Q, q, PP);
        if (!PP.equals(c.ZERO)) {
            return false;
        }
        return true;
    }

    /**
     * Возвращает координату X открытого ключа
     *
     * @return массив, содержащий открытый ключ
     */
    public byte[] getQx() {
        return BigInt.toByteArray(Q.x);
    }

    /**
     * Возвращает координату Y открытого ключа
     *
     * @return массив, содержащий открытый ключ
     */
    public byte[] getQy() {
        return BigInt.toByteArray(Q.y);
    }

    /**
     * Возвращает открытый ключ в сжатом виде
     *
     * @return массив, содержащий компактное представление открытого ключа
     */
    public byte[] getQc() {
        byte[] Qx = BigInt.toByteArray(Q.x);
        byte[] Qc = new byte[Qx.length + 1];
        // The compact form is byte 0 = lowest bit of y, followed by x; the point-compression
        // constructor reads it back.
        Qc[0] = (byte) BigInt.getBit(Q.y, 0);
        System.arraycopy(Qx, 0, Qc, 1, Qx.length);
        return Qc;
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
     * Выбирает уровень оптимизации, влияющий на скорость операций.
     *
     * @param level уровень оптимизации
     * @return структуру с точками для быстрого умножения (таблица)
     */
    public byte[] setOptLevel(final int level) {
        ECurve ec = new ECurve(params);
        // Builds a precomputation table for Q, sized by the optimisation level, and returns it for
        // later reuse.
        return ec.setPrecomp(Q, Utils.getWidthByOptLevel(level));
    }

    /**
     * Устанавливает для точки готовую таблицу предвычислений
     *
     * @param table таблица предвычислений
     * @see #setOptLevel(int)
     */
    public void setOptLevel(final byte[] table) {
        ECurve ec = new ECurve(params);
        ec.setPrecomp(Q, table);
    }

    /**
     * для vko, sign и verify
     *
     * @return открытый ключ в виде точки на эллиптической кривой
     */
    ECPoint getInternalQ() {
        return Q;
    }

}
