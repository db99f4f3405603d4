package com.melrinia.security.core;

/** 
 * Простейший генератор ключей для асимметричной шифрсистемы, основанной
 * на сложности в кольце остатков по модулю простого числа
 *
 */
public final class GOST3410KeyPairGenerator {
    private SecurePRNG prng;
    private GOST3410Params params;

    private GOST3410PrivateKey privateKey = null;
    private GOST3410PublicKey publicKey = null;

    public GOST3410KeyPairGenerator(GOST3410Params params, SecurePRNG prng) {
        if (params == null) throw new NullPointerException("params is null");
        this.prng = prng;
        this.params = params;
    }

    /**
     * Выполняет ключегенерацию
     */
    public void generate() {
        int q[] = params.getInternalQ();
        BigInt bi = new BigInt(32);

        int[] rand = new int[32];
        // Unlike the EC generator, zero is not excluded here; any bound on x rests only on
        // getRandomNumber's range.
        bi.getRandomNumber(prng, q, rand);
        privateKey = new GOST3410PrivateKey(params, rand);
        // вычисляем открытый ключ
        publicKey = getPublicByPrivate(privateKey);
    }

    /**
     * Получает закрытый ключ
     *
     * @return сгенерированный ключ
     */
    public GOST3410PrivateKey getPrivate() {
        if (privateKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return privateKey;
    }

    /**
     * Получает открытый ключ
     *
     * @return сгенерированный ключ
     */
    public GOST3410PublicKey getPublic() {
        if (publicKey == null) {
            throw new IllegalStateException("key pair were not generated");
        }
        return publicKey;
    }

    /**
     * @return параметры сгенерированной ключевой пары
     */
    public GOST3410Params getParams() {
        return params;
    }

    /**
     * Вычисляет открытый ключ
     * 
     * @return сгенерированный ключ
     */
    public static GOST3410PublicKey getPublicByPrivate(GOST3410PrivateKey key) {

        int x[] = key.getInternalX();
        GOST3410Params params = key.getParams();
        GFp mf = new GFp(params.getInternalP());
        int a[] = params.getInternalA(); // A
        int y[] = new int[32];
        // Y = A^X mod P
        mf.modPow(a, x, params.getCombCompA(), null, null, null, y);
        return new GOST3410PublicKey(params, y);
    }

}
