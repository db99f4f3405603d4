package com.melrinia.security.core;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * <p>Шифрование блока данных алгоритмом RSA без дополнения.
 * </p>
 * <p>Для закрытого ключа с известной открытой экспонентой вход
 * маскируется случайным числом из заданного генератора.
 * </p>
 *
 */
public final class RSACipherNoPaddingFixed {

    /**
     * Режим зашифрования.
     */
    public static final int ENCRYPT = 0;

    /**
     * Режим расшифрования.
     */
    public static final int DECRYPT = 1;

    // Основной шифратор
    private final RSACipherBlockFixed cipher;

    /**
     * Holds bytes from update() until doFinalEncrypt() takes and resets it, so one instance
     * handles one block at a time.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private RSAKeyFixed key;
    private GFp gfp;
    private SecureRandom random;

    // Этот флаг показывает что экземпляр полностью инициализирован
    private boolean initialized = false;

    /**
     * Создаёт шифратор.
     */
    public RSACipherNoPaddingFixed() {
        this.cipher = new RSACipherBlockFixed();
    }

    /**
     * Инициализирует шифратор.
     * @param mode режим шифровании {@link #ENCRYPT}, {@link #DECRYPT}.
     * @param key ключ
     * @param random источник случайных чисел
     */
    public final void init(int mode, RSAKeyFixed key, SecureRandom random) {
        if (mode != ENCRYPT && mode != DECRYPT) {
            throw new IllegalArgumentException("invalid mode specified");
        } else if (key == null) {
            throw new IllegalArgumentException("invalid key");
        } else if (random == null) {
            throw new IllegalArgumentException("invalid random source");
        }

        this.cipher.init(mode, key);
        this.key = key;
        this.random = random;
        // The field is built over the key's padded internal modulus, so masking arithmetic runs in
        // the same word width as the block cipher.
        this.gfp = new GFp(key.getInternalModulus());
        // Set last so a failed argument check leaves an earlier configuration untouched and an
        // unconfigured instance still rejected.
        this.initialized = true;
    }

    /**
     * Обрабатывает блок данных.
     * @param src входной блок данных
     * @param offset начальная позиция
     * @param length длина блока данных
     */
    final byte[] processBlock(byte[] src, int offset, int length) {

        if (!this.initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }

        // Word count of the modulus, already rounded up to an even number by the key; every
        // working array below uses this width.
        final int modulusSize = this.key.getSize();
        int[] in = this.cipher.convertInput(src, offset, length);
        int[] out = new int[modulusSize];

        // для закрытого ключа с известной открытой экспонентой
        // вход маскируется случайным числом
        if (this.key instanceof RSAPrivateKeyFixed) {

            RSAPrivateKeyFixed privKey = (RSAPrivateKeyFixed) this.key;
            int[] exp = privKey.getInternalPublicExponent();

            if (exp != null) {

                // Blinding runs only for a private key that also carries its public exponent;
                // without it the block is processed directly.
                int[] mod = privKey.getInternalModulus();
                BigInt bigInt = this.gfp.getBigInt();

                int[] r = new int[modulusSize];
                int[] bigR = new int[modulusSize];
                int[] c = new int[modulusSize];
                // Upper bound n - 1 for the random mask r, so r stays below the modulus.
                bigInt.subtract(mod, bigInt.getOne(), bigR);
                bigInt.getRandomNumber(this.random, bigR, r);

                // маскируем вход: c = r^e * in mod n
                this.gfp.modPow(r, exp, c);
                // Both the mask and the input are multiplied in place into c; c is the value
                // handed to the private operation.
                this.gfp.secureMultiply(c, in, c);

                // выполняем блочное шифрование
                int[] _out = this.cipher.processBlock(c);

                // снимаем маску: out = r^-1 * _out mod n
                this.gfp.invert(r, r);
                // Since c = r^e * in, the private operation yields r * in^d; multiplying by r^-1
                // leaves in^d, the unblinded result.
                this.gfp.secureMultiply(r, _out, out);

            } else {
                out = this.cipher.processBlock(in);
            }

        } else {
            out = this.cipher.processBlock(in);
        }

        return this.cipher.convertOutput(out);
    }


    /**
     * Этот метод возвращает размер входного блока шифрующего алгоритма.
     */
    public final int getInputBlockSize() {
        return this.cipher.getInputBlockSize();
    }

    /**
     * Этот метод возвращает размер выходного блока алгоритма.
     */
    final int getOutputBlockSize() {
        return this.cipher.getOutputBlockSize();
    }

    /**
     * Добавляет данные в буфер.
     *
     * @param src  массив байт
     * @param offset индекс
     * @param length длина блока
     */
    public final void update(byte[] src, int offset, int length) {

        if (!this.initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }

        // проверяем место в буфере
        this.buffer.write(src, offset, length);
        // The check runs after writing, so the overflowing bytes stay in the buffer; the limit
        // allows one byte beyond the input block size.
        if (this.buffer.size() > this.getInputBlockSize() + 1) {
            throw new ArrayIndexOutOfBoundsException("too much data for RSA block");
        }
    }

    /**
     * Обрабатывает накопленные в буфере данные и очищает буфер.
     *
     * @return обработанный блок данных
     */
    public final byte[] doFinalEncrypt() {

        if (!this.initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }

        byte[] input = this.buffer.toByteArray();
        // Cleared before processing so a thrown exception does not leave stale data for the next
        // block.
        this.buffer.reset();

        return processBlock(input, 0, input.length);
    }

}
