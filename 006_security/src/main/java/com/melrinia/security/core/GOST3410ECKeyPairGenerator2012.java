package com.melrinia.security.core;

/**
 * public final class GOST3410ECKeyPairGenerator2012 реализует генератор
 * ключевой пары по
 * алгоритму, определенному ГОСТ Р 34.10-2012
 *
 */
public final class GOST3410ECKeyPairGenerator2012
{
    private SecurePRNG random;
    private GOST3410ECPrivateKey2012 privateKey = null;
    private GOST3410ECPublicKey2012 publicKey = null;
    private GOST3410ECParams2012 ns;

    /**
     * Конструктор от ГПСЧ, обеспечивающий создание экземпляра класса
     * для множественного использования.
     *
     * @param ns параметры преобразования
     * @param random ГПСЧ, используемый для генерации ключей
     */
    public GOST3410ECKeyPairGenerator2012(GOST3410ECParams2012 ns,SecurePRNG random)
    {
        this.random = random;
        this.ns = ns;
    }
    /**
     * Метод, обеспечивающий генерацию пары ключей - закрытого ключа и
     * соответствующего ему открытого ключа.
     */
    public final void generate()
    {
        // This variant uses 16-int, 512-bit words, so every buffer below must also hold 16 ints.
        int[] q = ns.orderWords();
        BigInt bigint = new BigInt(16);
        int[] q_2 = new int[16];
        // q-2 as upper bound, shifted by the following +1 so d is never 0.
        bigint.subtract(q,bigint.getTwo(),q_2);
        int[] d = new int[16];
        bigint.getRandomNumber(random,q_2,d);
        // Worked example: a random value of 0 gives d = 1, and q-2 gives d = q-1.
        bigint.add(d,bigint.getOne(),d);
        privateKey = new GOST3410ECPrivateKey2012(ns, d);
        // The public key is derived right away, so getPrivate and getPublic always return a
        // matching pair.
        publicKey=getPublicByPrivate(privateKey);
    }

    /**
     * Метод, позволяющий получить закрытый ключ из сгенерированной пары
     *
     * @return сгенерированный закрытый ключ
     * @exception IllegalStateException Это исключение возбуждается, если
     * ключи не были сгенерированы.
     */
    public final GOST3410ECPrivateKey2012 getPrivate()
    {
        if(privateKey == null)throw new IllegalStateException("key pair were not generated");
        return privateKey;
    }

    /**
     * Метод, позволяющий получить открытый ключ из сгенерированной пары.
     *
     * @return сгенерированный открытый ключ
     * @exception IllegalStateException Это исключение возбуждается, если
     * ключи не были сгенерированы.
     */
    public final GOST3410ECPublicKey2012 getPublic()
    {
        if(publicKey == null)throw new IllegalStateException("key pair were not generated");
        return publicKey;
    }

    /**
     * Метод, позволяющий получить параметры сгенерированной ключевой пары.
     *
     * @return параметры преобразования для ключевой пары
     */
    public final GOST3410ECParams2012 getParams()
    {
        return ns;
    }

    /**
     * Usable without a generator instance, for example to rebuild a public key from a stored
     * private key.
     */
    public static GOST3410ECPublicKey2012 getPublicByPrivate(GOST3410ECPrivateKey2012 key)
    {
        GOST3410ECParams2012 params = key.getParams();
        ECPointMultiplier ecm=new ECPointMultiplier(params);
        IntProjectivePoint p = params.getBasePoint();
        // Zero-initialised target; multiply writes the result into it.
        IntProjectivePoint q=new IntProjectivePoint(ecm.getField().getZero(),ecm.getField().getZero());
        ecm.multiply(p,key.getScalar(),q);
        return new GOST3410ECPublicKey2012(params,q);
    }
}
