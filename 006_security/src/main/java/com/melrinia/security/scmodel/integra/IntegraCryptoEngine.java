package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.integra.IntegraAPDUProvider.DataType;
import com.melrinia.security.scmodel.integra.IntegraAPDUProvider.GenKeyMode;
import com.melrinia.security.scmodel.integra.IntegraAPDUProvider.PSOMode;
import com.melrinia.security.scmodel.integra.IntegraCryptoTemplate.CryptoAlgorithm;
import com.melrinia.security.scmodel.integra.IntegraSpecPropsKF.KFAlgorithm;
import com.melrinia.security.scmodel.utils.TLVCodec;

import java.util.Arrays;

/**
 * Класс предназначен для выполнения криптографических операций через
 * Integra API.
 */
public class IntegraCryptoEngine {

    /** Провайдер APDU. */
    private IntegraAPDUProvider provider;

    /**
     * Конструктор класса.
     * 
     * @param provider
     *            Провайдер APDU.
     */
    public IntegraCryptoEngine(final IntegraAPDUProvider provider) {
        this.provider = provider;
    }

    /**
     * Инициализация контекста из параметров шаблона для криптографических
     * операций.
     * 
     * @param alg
     *            Алгоритм шифрования.
     * @param fid
     *            FID ключа.
     * @param sync
     *            Вектор инициализации.
     */
    private void initTemplate(final CryptoAlgorithm alg, final int fid,
            final byte sync[]) {
        IntegraCryptoTemplate template = IntegraCryptoTemplate
                .createCryptTemplate(alg, fid, null, sync, null);
        try {
            this.provider.manageSecurityEnvironment(template);
        } catch (SmartCardException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Инициализация контекста для шифрования данных по GOST 28147-89.
     * 
     * @param mode
     *            Режим работы алгоритма.
     * @param keyFID
     *            Идентификатор FID секретного ключа.
     * @param sync
     *            Вектор инициализации.
     */
    public void gost28147Init(final GOST28147CryptMode mode, final int keyFID,
            final byte[] sync) {
        initTemplate(mode.getAlgorithm(), keyFID, sync);
    }

    /**
     * Инициализация контекста для шифрования данных по DES.
     * 
     * @param mode
     *            Режим работы алгоритма.
     * @param keyFID
     *            Идентификатор FID секретного ключа.
     * @param sync
     *            Вектор инициализации.
     */
    public void desInit(final DESCryptMode mode, final int keyFID,
            final byte[] sync) {
        initTemplate(mode.getAlgorithm(), keyFID, sync);
    }

    /**
     * Инициализация контекста для шифрования данных по AES.
     * 
     * @param mode
     *            Режим работы алгоритма.
     * @param keyFID
     *            Идентификатор FID секретного ключа.
     * @param sync
     *            Вектор инициализации.
     */
    public void aesInit(final AESCryptMode mode, final int keyFID,
            final byte[] sync) {
        initTemplate(mode.getAlgorithm(), keyFID, sync);
    }

    /**
     * Инициализация контекста для шифрования данных по RSA.
     * 
     * @param mode
     *            Режим работы алгоритма.
     * @param publicKeyFID
     *            Идентификатор FID открытого ключа.
     * @param privateKeyFID
     *            Идентификатор FID секретного ключа.
     * @param hashAlgorithm
     *            Алгоритм хэширования.
     */
    public void rsaInit(final RSACryptMode mode, final int publicKeyFID,
            final int privateKeyFID, final CryptoAlgorithm hashAlgorithm) {
        for (CryptoAlgorithm hashAlg : IntegraCryptoTemplate.getRSAHashAlgs()) {
            if (hashAlg.equals(hashAlgorithm)) {
                IntegraCryptoTemplate template = IntegraCryptoTemplate
                        .createCryptTemplate(mode.getAlgorithm(), publicKeyFID,
                                privateKeyFID, null, hashAlgorithm);
                try {
                    this.provider.manageSecurityEnvironment(template);
                } catch (SmartCardException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("Not compatible hash algorithm.");
    }

    /**
     * Генерация ключевой информации средствами токена.
     * 
     * @param alg
     *            Тип алгорима генерации ключевой информации.
     * @param rndBytes
     *            Блок случайных данных для токена.
     * @throws SmartCardException
     */
    public void generateKeyInit(final KFAlgorithm alg, final byte rndBytes[])
            throws SmartCardException {
        IntegraCryptoTemplate template = IntegraCryptoTemplate
                .createGenerateKeyTemplate(alg, rndBytes);
        this.provider.manageSecurityEnvironment(template);
    }

    /**
     * Генерирует закрытый ключ на токене.
     * 
     * @param privateFID
     *            FID приватного ключа.
     * @throws SmartCardException
     */
    public void generatePrivKey(final int privateFID) throws SmartCardException {
        this.provider.generateAsymmetricKeypair(GenKeyMode.GENERATE_PRIVATE,
                privateFID, null);
    }

    /**
     * Возвращает случайные байты, полученные от токена.
     * 
     * @param lengthRnd
     *            Длина запрашиваемой последовательности.
     * @return Случайные байты или null.
     */
    public byte[] getRndBytes(final int lengthRnd) {
        byte[] result = null;
        try {
            result = this.provider.getChallenge(lengthRnd);
        } catch (SmartCardException e) {
        }
        return result;
    }

    /**
     * Криптографически преобразует данные.
     * 
     * @param in
     *            Открытые данные.
     * @param inOff
     *            Смещение байта в блоке открытых данных.
     * @param out
     *            Буфер, куда помещать зашифрованные данные.
     * @param outOff
     *            Стартовая позиция для записи данных из буфера.
     * @param len
     *            Длина преобразуемых данных.
     * @return Число записанных в out байт (для RSA оно может отличаться от len).
     */
    public int encrypt(final byte[] in, final int inOff, final byte[] out,
            final int outOff, final int len) {
        try {
            byte[] result = this.provider.performSecurityOperation(
                    PSOMode.ENCRYPT,
                    Arrays.copyOfRange(in, inOff, inOff + len));
            System.arraycopy(result, 0, out, outOff, result.length);
            return result.length;
        } catch (SmartCardException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Криптографически преобразует данные.
     * 
     * @param in
     *            Зашифрованные данные.
     * @param inOff
     *            Смещение байта в блоке зашифрованных данных.
     * @param out
     *            Буфер, куда помещать расшифрованные данные.
     * @param outOff
     *            Стартовая позиция для записи данных из буфера.
     * @param len
     *            Длина преобразуемых данных.
     * @return Число записанных в out байт (для RSA оно может отличаться от len).
     */
    public int decrypt(final byte[] in, final int inOff, final byte[] out,
            final int outOff, final int len) {
        try {
            byte[] result = this.provider.performSecurityOperation(
                    PSOMode.DECRYPT,
                    Arrays.copyOfRange(in, inOff, inOff + len));
            System.arraycopy(result, 0, out, outOff, result.length);
            return result.length;
        } catch (SmartCardException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Инициализация контекста для подписи по алгоритму DSTU 4145.
     * 
     * @param privateKeyFID
     *            Идентификатор FID приватного ключа.
     * @param paramsFID
     *            Идентификатор FID параметров ключа.
     */
    public void dstu4145Init(final Integer privateKeyFID, final int paramsFID) {
        IntegraCryptoTemplate template = IntegraCryptoTemplate
                .createDigitalSignatureTemplate(CryptoAlgorithm.DSTU4145_SIGN,
                        null, privateKeyFID, paramsFID, null, null);
        try {
            this.provider.manageSecurityEnvironment(template);
        } catch (SmartCardException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Подписывает хэш и возвращает значение подписи.
     * 
     * @param bytesHash
     *            Хэш, который необходимо подписать.
     * @return Значение подписи или null.
     */
    public byte[] sign(final byte[] bytesHash) {
        byte[] result = null;
        try {
            result = this.provider.performSecurityOperation(PSOMode.SIGN,
                    bytesHash);
        } catch (SmartCardException e) {
        }
        return result;
    }

    /**
     * Возвращает true - если верификация по переданным данным выполнена успешно
     * , false - иначе.
     * 
     * @param hash
     *            Хэш подписанных данных.
     * @param sign
     *            Значение подписи.
     * @param publicKey
     *            Блоб открытого ключа отправителя.
     * @return true - если верификация по переданным данным выполнена успешно , false
     *         - иначе.
     * @throws SmartCardException
     *             Ошибка выполнения операции.
     */
    public boolean verify(final byte hash[], final byte sign[],
            final byte publicKey[]) throws SmartCardException {
        TLVCodec hashTLV = new TLVCodec(DataType.HASH.getID(), hash);
        TLVCodec signTLV = new TLVCodec(DataType.SIGN.getID(), sign);
        byte[] data = TLVCodec.concatenate(new byte[][] { hashTLV.getTLVBytes(),
                signTLV.getTLVBytes() });

        if (publicKey != null) {
            TLVCodec publicKeyTLV = new TLVCodec(DataType.PUB_KEY.getID(),
                    publicKey);
            data = TLVCodec.concatenate(new byte[][] { data,
                    publicKeyTLV.getTLVBytes() });
        }

        try {
            this.provider.performSecurityOperation(PSOMode.VERIFY, data);
            return true;
        } catch (SmartCardException e) {
            if (e.getCode() == SmartCardException.SECURITY_NOT_SATISFIED) {
                return false;
            } else {
                throw e;
            }
        }
    }

    /**
     * Передает значение открытого ключа, сгенерированного по закрытому ключу.
     * 
     * @param privateFID
     *            FID приватного ключа.
     * @return Открытый ключ или null.
     */
    public byte[] generatePublicByPrivate(final int privateFID) {
        byte[] result = null;
        try {
            result = this.provider.generateAsymmetricKeypair(
                    GenKeyMode.PUBLIC_BY_PRIVATE, privateFID, null);

        } catch (SmartCardException e) {
        }
        return result;
    }

    /**
     * Перечисление по возможным значением режима работы метода RSA.
     */
    public enum RSACryptMode {
        /**
         * Режим шифрования PKCS.
         */
        PKCS {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.RSA_PKCS;
            }
        },

        /**
         * Режим шифрования OAEP.
         */
        OAEP {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.RSA_OAEP;
            }
        };

        /**
         * Получение криптоалгоритма, соответствующего режиму шифрования.
         * 
         * @return Криптоалгоритм, соответствующий режиму шифрования.
         */
        public abstract CryptoAlgorithm getAlgorithm();
    }

    /**
     * Перечисление по возможным значением режима работы метода AES.
     */
    public enum AESCryptMode {

        /**
         * Режим шифрования AES с использованием ECB алгоритма.
         */
        ECB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.AES_ECB;
            }
        },

        /**
         * Режим шифрования AES с использованием OFB алгоритма.
         */
        OFB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.AES_OFB;
            }
        },

        /**
         * Режим шифрования AES с использованием CFB алгоритма.
         */
        CFB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.AES_CFB;
            }
        },

        /**
         * Режим шифрования AES с использованием CBC алгоритма.
         */
        CBC {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.AES_CBC;
            }
        };

        /**
         * Получение криптоалгоритма, соответствующего режиму шифрования.
         * 
         * @return Криптоалгоритм, соответствующий режиму шифрования.
         */
        public abstract CryptoAlgorithm getAlgorithm();
    }

    /**
     * Перечисление по возможным значением режима работы метода DES.
     */
    public enum DESCryptMode {

        /**
         * Режим шифрования DES с использованием ECB алгоритма.
         */
        ECB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.DES_ECB;
            }
        },

        /**
         * Режим шифрования DES с использованием OFB алгоритма.
         */
        OFB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.DES_OFB;
            }
        },

        /**
         * Режим шифрования DES с использованием CFB алгоритма.
         */
        CFB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.DES_CFB;
            }
        },

        /**
         * Режим шифрования DES с использованием CBC алгоритма.
         */
        CBC {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.DES_CBC;
            }
        };

        /**
         * Получение криптоалгоритма, соответствующего режиму шифрования.
         * 
         * @return Криптоалгоритм, соответствующий режиму шифрования.
         */
        public abstract CryptoAlgorithm getAlgorithm();
    }

    /**
     * Перечисление по возможным значением режима работы метода g28147.
     */
    public enum GOST28147CryptMode {
        /**
         * Режим шифрования GOST с использованием ECB алгоритма.
         */
        ECB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.GOST28147_ECB;
            }
        },

        /**
         * Режим шифрования GOST с использованием CTR алгоритма.
         */
        CTR {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.GOST28147_CTR;
            }
        },

        /**
         * Режим шифрования GOST с использованием CFB алгоритма.
         */
        CFB {
            @Override
            public final CryptoAlgorithm getAlgorithm() {
                return CryptoAlgorithm.GOST28147_CFB;
            }
        };

        /**
         * Получение криптоалгоритма, соответствующего режиму шифрования.
         * 
         * @return Криптоалгоритм, соответствующий режиму шифрования.
         */
        public abstract CryptoAlgorithm getAlgorithm();
    }
}
