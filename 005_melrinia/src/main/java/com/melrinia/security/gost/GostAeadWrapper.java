package com.melrinia.security.gost;

import com.melrinia.security.cipher.DigitalSigner;
import com.melrinia.security.cipher.DomainParameters;
import com.melrinia.security.cipher.PrivateKeyParams;
import com.melrinia.security.cipher.PublicKeyParams;
import com.melrinia.security.cipher.PrngGenerator;

/**
 * Программная реализация подписи и проверки блоков данных.
 *
 */
final class GostAeadWrapper extends AeadCipher {
	private final DomainParameters cipher;
	private final DigitalSigner cipherEngine = new DigitalSigner();

	/**
	 * Конструктор.
	 *
	 * @param ctx
	 *            параметры шифровального алгоритма
	 */
	public GostAeadWrapper(final GostDomainParams ctx) {
		// The domain parameters are built from the p, q and a bytes and passed to the cache once
		// per wrapper.
		cipher = DomainParameters.create(ctx.getPBytes(), ctx.getQBytes(),
				ctx.getABytes());
		GostCache.getInstance().cacheCipherParams(cipher);
	}

	/**
	 * Регистрация ключевого значения.
	 *
	 * @param key
	 *            ключевое значение
	 */
	@Override
	public void setKey(final byte[] key) {
		// Each setKey call draws a fresh 40-byte seed from a new GostSeeder to seed the signing
		// PrngGenerator.
		byte[] seed = new byte[40];
		GostSeeder streamCipher = new GostSeeder();
		streamCipher.setKey(seed);

		PrngGenerator prng = new PrngGenerator(seed);
		PrivateKeyParams prvKey = new PrivateKeyParams(cipher,
				GostCache.reduceModOrderParams(key, cipher));
		cipherEngine.initSign(prvKey, prng);
	}

	/**
	 * Проверка блока данных.
	 *
	 * @param block
	 *            блок данных
	 * @return проверенные данные
	 */
	@Override
	public byte[] processBlock(final byte[] block) {
		// Signs with the state set by the last setKey call.
		return cipherEngine.sign(block);
	}

	/**
	 * Назначение гаммы.
	 *
	 * @param diversify
	 *            гамма
	 */
	@Override
	public void setNonce(final byte[] diversify) {
		PublicKeyParams transport = new PublicKeyParams(cipher, diversify);
		GostCache.getInstance().cacheTransport(transport);
		// setKey and setNonce both call init methods on the one cipherEngine, so each call
		// replaces the setup made by the other.
		cipherEngine.initVerify(transport);
	}

	/**
	 * Проверка подписи.
	 *
	 * @param block
	 *            блок данных
	 * @param mac
	 *            код аутентификации
	 * @return подлинность подписи
	 */
	@Override
	public boolean verify(final byte[] block, final byte[] mac) {
		return cipherEngine.verify(block, mac);
	}
}
