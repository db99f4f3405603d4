package com.melrinia.security.core;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * Механизм дополнения открытого текста
 * для алгоритма RSA-OAEP.
 * Алгоритм OAEP описан в PKCS#1 версии 2.
 *
 */
public final class RSACipherOAEPPadding {

    // типы алгоритма хэширования
    public static final int SHA1 = 0;
    public static final int SHA224 = 1;
    public static final int SHA256 = 2;
    public static final int SHA384 = 3;
    public static final int SHA512 = 4;
    public static final int MD2 = 5;
    public static final int MD5 = 6;

    // вычислитель хэша, используется, для паддинга
    private final Digest digest;
    // Хэш пустой метки.
    private final byte[] defHash;

    /**
     * Режим зашифрования.
     */
    public static final int ENCRYPT = 0;

    /**
     * Режим расшифрования.
     */
    public static final int DECRYPT = 1;

    // здесь хранится режим шифрования - зашифровывание или
    // расшифровывание.
    private int mode;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    // шифратор RSA без дополнения
    private final RSACipherNoPadding cipher;

    private SecureRandom random;

    private boolean initialized = false;

    /**
     * по умолчанию используется SHA1.
     */
    public RSACipherOAEPPadding() {
        this(SHA1);
    }

    /**
     * Зашифровывает заданным хэш алгоритмом.
     * @param type константа, определяет тип хэша, для вычисления хэша в паддинге, {@link #SHA1}, {@link #MD5}.
     */
    public RSACipherOAEPPadding(int type) {
        // Digest type constants are SHA1 = 0 through MD5 = 6.
        if (type < SHA1 && type > MD5) {
            throw new IllegalArgumentException("invalid type digest");
        }
        // инициализация хэша для паддинг-а
        this.digest = new DigestEngine(type);
        this.digest.init();
        // Hash of the empty label; every block carries it and decoding checks it.
        this.digest.update(new byte[] {}, 0, 0);
        this.defHash = this.digest.doFinal();
        this.cipher = new RSACipherNoPadding();
	}

	/**
	 * Метод инициализации шифрования алгоритмом RSA-OAEP.
	 * @param mode режим шифровании {@link #ENCRYPT}, {@link #DECRYPT}.
	 * @param key сам ключ, {@link RSAKey}
     * @param random источник случайных чисел
	 */
	public final void init(int mode, RSAKey key, SecureRandom random) {
        // The key, random source and mode go to the unpadded cipher first; this class keeps only
        // the mode and the random source.
        this.cipher.init(mode, key, random);
        this.random = random;
        this.initialized = true;
        this.mode = mode;
    }

    /**
     * Добавление в буфер данных для шифрования.
     * Если размер блока в буфере превышает размер в байтах
     * возвращаемый методом {@link #getInputBlockSize()} генерируется
     * исключительная ситуация  {@link ArrayIndexOutOfBoundsException}.
     * @param src  массив байт
     * @param offset индекс
     * @param length длина блока
     */
    public final void update(byte[] src, int offset, int length) {

        if ( ! this.initialized ) {
            throw new IllegalStateException("cipher was not initialized");
        }

        // проверяем место в буфере
        this.buffer.write(src, offset, length);
        // In encrypt mode the limit is the plaintext capacity after padding; in decrypt mode it is
        // the RSA block size.
        if (this.buffer.size() > this.getInputBlockSize()) {
            throw new ArrayIndexOutOfBoundsException("too much data for RSA block");
        }
    }

    /**
     * Метод вызова шифрования данных, находящигося в буфере,
     * очистка буфера.
     * @return обработанный блок данных
     */
    public final byte[] doFinalEncrypt() {

        if ( ! this.initialized ) {
            throw new IllegalStateException("cipher was not initialized");
        }

        // забираем все данные из буфера
        byte[] src = this.buffer.toByteArray();
        this.buffer.reset();

        // The same method serves both directions; the mode chosen in init decides whether the
        // buffer is encoded or decoded.
        if (this.mode == ENCRYPT) {
            return this.encodeBlock(src, 0, src.length);
        } else {
            return this.decodeBlock(src, 0, src.length);
        }
    }

    /**
     * При шифровании - это максимальный размер блока открытого текста,
     * при дешифровании - это размер блока шифртекста для RSA.
     * @return размер блока данных в байтах
     */
    public final int getInputBlockSize() {

        int res = this.cipher.getInputBlockSize();

        if (this.mode == ENCRYPT) {
            // Padding overhead is two hash lengths plus the separator byte; with SHA1 (20 bytes)
            // and a 128-byte block, up to 128 - 1 - 40 = 87 bytes.
            return res - 1 - 2 * this.defHash.length;
        } else {
            return res;
        }
    }

