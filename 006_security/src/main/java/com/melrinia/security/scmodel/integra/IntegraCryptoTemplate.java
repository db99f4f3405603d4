package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.integra.IntegraSpecPropsKF.KFAlgorithm;
import com.melrinia.security.scmodel.utils.TLVCodec;

/**
 * Класс, представляющий шаблон для криптографических операций системы Интегра.
 * Шаблон задаёт параметры выполняемой операции: алгоритм, FID ключей, вектор
 * синхронизации, алгоритм хэширования, случайные данные и т.п.
 */
public class IntegraCryptoTemplate {
    /** Идентификатор шаблона. */
    private final byte typeId;
    /** Идентификатор алгоритма. */
    private final byte algorithmId;
    /** FID публичного ключа. */
    private final Integer publicKeyFid;
    /** FID приватного ключа. */
    private final Integer privateKeyFid;
    /** Вектор синхронизации. */
    private final byte[] sync;
    /** FID файла, где находится описание кривой. */
    private final Integer paramsFid;
    /** Идентификатор алгоритма хэширования. */
    private final Byte hashAlgorithmId;
    /** Данные для случайной генерации ключа. */
    private final byte[] rndBytes;

    /**
     * Конструктор для создания шаблона.
     * 
     * @param typeId
     *            Идентификатор шаблона.
     * @param algorithmId
     *            Идентификатор алгоритма.
     * @param publicKeyFid
     *            FID публичного ключа.
     * @param privateKeyFid
     *            FID приватного ключа.
     * @param sync
     *            Вектор синхронизации.
     * @param paramsFid
     *            FID файла, где находится описание кривой.
     * @param hashAlgorithmId
     *            Идентификатор алгоритма хэширования.
     * @param rndBytes
     *            Данные для случайной генерации ключа.
     */
    private IntegraCryptoTemplate(final byte typeId, final byte algorithmId,
            final Integer publicKeyFid, final Integer privateKeyFid,
            final byte sync[], final Integer paramsFid,
            final Byte hashAlgorithmId, final byte rndBytes[]) {
        // The constructor is private: the factory methods validate the algorithm and required
        // fields, then fill only the fields their template type uses. Null fields are left out by
        // getBytes.
        this.typeId = typeId;
        this.algorithmId = algorithmId;
        this.publicKeyFid = publicKeyFid;
        this.privateKeyFid = privateKeyFid;
        this.sync = sync;
        this.paramsFid = paramsFid;
        this.hashAlgorithmId = hashAlgorithmId;
        this.rndBytes = rndBytes;
    }

