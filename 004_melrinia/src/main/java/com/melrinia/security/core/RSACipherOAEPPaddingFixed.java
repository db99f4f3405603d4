package com.melrinia.security.core;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

/**
 * <p>Механизм дополнения открытого текста
 * для алгоритма RSA-OAEP.
 * Алгоритм OAEP описан в PKCS#1 версии 2.
 * </p>
 *
 */
public final class RSACipherOAEPPaddingFixed {

    /**
     * Типы алгоритма хэширования.
     */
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
    private final RSACipherNoPaddingFixed cipher;

    private SecureRandom random;

    private boolean initialized = false;

    /**
     * по умолчанию используется SHA1.
     */
    public RSACipherOAEPPaddingFixed() {
        this(SHA1);
    }

    /**
     * Зашифровывает заданным хэш алгоритмом.
     * @param type константа, определяет тип хэша, для вычисления хэша в паддинге, {@link #SHA1}, {@link #MD5}.
     */
    public RSACipherOAEPPaddingFixed(int type) {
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
        this.cipher = new RSACipherNoPaddingFixed();
	}

	/**
	 * Метод инициализации шифрования алгоритмом RSA-OAEP.
	 * @param mode режим шифровании {@link #ENCRYPT}, {@link #DECRYPT}.
	 * @param key сам ключь.
     * @param random источник случайных чисел
	 */
	public final void init(int mode, RSAKeyFixed key, SecureRandom random) {
        // The key, random source and mode go to the inner cipher first; this class keeps only the
        // mode and the random source.
        this.cipher.init(mode, key, random);
        this.random = random;
        this.initialized = true;
        this.mode = mode;
    }

    /**
     * Добавляет в буфер часть или весь массив байт, являющийся открытым текстом,
     * для его шифрования или часть или весь массив шифртекста для последующей его
     * расшифровки.
     * Если размер блока в буфере превышает размер в байтах
     * возвращаемый методом {@link #getInputBlockSize()} генерируется
     * исключительная ситуация  {@link ArrayIndexOutOfBoundsException}.
     * @param src  массив байт
     * @param offset байт, с которого начинается текст нужный
     * @param length длина блока
     */
    public final void update(byte[] src, int offset, int length) {

        if ( ! this.initialized ) {
            throw new IllegalStateException("cipher was not initialized");
        }

        // проверяем место в буфере
        this.buffer.write(src, offset, length);
        // The check runs after writing, so an over-long write leaves its bytes in the buffer and
        // the exception follows.
        if (this.buffer.size() > this.getInputBlockSize()) {
            throw new ArrayIndexOutOfBoundsException("too much data for RSA block");
        }
    }

    /**
     * Обрабатывает накопленные в буфере данные и очищает буфер.
     * @return обработанный блок данных
     */
    public final byte[] doFinalEncrypt() {

        if ( !this.initialized ) {
            throw new IllegalStateException("cipher was not initialized");
        }

        // забираем все данные из буфера
        byte[] src = this.buffer.toByteArray();
        // Cleared before processing so a thrown exception does not leave stale data for the next
        // block.
        this.buffer.reset();

        return processBlock(src, 0, src.length);
    }

    /**
     * При шифровании - это максимальный размер блока открытого текста,
     * при дешифровании - это размер блока шифртекста для RSA.
     * @return размер блока данных в байтах.
     */
    public final int getInputBlockSize() {

        int res = this.cipher.getInputBlockSize();

        if (this.mode == ENCRYPT) {
            // Padding overhead is two hash lengths plus one separator byte; with SHA256 (32 bytes)
            // and a 256-byte block, up to 256 - 1 - 64 = 191 bytes.
            return res - 1 - 2 * this.defHash.length;
        } else {
            return res;
        }
    }

    /**
     * Размер выходного блока.
     * @return размер выходного блока
     */
    final int getOutputBlockSize() {

        int res = this.cipher.getOutputBlockSize();

        if (this.mode == ENCRYPT) {
            return  res;
        } else {
            // In decrypt mode the recovered message is at most the block size less the same
            // padding overhead.
            return res - 1 - 2 * this.defHash.length;
        }
    }