    /**
     * Дополняет данные по схеме OAEP с пустой меткой и шифрует их.
     * @param in массив данных для шифрования
     * @param inOff начальная позиция в нутри массива
     * @param inLen длина блока
     * @return зашифрованный блок
     */
    private byte[] encodeBlock(byte[] in, int inOff, int inLen) {

        // Block length equals the unpadded cipher's input block size, since the overhead
        // subtracted in getInputBlockSize is added back.
        byte[] block = new byte[getInputBlockSize() + 1 + 2 * defHash.length];

        // размещаем данные в конце блока
        System.arraycopy(in, inOff, block, block.length - inLen, inLen);

        // байт-разделитель перед данными
        block[block.length - inLen - 1] = 0x01;

        // хэш метки
        System.arraycopy(this.defHash, 0, block, this.defHash.length, this.defHash.length);

        // случайное зерно
        byte[] seed = new byte[this.defHash.length];
        this.random.nextBytes(seed);

        // dbMask = MGF1(seed, длина блока - hLen)
        byte[] dbMask = this.maskGeneratorFunction(seed, 0, seed.length, block.length - this.defHash.length);

        // маскируем блок данных
        for (int i = this.defHash.length; i != block.length; i++) {
            block[i] ^= dbMask[i - this.defHash.length];
        }

        // The seed is written only after the data part is masked, because its mask is derived from
        // the seed itself.
        System.arraycopy(seed, 0, block, 0, this.defHash.length);

        // The seed mask is taken from the already masked data part, so decoding can rebuild it
        // before knowing the seed.
        byte[] seedMask = maskGeneratorFunction(
                block, this.defHash.length, block.length - this.defHash.length, this.defHash.length);

        // маскируем зерно
        for (int i = 0; i != this.defHash.length; i++) {
            block[i] ^= seedMask[i];
        }

        return this.cipher.processBlock(block, 0, block.length);
    }

    /**
     * Расшифровывает блок и снимает дополнение OAEP.
     * @param in массив данных для дешифрования
     * @param inOff начальная позиция в нутри массива
     * @param inLen длина блока
     * @return данные оригинального сообщения
     */
    private byte[] decodeBlock(byte[] in, int inOff, int inLen) {

        byte[] block = this.cipher.processBlock(in, inOff, inLen);

        // дополняем результат ведущими нулями до размера блока
        byte[] tempBlock = block;

        // The unpadded cipher may return a shorter array when the value has leading zero bytes;
        // left padding restores fixed positions.
        if (block.length < this.cipher.getOutputBlockSize()) {

            tempBlock = new byte[this.cipher.getOutputBlockSize()];
            System.arraycopy(block, 0, tempBlock, tempBlock.length - block.length, block.length);
        }

        // проверка минимальной длины блока
        if (tempBlock.length < 2 * this.defHash.length + 1) {
            throw new IllegalStateException("data too short");
        }

        // seedMask = MGF1(маскированный блок данных, hLen)
        byte[] seedMask = maskGeneratorFunction(
                tempBlock, this.defHash.length, tempBlock.length - this.defHash.length, this.defHash.length);

        // восстанавливаем зерно
        for (int i = 0; i != this.defHash.length; i++) {
            tempBlock[i] ^= seedMask[i];
        }

        // dbMask = MGF1(seed, длина блока - hLen)
        byte[] dbMask = this.maskGeneratorFunction(tempBlock, 0, this.defHash.length, tempBlock.length - this.defHash.length);

        // восстанавливаем блок данных
        for (int i = this.defHash.length; i != tempBlock.length; i++) {
            tempBlock[i] ^= dbMask[i - this.defHash.length];
        }

        // проверка хэша метки
        for (int i = 0; i != this.defHash.length; i++) {
            if (this.defHash[i] != tempBlock[this.defHash.length + i]) {
                throw new IllegalStateException("data hash wrong");
            }
        }

        // пропускаем нулевые байты до разделителя 0x01
        int start = 2 * this.defHash.length;
        while (start != tempBlock.length) {
            if (tempBlock[start] == 0) {
                start++;
                continue;
            } else {
                break;
            }
        }

        // Rejects an all-zero tail, a separator in the last byte, and any first non-zero byte
        // other than 0x01.
        if (start >= tempBlock.length - 1 ||  tempBlock[start] != 1) {
            throw new IllegalStateException("data start wrong " + start);
        }

        start += 1;

        // Everything after the separator is the message; its length may be zero only if the
        // separator is the last byte, which is rejected above.
        byte[] result = new byte[tempBlock.length - start];
        System.arraycopy(tempBlock, start, result, 0, result.length);

        return result;
    }


    /**
     * Функция генерации маски MGF1: хэши входных данных со счётчиком
     * склеиваются до нужной длины.
     * @param input входные данные
     * @param inputOffset начальная позиция в нутри массива
     * @param inputLength длина блока
     * @param maskSize длина маски в байтах
     * @return маска
     */
    private byte[] maskGeneratorFunction(byte[] input, int inputOffset, int inputLength, int maskSize) {

        byte[] mask = new byte[maskSize];
        byte[] buffer = new byte[4];

        int i = 0;
        // Number of full hash outputs; e.g. maskSize 107 with hLen 20 gives 5 full blocks and a
        // 7-byte tail.
        int boundary = maskSize / this.defHash.length;
        int hLen = this.defHash.length;

        // init is called once; the loop relies on doFinal leaving the digest ready for the next
        // counter value.
        this.digest.init();

        while (i < boundary) {
            // Counter is appended as 4 big-endian bytes after the input.
            Utils.intToBigEndian(i, buffer, 0);
            digest.update(input, inputOffset, inputLength);
            digest.update(buffer, 0, buffer.length);

            byte[] hash = digest.doFinal();

            System.arraycopy(hash, 0, mask, i * hash.length, hash.length);
            i++;
        }

        // Last, partial block is truncated to fill exactly maskSize bytes.
        if (i * hLen < maskSize) {
            Utils.intToBigEndian(i, buffer, 0);
            digest.update(input, inputOffset, inputLength);
            digest.update(buffer, 0, buffer.length);

            byte[] hash = digest.doFinal();

            System.arraycopy(hash, 0, mask, i * hash.length, mask.length - i * hash.length);
        }

        return mask;
    }
}
