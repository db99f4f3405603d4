package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;

/**
 * Класс MultiSoftECKeyGenerator (эллиптические GOST-ключи) используется в
 * приложении для генерации пар открытый/закрытый ключ средствами
 * {@link MultiSoftToolkit}.
 */
public class MultiSoftECKeyGenerator extends KeyGen {
	
	private MultiSoftGOST3410ECPrivateKey privateKey;
	private PublicKey publicKey;
	private String keyParamName;
	
	/**
	 * Конструктор с параметрами по умолчанию.
	 * 
	 */
	public MultiSoftECKeyGenerator() {
	}
	
	/**
	 * Конструктор для установки названия параметра ключа.
	 * 
	 * @param keyParamName название параметра ключа
	 */
	public MultiSoftECKeyGenerator(String keyParamName) {
		this.keyParamName = keyParamName;
	}
	
	/**
	 * Key generation happens inside the toolkit, so the supplied random data is ignored.
	 */
	public void init(byte[] random) {
		// не используется
	}

	/**
	 * Генерация пары открытый/закрытый ключ для ГОСТ Р 34.10-2001
	 * 
	 * @throws IllegalStateException если не задано название параметров ключа
	 */
	public void generate() {
		// The previous result is cleared first, so a failed generate leaves both getters throwing.
		privateKey = null;
		publicKey = null;
		
		if (keyParamName == null) {
			throw new IllegalStateException("unknown params");
		}

		MultiSoftToolkit mst = MultiSoftToolkit.getInstance();
		// The key is created in the next free toolkit key file, and that file id becomes the
		// external id of the private key.
		int fileId = mst.getNextKeyFileId();
		mst.prepareKeyGeneration(fileId, keyParamName);
		mst.generateKeyPair();
		GOST3410ECParams params = RFC4357.getByName(keyParamName);
		privateKey = new MultiSoftGOST3410ECPrivateKey(params, fileId, true);
		// The public key is read from the toolkit right after generation, in the order the toolkit
		// returns it.
		publicKey = makeKey(MultiSoftToolkit.getInstance().getPublicKey(), params);
	}

	public PrivateKey getPrivate() {
		if (privateKey == null) {
			throw new IllegalStateException("not generated");
		}
		return privateKey;
	}

	public PublicKey getPublic() {
		if (publicKey == null) {
			throw new IllegalStateException("not generated");
		}
		return publicKey;
	}
	
	private GOST3410ECPublicKeyWrapper makeKey(byte[] key, GOST3410ECParams params) {
		// The toolkit key is split into a 32-byte x and a 32-byte y. The key array must hold at
		// least 64 bytes.
		byte[] qx = new byte[32];
		byte[] qy = new byte[32];
		System.arraycopy(key, 0, qx, 0, 32);
		System.arraycopy(key, 32, qy, 0, 32);
		return new GOST3410ECPublicKeyWrapper(params, qx, qy);
	}
	
	/**
	 * Выдает открытый ключ, соответствующий данному приватному
	 * 
	 * @param key приватный ключ
	 * @return открытый ключ
	 * @throws IllegalArgumentException если заданный приватный ключ не является ключом MultiSoftGOST3410ECPrivateKey
	 */
	public PublicKey getPublic(PrivateKey key) {
		if (!(key instanceof MultiSoftGOST3410ECPrivateKey)) {
			throw new IllegalArgumentException("not MultiSoftGOST3410ECPrivateKey: " + key);
		}
		// The cast checks the type only; the id in msk is not used.
		MultiSoftGOST3410ECPrivateKey msk = (MultiSoftGOST3410ECPrivateKey)key;
		
		// The public key comes from the toolkit's current state, not from the given key's external
		// id.
		return makeKey(MultiSoftToolkit.getInstance().getPublicKey(), ((GOST3410ECParamsWrapper)key.getAlgParams()).getParams());
	}
}
