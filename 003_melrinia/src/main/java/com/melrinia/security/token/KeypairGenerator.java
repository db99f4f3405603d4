package com.melrinia.security.token;

/**
 * Позволяет сгенерировать новую ключевую пару на токене
 */
public class KeypairGenerator {
	/**
	 * Возвращает <code>true</code> в случае если ключевая пара уже
	 * сгенерирована
	 */
	public boolean isGenerated() {
		return generated;
	}

	/**
	 * Возвращает название алгоритма, используемого для генерации ключевой пары
	 */
	public String getAlgorithmName() {
		return "DSTU 4145-2002";
	}

	/**
	 * Обеспечивает генерацию новой ключевой пары на токене.
	 * 
	 * @throws IllegalStateException
	 *             если ключевая пара уже сгенерирована
	 * @throws DeviceException
	 *             если любой проблемы во взаимодействии с токеном.
	 */
	public void generate() throws IllegalStateException, DeviceException {
		if (isGenerated()) {
			throw new IllegalStateException("keypair is already generated");
		}
		// The flag is set only after the keypair is built, so if generation fails it can be
		// tried again.
		int id = loginContext.getDevice().getAPI().generateKeypair(loginContext.getSessionContext());
		// The keypair holds this generator until store, which marks it as not yet stored on the
		// token.
		keypair = new TokenKeypair(loginContext, this, id);
		generated = true;
	}

	/**
	 * Возвращает ключевую пару, оказавшейся в распоряжении генератора.
	 * 
	 * @throws IllegalStateException
	 *             если ключевая пара ещё не сгенерирована
	 */
	public TokenKeypair getKeypair() throws IllegalStateException {
		if (!isGenerated()) {
			throw new IllegalStateException("keypair not generated yet");
		}
		return keypair;
	}

	public PublicKeyHolder getPublicKeyHolder() throws IllegalStateException {
		if (!isGenerated()) {
			throw new IllegalStateException("keypair not generated yet");
		}
		return keypair.getPublicKeyHolder();
	}

	private LoginContext loginContext;
	private TokenKeypair keypair;
	private boolean generated;

	KeypairGenerator(LoginContext loginContext) {
		this.loginContext = loginContext;
		generated = false;
	}
}
