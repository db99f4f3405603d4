package com.melrinia.security.core;

/**
* public final class GOST3410ECKeyPairGenerator реализует генератор 
* ключевой пары по 
* алгоритму, определенному ГОСТ Р 34.10-2001
*
*/
public final class GOST3410ECKeyPairGenerator
{
	private SecurePRNG random;
	private GOST3410ECPrivateKey privateKey = null;
	private GOST3410ECPublicKey publicKey = null;
	private GOST3410ECParams ns;

/**
* Конструктор от ГПСЧ, обеспечивающий создание экземпляра класса 
* для множественного использования. 
* 
* @param ns параметры преобразования
* @param random ГПСЧ, используемый для генерации ключей
*/
	public GOST3410ECKeyPairGenerator(GOST3410ECParams ns,SecurePRNG random)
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
		// Order words use the 8-int, 256-bit layout shared by BigInt(8).
		int[] q = ns.orderWords();
		BigInt bigint = new BigInt(8);
		int[] q_2 = new int[8];
		// q-2 as upper bound; after adding 1 the private key falls in 1..q-1 if getRandomNumber
		// returns values below its bound.
		bigint.subtract(q,bigint.getTwo(),q_2);
		int[] d = new int[8];
		bigint.getRandomNumber(random,q_2,d);
		bigint.add(d,bigint.getOne(),d);
		privateKey = new GOST3410ECPrivateKey(ns, d);
		// Overwrites any earlier pair, so each generate call replaces both keys.
		publicKey=getPublicByPrivate(privateKey);
	}
	
/**
* Метод, позволяющий получить закрытый ключ из сгенерированной пары 
* 
* @return сгенерированный закрытый ключ
* @exception IllegalStateException Это исключение возбуждается, если 
* ключи не были сгенерированы.
*/
	public final GOST3410ECPrivateKey getPrivate()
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
	public final GOST3410ECPublicKey getPublic()
	{
		if(publicKey == null)throw new IllegalStateException("key pair were not generated");
		return publicKey;
	}
	
/**
* Метод, позволяющий получить параметры сгенерированной ключевой пары.
* 
* @return параметры преобразования для ключевой пары
*/
	public final GOST3410ECParams getParams()
	{
		return ns;
	}

	/**
	 * Public point is the base point multiplied by the private scalar on the key's own parameters.
	 */
	public static GOST3410ECPublicKey getPublicByPrivate(GOST3410ECPrivateKey key)
	{
		GOST3410ECParams params = key.getParams();
		ECPointMultiplier ecm=new ECPointMultiplier(params);
		IntProjectivePoint p = params.getBasePoint();
		IntProjectivePoint q=new IntProjectivePoint(ecm.getField().getZero(),ecm.getField().getZero());
		ecm.multiply(p,key.getScalar(),q);
		return new GOST3410ECPublicKey(params,q);
	}
	

}
