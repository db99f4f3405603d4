package com.melrinia.security.core;

public final class GOST3410ECPublicKey {
	/** Параметры открытого ключа цифровой подписи */
	private GOST3410ECParams params;
	/**
	 * Точка Q открытого ключа
	 */
	private IntProjectivePoint point;

	/**
	 * Creates instance of this class for the public key and parameters.
	 * @param params key parameters
	 * @param cqc EC point <Q> with compacted coordinates
	 */
	public GOST3410ECPublicKey(GOST3410ECParams params, byte[] cqc) {
		GFp field = new GFp(params.primeWords());
		// Accepts at most 33 bytes: one sign byte, which must be 0 or 1, followed by up to 32
		// bytes of X. An empty array fails at cqc[0] with ArrayIndexOutOfBoundsException.
		if (cqc.length > 33 ||
			cqc[0] != 0 && cqc[0] != 1) // invalid compressed public key specified
		{
			throw new IllegalArgumentException("invalid compressed public key specified");
		}
	// make X coordinate
		byte[] xbytes = new byte[cqc.length-1];
		System.arraycopy(cqc, 1, xbytes, 0, cqc.length-1);
		// 8 words make up the 256-bit field of the 2001 parameters.
		int[] xq = Utils.fromByteArray(xbytes, 8); // size of prime field in ints
	// check
		if(BigInt.bitLength (xq) == 0 || BigInt.compare (xq, field.getOrder()) >= 0)
				{ throw new IllegalArgumentException("invalid compressed public key specified"); }
	// calculate y = sqrt (x^3 + ax + b) (mod p)
		int[] yq = new int[8]; // size of prime field in ints
		int[] a = params.coefAWords();
		int[] b = params.coefBWords();
		field.square (xq, yq); // y = x^2
		field.add (yq, a, yq); // y = x^2 + a
		field.multiply (xq, yq, yq); // y = x^3 + ax
		field.add (yq, b, yq); // y = x^3 + ax + b
		// If x^3+ax+b has no square root mod p, then no point has that X, so the key is rejected.
		if(!field.squareRoot (yq, yq)) // квадратный корень не существует
			throw new IllegalArgumentException("invalid compressed public key specified");
		// choose the root whose lowest bit matches the sign byte
		if (BigInt.getBit (yq, 0) != (cqc[0] & 1))
			field.subtract (field.getZero(), yq, yq);
		// Either root satisfies the curve equation, so no separate isOnCurve check is needed here.
		this.point = new IntProjectivePoint (xq, yq);
		this.params = params;
	}

	/**
	 * Creates instance of this class for the public key and parameters.
	 * @param params key parameters
	 * @param xbytes X coordinate of public key <Q> point
	 * @param ybytes Y coordinate of public key <Q> point.
	 */
	public GOST3410ECPublicKey(GOST3410ECParams params, byte[] xbytes, byte[] ybytes) {
		GFp field = new GFp(params.primeWords());
		int[] xq = Utils.fromByteArray(xbytes, 8);     // input is BE
		int[] yq = Utils.fromByteArray(ybytes, 8);     // input is BE

		this.params = params;
		// The point is built before validation; when a check fails the constructor throws, so no
		// object carrying the point escapes.
		this.point = new IntProjectivePoint(xq, yq);

		// The length test stops oversized input from passing after conversion to 8 words; zero
		// coordinates are rejected.
		if (BigInt.bitLength (xq) == 0 || xbytes.length > 32
		                 || BigInt.compare(xq, field.getOrder()) >= 0)
		{
			throw new IllegalArgumentException("condition 0 < Qx < p is not met");
		}
		if (BigInt.bitLength (yq) == 0 || ybytes.length > 32
		                 || BigInt.compare(yq, field.getOrder()) >= 0)
		{
			throw new IllegalArgumentException("condition 0 < Qy < p is not met");
		}
		/*
		 *  Проверка принадлежности открытого ключа исходной кривой: (поскольку
		 *  все требуемые параметры уже проверены к этому моменту). <T>.{x,y}
		 *  должны удовлетворять примитивному представлению эллиптической кривой:
		 *  x^3 + ax + b - y^2 = 0 (mod p).
		 */
		ECPointMultiplier me = new ECPointMultiplier(params);
		if (!me.isOnCurve(point))
			throw new IllegalArgumentException
				("public key is not a point on the elliptic curve");
	}

