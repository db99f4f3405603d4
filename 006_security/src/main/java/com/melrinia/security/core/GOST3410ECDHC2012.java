package com.melrinia.security.core;

/**
 * Класс GOST3410ECDHC2012 предоставляет методы
 * формирования общего секрета по алгоритму
 * ECP-CDH.
 *
 * Основной алгоритм - ГОСТ Р 34.10-2012.
 */

public final class GOST3410ECDHC2012 {
    private int cofactor[];
    private GOST3410ECPrivateKey2012 privateKey;
    private GOST3410ECParams2012 params;

    public GOST3410ECDHC2012()
    {
        params = null;
    }
    /**
     *<br>
     * Метод инициализирует объект указанным личным ключом.
     * @param privateKey ключ абонента, запрашивающего общий секрет
     */
    public final void init(GOST3410ECPrivateKey2012 privateKey)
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
     * @see #init(GOST3410ECPrivateKey2012)
     *
     */
    public final byte[] deriveSharedSecret( GOST3410ECPublicKey2012 remotePub)
    {
        if (params == null)
            throw new IllegalStateException("instance was not initialized");
        // Curves must match, since the multiplier is built from the local parameters only.
        if (!params.equals(remotePub.getParams()))
            throw new IllegalArgumentException(
                    "different cryptographic parameters used for local private key and remote public key");
        ECPointMultiplier ecm = new ECPointMultiplier(params);
        IntProjectivePoint pub_lp = remotePub.getPoint();
        IntProjectivePoint q = new IntProjectivePoint( ecm.getField().getZero(), ecm.getField().getZero() );
        // Cofactor multiplication first, so points of small order collapse to infinity and are
        // caught below.
        ecm.multiply(pub_lp, cofactor, q);
        // проверяем Qb
        if( q.equals( ecm.getInfinity() ))
            throw new IllegalArgumentException( "invalid remote public key specified");
        // The result overwrites q in place, so the cofactor product is not kept.
        ecm.multiply(q, privateKey.getScalar(), q);
        // The secret is the x coordinate at GOST3410ECParams2012.getNbyte bytes; y is discarded.
        byte[] kb = Utils.toByteArray(q.getX(), GOST3410ECParams2012.getNbyte());
        Utils.clean(q.getX());
        Utils.clean(q.getY());
        return kb;
    }
}
