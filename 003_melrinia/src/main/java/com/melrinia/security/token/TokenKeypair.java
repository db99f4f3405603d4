/*
 * Wraps one keypair held on a token. There are two paths: a key already on the token, where info
 * is read from the device, and a key just generated, where the generator is kept until store. A
 * non-null generator means the key is not yet stored, and rename, remove and the future-key
 * methods refuse it. remove and activateFutureKey2 clear the info and the valid flag, after which
 * checkValid rejects further use. A future key is linked with addFutureKey2 and then replaces this
 * key through activateFutureKey2.
 */
package com.melrinia.security.token;

/**
 * Обеспечивает доступ к ключевой паре на токене
 */
public class TokenKeypair {
    private KeypairInfo keypairInfo;
    /**
     * Non-null only between generation and a successful store; it serves as the "not stored"
     * marker.
     */
    private KeypairGenerator generator;
    private LoginContext loginContext;
    private PublicKeyHolder publicKeyHolder;
    /**
     * Set false by remove and activateFutureKey2. checkValid, also called by Signer before
     * signing, reads it.
     */
    private boolean valid;

    /**
     * 
     * @param loginContext
     *            контекст аутентификации, внутри которого используется,
     *            инстанциируется этот класс
     * @param keyId
     *            номер ключа на токене
     */
    protected TokenKeypair(LoginContext loginContext, int keyId) throws DeviceException {
        this.loginContext = loginContext;
        keypairInfo = loginContext.getDevice().getAPI()
                .getKeypairInfo(loginContext.getSessionContext(), keyId);
        // keypairInfo must be assigned first, because the PublicKeyHolder constructor reads the
        // key id through getKeypairInfo2.
        publicKeyHolder = new PublicKeyHolder(this);
        valid = true;
    }

    TokenKeypair(LoginContext loginContext, KeypairGenerator generator, int keyId) throws DeviceException {
        this.loginContext = loginContext;
        this.generator = generator;
        // Info is built locally from the key id and the device's params id, since the freshly
        // generated key has no stored record to read yet.
        this.keypairInfo = new KeypairInfo(keyId, loginContext.getDevice().getiBankParamsId());
        publicKeyHolder = new PublicKeyHolder(this);
        valid = true;
    }

    public KeypairGenerator getGenerator() {
        return this.generator;
    }

    void checkValid() throws IllegalStateException {
        if (!valid)
            throw new IllegalStateException("key owerwritten");
    }

    /**
     * Возвращает открытый ключ
     * 
     * @return открытый ключ
     */
    public PublicKeyHolder getPublicKeyHolder() {
        return publicKeyHolder;
    }

    /**
     * Возвращает информацию о ключе
     * 
     * @return информация о ключе
     */
    public KeypairInfo getKeypairInfo2() {
        return keypairInfo;
    }

    /**
     * Возвращает контекст аутентификации, в рамках которого работаем.
     * 
     * @return контекст аутентификации
     */
    public LoginContext getLoginContext() {
        return loginContext;
    }

    private static void validateName(String name) {
        // Limits apply to the trimmed name: more than 40 characters, or empty, is refused with its
        // own error code.
        if (name.trim().length() > 40)
            throw new DeviceException(6);
        if (name.trim().length() < 1)
            throw new DeviceException(7);
    }

    /**
     * Сохраняет сгенерированную ключевую пару на токене под указанным именем
     */
    public void store(String privateKeyName, int cid, long iBankParamsId)
            throws IllegalStateException, DeviceException {
        // store succeeds once. Afterwards the generator is null, so a second call throws.
        if (generator == null)
            throw new IllegalStateException("key is already stored on token");
        String name = privateKeyName.trim();
        validateName(name);
        loginContext.getDevice().getAPI().storePrivateKey(
                loginContext.getSessionContext(), keypairInfo.getKeyId(), cid,
                iBankParamsId, name);
        // Local info and the generator change only after the device call returns. If storing
        // fails, the keypair stays unstored and store can be called again.
        keypairInfo.updateKeypairInfo(name, cid, iBankParamsId);
        generator = null;
    }

    public void rename(String newName) throws DeviceException {
        if (generator != null)
            throw new IllegalStateException(
                    "key is not stored on token");
        // The "stored" check comes before validity, so an unstored key gets the "not stored"
        // message.
        checkValid();
        String name = newName.trim();
        validateName(name);
        loginContext.getDevice().getAPI().renamePrivateKey(
                loginContext.getSessionContext(), keypairInfo.getKeyId(), name);
        keypairInfo.rename(name);
    }

    /**
     * Удаляет ключ с токена
     */
    public void remove() throws DeviceException {
        if (generator != null)
            throw new IllegalStateException("key is not stored on token");
        checkValid();
        loginContext.getDevice().getAPI().removePrivateKey(
                loginContext.getSessionContext(), keypairInfo.getKeyId());
        // Clearing the info and the flag makes every later operation that checks validity fail.
        keypairInfo = null;
        valid = false;
    }

    public void addFutureKey2(TokenKeypair futureKey) throws DeviceException {
        if (generator != null) {
            throw new IllegalStateException(
                    "key is not stored on device");
        }

        checkValid();

        loginContext.getDevice().getAPI().addFutureKey(
                loginContext.getSessionContext(), keypairInfo.getKeyId(),
                futureKey.getKeypairInfo2().getKeyId());
        // The local info records the link only after the device accepted it.
        keypairInfo.addFutureKeyId(futureKey.getKeypairInfo2().getKeyId());
    }

    public boolean hasFutureKey() throws IllegalStateException {
        if (generator != null)
            throw new IllegalStateException(
                    "key is not stored on device");
        checkValid();
        // A null future key id means no future key has been linked.
        if (keypairInfo.getFutureKeyId() == null)
            return false;
        else
            return true;
    }

    public TokenKeypair getFutureKey() throws IllegalStateException {
        if (generator != null)
            throw new IllegalStateException(
                    "key is not stored on device");
        TokenKeypair futureKey = null;
        Integer futureKeyId = keypairInfo.getFutureKeyId();
        if (futureKeyId != null)
            futureKey = loginContext.findPrivateKey(futureKeyId.intValue());
        return futureKey;
    }

    public void activateFutureKey2() throws DeviceException,
            IllegalStateException {
        if (generator != null)
            throw new IllegalStateException(
                    "key is not stored on device");
        if (!hasFutureKey())
            throw new IllegalStateException("future key doesn't exist");
        checkValid();
        // The future key's local info has its id zeroed before activation. The device call below
        // still uses the future id held in this keypair's info.
        getFutureKey().getKeypairInfo2().setKeyId(0);
        loginContext.getDevice().getAPI().activateFutureKey(
                loginContext.getSessionContext(), keypairInfo.getKeyId(),
                keypairInfo.getFutureKeyId());
        // This keypair becomes invalid once its future key is activated.
        keypairInfo = null;
        valid = false;
    }
}
