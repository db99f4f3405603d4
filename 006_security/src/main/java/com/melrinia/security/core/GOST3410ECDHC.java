package com.melrinia.security.core;

/**
 * Класс GOST3410ECDHC предоставляет методы
 * формирования общего секрета по алгоритму
 *   ECP-CDH.
 *
 * Основной алгоритм - ГОСТ Р 34.10-2001.
 */

public final class GOST3410ECDHC {
	private int cofactor[];
	private GOST3410ECPrivateKey privateKey;
	private GOST3410ECParams params;

	public GOST3410ECDHC()
	{
		params = null;
	}
	/**
	 *<br>
	 * Метод инициализирует объект указанным личным ключом.
	 * @param privateKey ключ абонента, запрашивающего общий секрет
	 */
	public final void init(GOST3410ECPrivateKey privateKey)
	{
		params = privateKey.getParams();
		cofactor = params.getCofactor();
		this.privateKey = privateKey;
	}
	/**
	 *<br>
	 * Метод, соответствующий ECP-CDH.
	 * @param remotePub  публичный ключ абонента, с которым проводится
	 * формирование общего секрета
	 * @return общий секрет, полученный по алгоритму
	 *  ECP-CDH
	 * @exception IllegalStateException  экземпляр класса не был инициализирован
	 * @exception IllegalArgumentException различные криптографические параметры
	 * используются для личного ключа и публичного ключа партнера
	 *
	 * <br>
	 *<br>
	 * @see #init(GOST3410ECPrivateKey)
	 *
	 */
	public final byte[] deriveSharedSecret( GOST3410ECPublicKey remotePub)
	{
		if (params == null)
			throw new IllegalStateException("instance was not initialized");
		// Both keys must use the same curve parameters, or the point multiplication would mix
		// curves.
		if (!params.equals(remotePub.getParams()))
			throw new IllegalArgumentException(
				"different cryptographic parameters used for local private key and remote public key");
		ECPointMultiplier ecm = new ECPointMultiplier(params);
		IntProjectivePoint pub_lp = remotePub.getPoint();
		IntProjectivePoint q = new IntProjectivePoint( ecm.getField().getZero(), ecm.getField().getZero() );
		// Multiplying by the cofactor first removes any small-subgroup component of the remote
		// point.
		ecm.multiply(pub_lp, cofactor, q);
		// проверяем Qb
		if( q.equals( ecm.getInfinity() ))
			throw new IllegalArgumentException( "invalid remote public key specified");
		ecm.multiply(q, privateKey.getScalar(), q);
		// Only the x coordinate, at the fixed length getNbyte, forms the secret.
		byte[] kb = Utils.toByteArray(q.getX(), GOST3410ECParams.getNbyte());
		// Coordinates are wiped once the secret bytes are extracted.
		Utils.clean(q.getX());
		Utils.clean(q.getY());
		return kb;
	}


}
