package com.melrinia.security.token;

/**
 * Обеспечивает выполнение операции подписи на токене
 */
public class Signer {

    private TokenKeypair keypair;

    /**
     * @param keypair
     *            оказавшаяся в вашем распоряжении ключевая пара
     */
    public Signer(TokenKeypair keypair) {
        this.keypair = keypair;
    }

    /**
     * Вычисляет на ключевой паре электронную цифровую подпись и возвращает её в
     * виде массива байтов
     * 
     * @param hash
     *            хеш-значение, на которое формируется цифровая подпись
     * @return получившаяся электронная цифровая подпись
     */
    public byte[] sign(byte[] hash) throws DeviceException {
        // The session is read before checkValid, but signing only goes ahead on a valid pair.
        SessionContext context = keypair.getLoginContext().getSessionContext();
        keypair.checkValid();
        // Only the hash is sent; the device signs it with the key id of this pair.
        return keypair.getLoginContext().getDevice().getAPI()
                .signHash(context, keypair.getKeypairInfo2().getKeyId(), hash);
    }
}