    /**
     * Вызывает шифрование или дешифрование в зависимости от режима работы экземпляра.
     * @param src массив входных данных, открытых или зашифрованных.
     * @param offset байт, с которого берутся данные для обработки
     * @param length количество байтов, которые могут быть взяты из входных данных.
     * @return обработанные данные
     */
    private byte[] processBlock(byte[] src, int offset, int length) {
        if (this.mode == ENCRYPT) {
            return this.encodeBlock(src, offset, length);
        } else {
            return this.decodeBlock(src, offset, length);
        }
    }

    /**
     * Дополняет данные по схеме OAEP с пустой меткой и шифрует их.
     * @param src массив входных данных
     * @param offset байт, с которого начинаются данные
     * @param length количество байтов
     * @return зашифрованный блок
     */
    private byte[] encodeBlock(byte[] src, int offset, int length) {

        // Block length equals the inner cipher's input block size, since the overhead subtracted
        // in getInputBlockSize is added back.
        byte[] block = new byte[getInputBlockSize() + 1 + 2 * defHash.length];

        // размещаем данные в конце блока
        System.arraycopy(src, offset, block, block.length - length, length);

        // байт-разделитель перед данными
        block[block.length - length - 1] = 0x01;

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

        // The seed mask comes from the already masked data part, so decoding can rebuild it before
        // recovering the seed.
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
     * @param in массив зашифрованных для дешифрования данных
     * @param offset начальная позиция в нутри массива
     * @param length длина блока
     * @return данные оригинального сообщения
     */
    private byte[] decodeBlock(byte[] in, int offset, int length) {

        byte[] block = cipher.processBlock(in, offset, length);

        // дополняем результат ведущими нулями до размера блока
        byte[] blockPlus = block;

        // The inner cipher may return a shorter array when the value has leading zero bytes; left
        // padding restores fixed positions.
        if (block.length < cipher.getOutputBlockSize()) {

            blockPlus = new byte[cipher.getOutputBlockSize()];
            System.arraycopy(block, 0, blockPlus, blockPlus.length - block.length, block.length);
        }

        // проверка минимальной длины блока
        if (blockPlus.length < 2 * this.defHash.length + 1) {
            throw new IllegalStateException("data too short");
        }

        // seedMask = MGF1(маскированный блок данных, hLen)
        byte[] seedMask = maskGeneratorFunction(
                blockPlus, this.defHash.length, blockPlus.length - this.defHash.length, this.defHash.length);

        // восстанавливаем зерно
        for (int i = 0; i != this.defHash.length; i++) {
            blockPlus[i] ^= seedMask[i];
        }

        // dbMask = MGF1(seed, длина блока - hLen)
        byte[] dbMask = this.maskGeneratorFunction(blockPlus, 0, this.defHash.length, blockPlus.length - this.defHash.length);

        // восстанавливаем блок данных
        for (int i = this.defHash.length; i != blockPlus.length; i++) {
            blockPlus[i] ^= dbMask[i - this.defHash.length];
        }

        // проверка хэша метки
        for (int i = 0; i != this.defHash.length; i++) {
            if (this.defHash[i] != blockPlus[this.defHash.length + i]) {
                throw new IllegalStateException("data hash wrong");
            }
        }

        // пропускаем нулевые байты до разделителя 0x01
        int start = 2 * this.defHash.length;
        while (start != blockPlus.length) {
            if (blockPlus[start] == 0) {
                start++;
                continue;
            } else {
                break;
            }
        }

        // Rejects an all-zero tail, a separator in the last byte, and any first non-zero byte
        // other than 0x01.
        if (start >= blockPlus.length - 1 ||  blockPlus[start] != 1) {
            throw new IllegalStateException("data start wrong " + start);
        }

        start += 1;

        byte[] result = new byte[blockPlus.length - start];
        System.arraycopy(blockPlus, start, result, 0, result.length);

        return result;
    }


    /**
     * <p>Функция генерации маски MGF1: хэши входных данных со счётчиком
     * склеиваются до нужной длины.</p>
     *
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
