/*
 * Describes a key file's properties as a TLV byte sequence, built in one of two directions. The
 * first constructor starts from a KFAlgorithm and the values that algorithm needs, validates them
 * and appends one TLV per property to the inherited bytes buffer. The second constructor parses
 * such a sequence back into fields and keeps the input array as the buffer. The nested enums
 * supply the algorithm IDs, the key type byte and the two-byte parameter IDs that the constructors
 * write. The nested enums also provide the table that getSymKeyLength indexes to size a symmetric
 * key.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.utils.TLVCodec;

public class IntegraSpecPropsKF extends IntegraSpecProps {

    /**
     * Each field mirrors one TLV entry. Which fields get values depends on the algorithm or on the
     * tags present in the parsed input; fields that are never touched keep their Java defaults
     * (null, 0 or false).
     */
    private KFAlgorithm algorithm;
    private boolean inited;
    private byte sid;
    private int attempts;
    private byte[] cryptoParamsId;
    private KeyType keyType;
    private boolean sm;

    /**
     * TLVs are appended in a fixed order: the algorithm first, then its group's entries. Symmetric
     * keys get SID, ATTEMPTS and CRYPTO_PARAMS_ID (the last is skipped for 3DES). Asymmetric keys
     * get optional SID and ATTEMPTS, then CRYPTO_PARAMS_ID and KEY_TYPE. Passwords get SID,
     * ATTEMPTS and SM. Arguments a group does not use are ignored. INITIALIZED is never written
     * here, so inited stays false.
     */
    public IntegraSpecPropsKF(KFAlgorithm algorithm, byte sid, int attempts, final byte[] cryptoParamsId,
                              KeyType keyType, final boolean sm) {
        super();

        if (algorithm == null) {
            throw new IllegalArgumentException("Algorithm is null.");
        }

        this.algorithm = algorithm;

        TLVCodec tlv = algorithm.getTLV();
        // The algorithm TLV is concatenated after whatever the superclass constructor left in
        // bytes, so every later TLV follows it.
        bytes = TLVCodec.concatenate(new byte[][] { bytes, tlv.getTLVBytes() });

        switch (algorithm) {
            case SYM_KEY_GOST:
            case SYM_KEY_3DES:
            case SYM_KEY_AES:
            case KEY_HMAC:
                appendSid(sid);
                appendAttempts(attempts);
                // Only 3DES skips the parameter ID, so among symmetric algorithms it is the only
                // one where a null cryptoParamsId is accepted.
                if (algorithm != KFAlgorithm.SYM_KEY_3DES) {
                    appendCryptoParamsId(cryptoParamsId);
                }
                break;

            case ASYM_KEY_DSTU:
            case ASYM_KEY_GOST:
            case ASYM_KEY_RSA:
            case ASYM_KEY_DSA:
            case ASYM_KEY_ECDSA:
                // Sid and attempts are only written for a lone public key
                if (keyType == KeyType.PUBLIC_KEY) {
                    appendSid(sid);
                    appendAttempts(attempts);
                }
                // Asymmetric keys always need a two-byte parameter ID. keyType must be non-null,
                // because its ordinal is taken a few lines below.
                appendCryptoParamsId(cryptoParamsId);
                this.keyType = keyType;
                TLVCodec keyTypeTLV
                        = new TLVCodec(SpecPropsType.KEY_TYPE.getTag(), new byte[] { (byte) keyType.ordinal() });
                bytes = TLVCodec.concatenate(new byte[][] { bytes, keyTypeTLV.getTLVBytes() });
                break;

            case PASSWORD:
                appendSid(sid);
                appendAttempts(attempts);
                this.sm = sm;

                TLVCodec smTlv = new TLVCodec(SpecPropsType.SM.getTag(),
                        new byte[] { sm ? (byte) 0x01 : (byte) 0x00 });
                bytes = TLVCodec.concatenate(new byte[][] { bytes, smTlv.getTLVBytes() });
                break;

        }

    }

    /**
     * The input is split into TLVs and each one is matched by its tag type. Single-byte properties
     * read only the first value byte. A tag that appears twice leaves the later value, and tag
     * types with no case here are skipped.
     */
    public IntegraSpecPropsKF(byte[] instantiateBytes) {
        TLVCodec[] tlvs = TLVCodec.getTLVs(instantiateBytes);

        for (TLVCodec tlv: tlvs) {

            switch (SpecPropsType.byTag(tlv.getTag())) {

                case ALGORITM: {
                    algorithm = KFAlgorithm.byValue(tlv.getValue()[0]);
                    break;
                }

                case INITIALIZED: {
                    inited = (tlv.getValue()[0] != (byte) 0x00);
                    break;
                }

                case SID: {
                    sid = tlv.getValue()[0];
                    break;
                }

                case ATTEMPTS: {
                    // The byte is sign-extended into the int, so a stored 0xFF reads back as -1.
                    attempts = tlv.getValue()[0];
                    break;
                }

                case CRYPTO_PARAMS_ID: {
                    cryptoParamsId = tlv.getValue();
                    break;
                }

                case KEY_TYPE: {
                    keyType = KeyType.values()[tlv.getValue()[0]];
                    break;
                }

                case SM: {
                    sm = (tlv.getValue()[0] != (byte) 0x00);
                    break;
                }

            }

        }

        // The original array is kept as the byte form, so it matches the input exactly rather than
        // being rebuilt from the parsed fields.
        bytes = instantiateBytes;
    }

    private void appendSid(byte sid) {
        this.sid = sid;
        TLVCodec tlv = new TLVCodec(SpecPropsType.SID.getTag(), new byte[] { sid });
        bytes = TLVCodec.concatenate(new byte[][] { bytes, tlv.getTLVBytes() });
    }

    private void appendAttempts(int attempts) {
        this.attempts = attempts;
        // Only the low byte of attempts is written. For example, 300 is stored as 0x2C and parses
        // back as 44.
        TLVCodec tlv = new TLVCodec(SpecPropsType.ATTEMPTS.getTag(), new byte[] { (byte) getAttempts() });
        bytes = TLVCodec.concatenate(new byte[][] { bytes, tlv.getTLVBytes() });
    }

    /**
     * The ID must be exactly two bytes, in the form produced by AESParams.getIdBytes and
     * RSAParams.getIdBytes. Both null and any other length throw IllegalArgumentException before
     * anything is appended.
     */
    private void appendCryptoParamsId(final byte[] cryptoParamsId) {
        if (cryptoParamsId != null) {

            if (cryptoParamsId.length != 2) {
                throw new IllegalArgumentException("Wrong crypto params ID.");
            }
            this.cryptoParamsId = cryptoParamsId;
            TLVCodec tlv = new TLVCodec(SpecPropsType.CRYPTO_PARAMS_ID.getTag(), cryptoParamsId);
            bytes = TLVCodec.concatenate(new byte[][] { bytes, tlv.getTLVBytes() });

        } else {
            throw new IllegalArgumentException("Crypto params is null.");
        }
    }

    public KFAlgorithm getAlgorithm() {
        return algorithm;
    }

    public boolean isInited() {
        return inited;
    }

    public byte getSid() {
        return sid;
    }

    public int getAttempts() {
        return attempts;
    }

    public byte[] getCryptoParamsId() {
        return cryptoParamsId;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public boolean isSm() {
        return sm;
    }

    /**
     * Uses the same algorithm grouping as the building constructor's switch.
     */
    public boolean isAsymmetricKey() {
        switch (algorithm) {
            case ASYM_KEY_DSTU:
            case ASYM_KEY_GOST:
            case ASYM_KEY_RSA:
            case ASYM_KEY_DSA:
            case ASYM_KEY_ECDSA:
                return true;

            default:
                return false;
        }
    }

    public boolean isSymmetricKey() {
        switch (algorithm) {
            case SYM_KEY_GOST:
            case SYM_KEY_3DES:
            case SYM_KEY_AES:
            case KEY_HMAC:
                return true;

            default:
                return false;
        }
    }

    public boolean isPassword() {
        if (algorithm == KFAlgorithm.PASSWORD) {
            return true;
        }

        return false;
    }

    /**
     * Returns a fixed length for GOST, 3DES and HMAC. For AES it needs cryptoParamsId to be set.
     * Passwords and asymmetric algorithms throw IllegalAccessException.
     */
    public int getSymKeyLength() throws IllegalAccessException {
        switch (algorithm) {
            case SYM_KEY_GOST:
                return 32;

            case SYM_KEY_3DES:
                return 24;

            case SYM_KEY_AES:
                // Looks up AESParams by the second byte of cryptoParamsId and converts its bit
                // length to bytes (16/24/32), matching GOST and 3DES which return 32 and 24.
                return AESParams.values()[cryptoParamsId[1]].getKeyLength() / 8;

            case KEY_HMAC:
                return 256;

            default:
                throw new IllegalAccessException("Key is not symmetrical.");
        }
    }

    /**
     * Algorithm for IntegraSpecPropsKF.
     */
    public enum KFAlgorithm {
        PASSWORD(            (byte) 0x00),
        SYM_KEY_GOST(        (byte) 0x10),
        SYM_KEY_3DES(        (byte) 0x20),
        SYM_KEY_AES(         (byte) 0x30),
        ASYM_KEY_DSTU(       (byte) 0x40),
        ASYM_KEY_GOST(       (byte) 0x50),
        ASYM_KEY_RSA(        (byte) 0x60),
        ASYM_KEY_DSA(        (byte) 0x70),
        ASYM_KEY_ECDSA(      (byte) 0x80),
        KEY_HMAC(            (byte) 0xB0);

        private final byte code;

        private KFAlgorithm(byte code) {
            this.code = code;
        }

        public final byte getID() {
            return code;
        }

        /**
         * Builds the one-byte ALGORITM TLV that the building constructor places first and the
         * parsing constructor decodes with byValue.
         */
        public final TLVCodec getTLV() {
            return new TLVCodec(SpecPropsType.ALGORITM.getTag(), new byte[] { getID() });
        }

        /**
         * Searches the constants linearly for a matching ID; an ID that matches none throws
         * IllegalArgumentException.
         */
        static public KFAlgorithm byValue(byte id) {

            for (KFAlgorithm alg: values()) {
                if (alg.getID() == id) {
                    return alg;
                }
            }

            throw new IllegalArgumentException("Impossible algorithm ID: " + id);
        }

    }

    /**
     * Key type for asymmetric keys
     */
    public enum KeyType {
        KEY_PAIR, // {private, public}
        PUBLIC_KEY; // {public}
    }

    /**
     * Parameters for AES
     */
    public enum AESParams {
        AES_128_KEY(      (byte) 0x00) {
            @Override
            public final int getKeyLength() {
                return 128;
            }

        },
        AES_192_KEY(      (byte) 0x00) {
            @Override
            public final int getKeyLength() {
                return 192;
            }
        },
        AES_256_KEY(      (byte) 0x00){
            @Override
            public final int getKeyLength() {
                return 256;
            }
        };

        /**
         * All three constants pass 0x00 here, so the first byte of their ID is always zero.
         */
        final byte level;

        AESParams(byte level) {
            this.level = level;
        }

        /**
         * The second byte is the ordinal, which is exactly the index getSymKeyLength uses. For
         * example, AES_192_KEY gives {0x00, 0x01}, which maps back to 192 / 8 = 24 bytes.
         */
        public byte[] getIdBytes() {
            return new byte[] { level, (byte) ordinal() };
        }

        /**
         * Return length of keys in bits
         */
        abstract public int getKeyLength();
    }

    public enum RSAParams {
        RSA_1024_KEY,
        RSA_1280_KEY,
        RSA_1536_KEY,
        RSA_1792_KEY,
        RSA_2048_KEY;

        /**
         * Produces the same two-byte form as AESParams, a zero byte then the ordinal. For example,
         * RSA_2048_KEY gives {0x00, 0x04}.
         */
        public final byte[] getIdBytes() {
            byte level = 0x00;
            return new byte[] { level, (byte) ordinal() };
        }
    }

}