	/**
	 * Creates instance of this class for the public key and parameters.
	 * @param params key parameters
	 * @param point public key <Q> point object
	 */
	GOST3410ECPublicKey (GOST3410ECParams params, IntProjectivePoint point) {
		this.params = params;
		this.point = point;
	}

	/**
	 * Получить X-координату точки Q в BE формате.<br>
	 */
	public final byte[] getQx() {
		return Utils.toByteArray(point.getX(), GOST3410ECParams.getNbyte());
	}

	/**
	 * Получить Y-координату точки Q в BE формате.<br>
	 */
	public final byte[] getQy() {
		return Utils.toByteArray(point.getY(), GOST3410ECParams.getNbyte());
	}

	/**
	 * Получить точку Q в сжатом представлении: первый байт -- младший бит координаты Y,
	 * далее координата X.
	 */
	public final byte[] getQc() {
		byte[] x = Utils.toByteArray(this.point.getX(), GOST3410ECParams.getNbyte());
		// Output is 33 bytes: the low bit of Y, then X padded to 32 bytes. This is the form the
		// cqc constructor reads.
		byte[] result = new byte[GOST3410ECParams.getNbyte() + 1]; // +1 byte for compact sign
		result[0] = (byte) BigInt.getBit(this.point.getY(), 0); // compact sign
		System.arraycopy(x, 0, result, 1, x.length); // copy x to result
		return result;
	}

	/** Вернуть параметры открытого ключа */
	public final GOST3410ECParams getParams () {
		return params;
	}

	/**
	 * Задать опции оптимизации точки Q: заполнить точку Q таблицей предварительно вычисленных
	 * значений, чтобы ускорить операции умножения точки на скаляр.
	 * @param i Опции оптимизации точки Q.
	 * @see #getOptData()
	 */
	public final synchronized void setOptLevel(int i) {
		if (Utils.getWidthByOptLevel(i) != 0) {
			IntProjectivePoint[] prec = new ECPointMultiplier(this.params).precompute(
				this.point, Utils.getWidthByOptLevel(i));
			this.point.setPrecomputed(prec);
		} else {
			this.point.setPrecomputed(null);
		}
	}

	/**
	 * Установить предвычисленные данные для точки Q. Если входной
	 * параметр равен null, то дополнительные данные будут удалены.
	 * @param data Предвычисленные данные для точки Q.
	 * @see #getOptData()
	 */
	public final synchronized void setOptData(byte[] data) {
		if (data != null) {
			ECPointMultiplier me = new ECPointMultiplier(this.params);
			IntProjectivePoint[] prec = me.decodePrecomputation(data);
			// проверка, что предвычисления построены для этой точки
			IntProjectivePoint checkPoint = new IntProjectivePoint(prec[1].getX(), prec[1].getY());
			me.getField().fromInternalDomain(checkPoint.getX(), checkPoint.getX());
			me.getField().fromInternalDomain(checkPoint.getY(), checkPoint.getY());
			// The old table is left untouched when the check fails.
			if (!this.point.equals(checkPoint)) {
				throw new IllegalArgumentException("precomputations are not for current public key");
			}
			this.point.setPrecomputed(prec);
		} else {
			this.point.setPrecomputed(null);
		}
	}

	/**
	 * Получить предвычисленные данные для точки Q, если такие данные в данный момент определены.
	 * Если дополнительные данные отсутствуют возвращается null.
	 * @see #setOptData(byte[] data)
	 */
	public final synchronized byte[] getOptData() {
		IntProjectivePoint[] prec = this.point.getPrecomputed();
		byte[] result;
		if (prec != null) {
			result = new ECPointMultiplier(this.params).encodePrecomputation(prec);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Вернуть точку Q внутреннего представления.
	 */
	final IntProjectivePoint getPoint () {
		return point;
	}
}