    /**
     * Создает шаблон для генерации ключевой информации средствами токена.
     * 
     * @param alg
     *            Тип алгорима генерации ключевой информации.
     * @param rndBytes
     *            Блок случайных данных для токена.
     * @return Шаблон для генерации ключевой информации средствами токена.
     */
    public static IntegraCryptoTemplate createGenerateKeyTemplate(
            final KFAlgorithm alg, final byte rndBytes[]) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        // rndBytes may be null, in which case no random-bytes tag is encoded.
        return new IntegraCryptoTemplate((byte) 0xA6, alg.getID(), null, null,
                null, null, null, rndBytes);
    }

    /**
     * Создает шаблон, содержащий параметры для операции хеширования.
     * 
     * @param alg
     *            Алгоритм хэширования.
     * @param sync
     *            Вектор синхронизации.
     * @param paramsFid
     *            FID файла, где находится описание кривой.
     * @return Шаблон с корректными параметрами хэширования.
     */
    public static IntegraCryptoTemplate createHashTemplate(
            final CryptoAlgorithm alg, final byte sync[],
            final Integer paramsFid) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        // GOST3411 falls through to the SHA cases after the sync check, so sync is required for
        // GOST3411 and optional for the SHA algorithms. This set matches getHashAlgs.
        switch (alg) {
        case GOST3411:
            if (sync == null) {
                throw new IllegalArgumentException("Sync is null.");
            }
        case SHA1:
        case SHA224:
        case SHA256:
        case SHA384:
        case SHA512:
            break;
        default:
            throw new IllegalArgumentException("Alg isn't hash algoritm.");
        }
        // paramsFid may be null, in which case its tag is omitted.
        return new IntegraCryptoTemplate((byte) 0xAA, alg.getID(), null, null,
                sync, paramsFid, null, null);
    }

    /**
     * Создает шаблон, содержащий параметры для операции MAC/HMAC.
     * 
     * @param alg
     *            Алгоритм MAC/HMAC.
     * @param keyFid
     *            FID ключа для MAC/HMAC.
     * @return Шаблон с корректными параметрами для MAC/HMAC.
     */
    public static IntegraCryptoTemplate createMACTemplate(
            final CryptoAlgorithm alg, final int keyFid) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        switch (alg) {
        case GOST28147_MAC:
        case HMAC_SHA1:
        case HMAC_GOST3411:
            break;
        default:
            throw new IllegalArgumentException("Alg isn't MAC/HMAC algoritm.");
        }
        // The MAC key FID is stored in the public-key field, so it is encoded under
        // PUBLIC_SYM_KEY_FID.
        return new IntegraCryptoTemplate((byte) 0xB4, alg.getID(), keyFid,
                null, null, null, null, null);
    }

    /**
     * Создает шаблон, содержащий параметры для операции цифровой подписи.
     * 
     * @param alg
     *            Алгоритм цифровой подписи.
     * @param publicKeyFid
     *            FID публичного ключа.
     * @param privateKeyFid
     *            FID приватного ключа.
     * @param paramsFid
     *            Идентификатор FID параметров кривой.
     * @param hashAlgorithm
     *            Идентификатор алгоритма хэширования.
     * @param rndBytes
     *            Блок случайных данных для токена.
     * @return Шаблон с корректными параметрами для алгоритма цифровой подписи.
     */
    public static IntegraCryptoTemplate createDigitalSignatureTemplate(
            final CryptoAlgorithm alg, final Integer publicKeyFid,
            final Integer privateKeyFid, final Integer paramsFid,
            final CryptoAlgorithm hashAlgorithm, final byte rndBytes[]) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        Byte hashAlgorithmId = null;
        switch (alg) {
        case DSTU4145_SIGN:
        case RSA_SIGN:
        case GOST3410_SIGN:
        case DSA_SIGN:
        case ECDSA_SIGN:
            // The inner switch is reached only for the five signature algorithms. RSA_SIGN
            // requires one of the SHA algorithms and then falls through to break. A null
            // hashAlgorithm with RSA_SIGN throws NullPointerException from the switch. For the
            // other algorithms hashAlgorithm is ignored and no hash tag is encoded.
            switch (alg) {
            case RSA_SIGN:
                switch (hashAlgorithm) {
                case SHA1:
                case SHA224:
                case SHA256:
                case SHA384:
                case SHA512:
                    hashAlgorithmId = hashAlgorithm.getID();
                    break;
                default:
                    throw new IllegalArgumentException(
                            "HashAlg isn't correct hash algoritm.");
                }
            case DSTU4145_SIGN:
            case GOST3410_SIGN:
            case DSA_SIGN:
            case ECDSA_SIGN:
                break;
            }
            break;
        default:
            throw new IllegalArgumentException(
                    "Alg isn't digital signature algoritm.");
        }
        return new IntegraCryptoTemplate((byte) 0xB6, alg.getID(),
                publicKeyFid, privateKeyFid, null, paramsFid, hashAlgorithmId,
                rndBytes);
    }

    /**
     * Создает шаблон, содержащий параметры для операции шифрования.
     * 
     * @param alg
     *            Алгоритм шифрования.
     * @param keyFid
     *            FID ключа/публичного ключа для шифрования.
     * @param privateKeyFid
     *            FID приватного ключа.
     * @param sync
     *            Вектор инициализации.
     * @param hashAlgorithm
     *            Алгоритм хэширования, если данная операция является гибридной.
     * @return Шаблон с корректными параметрами для операции шифрования.
     */
    public static IntegraCryptoTemplate createCryptTemplate(
            final CryptoAlgorithm alg, final Integer keyFid,
            final Integer privateKeyFid, final byte sync[],
            final CryptoAlgorithm hashAlgorithm) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        // There are three groups. Modes with an IV need a key FID and sync. ECB modes need only a
        // key FID and drop sync. RSA modes need a hash algorithm.
        switch (alg) {
        case GOST28147_CFB:
        case GOST28147_CTR:
        case DES_CBC:
        case DES_CFB:
        case DES_OFB:
        case AES_CBC:
        case AES_CFB:
        case AES_OFB:
            if (keyFid == null) {
                throw new IllegalArgumentException("Symmetrical key FID is null.");
            }
            if (sync == null) {
                throw new IllegalArgumentException("Sync is null.");
            }
            return new IntegraCryptoTemplate((byte) 0xB8, alg.getID(), keyFid,
                    null, sync, null, null, null);
        case GOST28147_ECB:
        case DES_ECB:
        case AES_ECB:
            if (keyFid == null) {
                throw new IllegalArgumentException("Symmetrical key FID is null.");
            }
            return new IntegraCryptoTemplate((byte) 0xB8, alg.getID(), keyFid,
                    null, null, null, null, null);
        case RSA_OAEP:
        case RSA_PKCS:
            // A null hashAlgorithm throws NullPointerException here, not IllegalArgumentException.
            // The accepted set must match getRSAHashAlgs, which IntegraCryptoEngine.rsaInit checks
            // first.
            switch (hashAlgorithm) {
            case SHA1:
            case SHA224:
            case SHA256:
            case SHA384:
            case SHA512:
                break;
            default:
                throw new IllegalArgumentException(
                        "HashAlg isn't correct hash algoritm.");
            }
            // Both key FIDs may be null for RSA; a missing one simply has no tag.
            return new IntegraCryptoTemplate((byte) 0xB8, alg.getID(),
                    keyFid, privateKeyFid, null, null,
                    hashAlgorithm.getID(), null);
        default:
            throw new IllegalArgumentException(
                    "Alg isn't crypt algoritm.");
        }
    }

    /**
     * Создает шаблон, содержащий параметры для распределенной подписи.
     * 
     * @param alg
     *            Алгоритм распределенной подписи.
     * @param publicKeyFid
     *            FID распределённого ключа проверки подписи.
     * @param privateKeyFid
     *            FID личной части ключа.
     * @return Шаблон с корректными параметрами для распределенной подписи.
     */
    public static IntegraCryptoTemplate createDistirbSignTemplate(
            final CryptoAlgorithm alg, final Integer publicKeyFid,
            final int privateKeyFid) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        switch (alg) {
        case DISTRIB_GOST3410_SIGN_RFC4357:
        case DISTRIB_GOST3410_SIGN_P1363:
        case DISTRIB_DSTU4145_SIGN_KOF:
        case DISTRIB_DSTU4145_SIGN:
            break;
        default:
            throw new IllegalArgumentException(
                    "Alg isn't distirb sign algoritm.");
        }
        // privateKeyFid is an int, so the private-key tag is always encoded; publicKeyFid may be
        // null.
        return new IntegraCryptoTemplate((byte) 0xBC, alg.getID(),
                publicKeyFid, privateKeyFid, null, null, null, null);
    }

    /**
     * Создает шаблон, содержащий параметры для обновлений состояния ПСВЧ.
     * 
     * @param alg
     *            Алгоритм обновления ПСВЧ.
     * @param rndBytes
     *            Данные, на основании которых будет обновлено состояние ПСВЧ.
     * @return Шаблон с корректными параметрами для обновлений состояния ПСВЧ.
     */
    public static IntegraCryptoTemplate createUpdateSeedTemplate(
            final CryptoAlgorithm alg, final byte rndBytes[]) {
        if (alg == null) {
            throw new IllegalArgumentException("Alg is null.");
        }
        // Random bytes are mandatory here, unlike in the key-generation and signature templates.
        if (rndBytes == null) {
            throw new IllegalArgumentException("Random bytes is null.");
        }
        switch (alg) {
        case PRNG_DSTU4145:
        case PRNG_GOST3410:
        case PRNG_DSA:
            break;
        default:
            throw new IllegalArgumentException("Alg isn't prng algoritm.");
        }
        return new IntegraCryptoTemplate((byte) 0xBD, alg.getID(), null, null,
                null, null, null, rndBytes);
    }

    /**
     * Возвращает ИД шаблона.
     * 
     * @return ИД шаблона.
     */
    public byte getTypeID() {
        return this.typeId;
    }

    /**
     * Возвращает шаблон.
     * 
     * @return Шаблон.
     */
    public byte[] getBytes() {
        // The encoding order is fixed. The algorithm tag always comes first, then the key FID,
        // private key FID, sync, params FID, hash algorithm and random bytes, each only when set.
        // FIDs are written in two-byte form. For example, an AES_CBC template holds the algorithm
        // tag with value 0x33, then the key FID tag, then the sync tag. Reordering these blocks
        // changes the encoded template.
        byte[] algorithm = new TLVCodec(TemplateTag.ALGORITM.getTag(),
                new byte[] { this.algorithmId }).getTLVBytes();
        if (this.publicKeyFid != null) {
            byte[] keyFID = new TLVCodec(
                    TemplateTag.PUBLIC_SYM_KEY_FID.getTag(),
                    TLVCodec.toTwoBytes(this.publicKeyFid, 2)).getTLVBytes();
            algorithm = TLVCodec.concatenate(new byte[][] { algorithm, keyFID });
        }
        if (this.privateKeyFid != null) {
            byte[] keyFID = new TLVCodec(TemplateTag.PRIVATE_KEY_FID.getTag(),
                    TLVCodec.toTwoBytes(this.privateKeyFid, 2)).getTLVBytes();
            algorithm = TLVCodec.concatenate(new byte[][] { algorithm, keyFID });
        }
        if (this.sync != null) {
            byte[] syncBytes = new TLVCodec(TemplateTag.SYNC.getTag(), this.sync)
                    .getTLVBytes();
            algorithm = TLVCodec.concatenate(new byte[][] { algorithm, syncBytes });
        }
        if (this.paramsFid != null) {
            byte[] paramsFID = new TLVCodec(TemplateTag.PARAMS_FID.getTag(),
                    TLVCodec.toTwoBytes(this.paramsFid, 2)).getTLVBytes();
            algorithm = TLVCodec.concatenate(new byte[][] { algorithm, paramsFID });
        }
        if (this.hashAlgorithmId != null) {
            byte[] paramsFID = new TLVCodec(
                    TemplateTag.HASH_ALGORITM.getTag(), new byte[] {
                            this.hashAlgorithmId }).getTLVBytes();
            algorithm = TLVCodec.concatenate(new byte[][] { algorithm, paramsFID });
        }
        if (this.rndBytes != null) {
            byte rndBytesBytes[] = new TLVCodec(TemplateTag.RND_BYTES.getTag(),
                    this.rndBytes).getTLVBytes();
            algorithm = TLVCodec.concatenate(new byte[][] { algorithm, rndBytesBytes });
        }
        return algorithm;
    }

    /**
     * Возвращает шаблон в виде TLV-объекта.
     * 
     * @return Шаблон.
     */
    public TLVCodec getTLV() {
        // The typeId set by the factory (0xA6, 0xAA, 0xB4, 0xB6, 0xB8, 0xBC or 0xBD) becomes the
        // outer tag around the body from getBytes.
        return new TLVCodec(getTypeID(), getBytes());
    }

    /**
     * Возвращает алгоритмы хэширования для RSA.
     * 
     * @return Алгоритмы хэширования для RSA.
     */
    public static CryptoAlgorithm[] getRSAHashAlgs() {
        // A new array is returned on each call, so callers cannot alter the list. It must match
        // the SHA cases accepted for RSA in createCryptTemplate and
        // createDigitalSignatureTemplate.
        return new CryptoAlgorithm[] { CryptoAlgorithm.SHA1,
                CryptoAlgorithm.SHA224, CryptoAlgorithm.SHA256,
                CryptoAlgorithm.SHA384, CryptoAlgorithm.SHA512 };
    }

    /**
     * Возвращает алгоритмы хэширования.
     * 
     * @return Алгоритмы хэширования.
     */
    public static CryptoAlgorithm[] getHashAlgs() {
        // This list matches the set createHashTemplate accepts, GOST3411 included.
        return new CryptoAlgorithm[] { CryptoAlgorithm.GOST3411,
                CryptoAlgorithm.SHA1, CryptoAlgorithm.SHA224,
                CryptoAlgorithm.SHA256, CryptoAlgorithm.SHA384,
                CryptoAlgorithm.SHA512 };
    }

    /**
     * Перечисление для криптоалгоритмов. Каждый криптоалгоритм обладает своим
     * TAG.
     */
    public enum CryptoAlgorithm {
        /** Шифрование GOST28147 в режиме ECB. */
        GOST28147_ECB(((byte) 0x10)),
        /** Шифрование GOST28147 в режиме CTR. */
        GOST28147_CTR(((byte) 0x11)),
        /** Шифрование GOST28147 в режиме CFB. */
        GOST28147_CFB(((byte) 0x12)),
        /** Имитовставка GOST28147. */
        GOST28147_MAC(((byte) 0x13)),
        /** Hash-функция GOST3411. */
        GOST3411(((byte) 0x14)),
        /** HMAC на основе GOST3411. */
        HMAC_GOST3411(((byte) 0x15)),
        /** Шифрование DES в режиме ECB. */
        DES_ECB(((byte) 0x20)),
        /** Шифрование DES в режиме OFB. */
        DES_OFB(((byte) 0x21)),
        /** Шифрование DES в режиме CFB. */
        DES_CFB(((byte) 0x22)),
        /** Шифрование DES в режиме CBC. */
        DES_CBC(((byte) 0x23)),
        /** Шифрование AES в режиме ECB. */
        AES_ECB(((byte) 0x30)),
        /** Шифрование AES в режиме OFB. */
        AES_OFB(((byte) 0x31)),
        /** Шифрование AES в режиме CFB. */
        AES_CFB(((byte) 0x32)),
        /** Шифрование AES в режиме CBC. */
        AES_CBC(((byte) 0x33)),
        /** DSTU4145 цифровая подпись. */
        DSTU4145_SIGN(((byte) 0x40)),
        /** DISTRIB_DSTU4145 цифровая подпись. */
        DISTRIB_DSTU4145_SIGN_KOF(((byte) 0x41)),
        /** DISTRIB_DSTU4145 цифровая подпись. */
        DISTRIB_DSTU4145_SIGN(((byte) 0x42)),
        /** GOST3410 цифровая подпись. */
        GOST3410_SIGN(((byte) 0x50)),
        /** DISTRIB_GOST3410 цифровая подпись. */
        DISTRIB_GOST3410_SIGN_RFC4357(((byte) 0x51)),
        /** DISTRIB_GOST3410 цифровая подпись. */
        DISTRIB_GOST3410_SIGN_P1363(((byte) 0x52)),
        /** RSA цифровая подпись. */
        RSA_SIGN(((byte) 0x60)),
        /** RSA операция шифрования. */
        RSA_PKCS(((byte) 0x61)),
        /** RSA операция шифрования. */
        RSA_OAEP(((byte) 0x62)),
        /** DSA цифровая подпись. */
        DSA_SIGN(((byte) 0x70)),
        /** ECDSA цифровая подпись. */
        ECDSA_SIGN(((byte) 0x80)),
        /** ПСВЧ DSTU4145. */
        PRNG_DSTU4145(((byte) 0x90)),
        /** ПСВЧ GOST3410. */
        PRNG_GOST3410(((byte) 0x91)),
        /** ПСВЧ DSA. */
        PRNG_DSA(((byte) 0x92)),
        /** Хэш-фунция SHA1. */
        SHA1(((byte) 0xA0)),
        /** Хэш-фунция SHA224. */
        SHA224(((byte) 0xA1)),
        /** Хэш-фунция SHA256. */
        SHA256(((byte) 0xA2)),
        /** Хэш-фунция SHA384. */
        SHA384(((byte) 0xA3)),
        /** Хэш-фунция SHA512. */
        SHA512(((byte) 0xA4)),
        /** HMAC на основе SHA1. */
        HMAC_SHA1(((byte) 0xA5));

        /** Идентификатор для алгоритма. */
        private final byte code;

        /**
         * Конструктор соответствия кода и описания алгоритма.
         * 
         * @param val
         *            Код алгоритма.
         */
        private CryptoAlgorithm(final byte val) {
            // The code is the value written under the ALGORITM tag in getBytes, so changing a code
            // changes every template encoded with it.
            this.code = val;
        }

        /** Возвращает идентификатор (код) алгоритма.
         * @return Код алгоритма.
         */
        public final byte getID() {
            return this.code;
        }
    }

    /**
     * Перечисление для тегов шаблона.
     */
    enum TemplateTag {
        /** TAGs для алгоритма. */
        ALGORITM(((byte) 0x80)),
        /** TAGs для FID публичного ключа. */
        PUBLIC_SYM_KEY_FID(((byte) 0x83)),
        /** TAGs для FID приватного ключа. */
        PRIVATE_KEY_FID(((byte) 0x84)),
        /** TAGs для вектора синхронизации. */
        SYNC(((byte) 0x87)),
        /** TAGs для FID параметров к эллиптической кривой. */
        PARAMS_FID(((byte) 0x89)),
        /** TAGs для идентификатора хэш-функции. */
        HASH_ALGORITM(((byte) 0x8A)),
        /** TAGs для последовательности случайных байтов. */
        RND_BYTES(((byte) 0x91));

        /** Тэг. */
        private byte tag;

        /**
         * Получение TAG шаблона.
         * 
         * @return TAG шаблона.
         */
        public final byte getTag() {
            return this.tag;
        }

        /**
         * Конструктор соответствия названия тэга его описанию.
         * @param val Тэг.
         */
        private TemplateTag(final byte val) {
            // The tag byte is the TLV tag that the matching template field is written under in
            // getBytes.
            this.tag = val;
        }
    }
}
