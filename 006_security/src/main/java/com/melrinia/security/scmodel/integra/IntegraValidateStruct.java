/*
 * Parses a TLV-encoded validation structure into a key pair type, two signatures and a public key.
 * Each TLV's tag is read as an ordinal of StructTag, and its value is stored in the matching
 * field. Fields whose tag never appears stay null.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.utils.TLVCodec;

public class IntegraValidateStruct {

    private KeyPairType keyType;
    private byte[] cardSign;
    private byte[] iCosSign;
    private byte[] pubKey;

    /**
     * Parses the validate structure from TLV bytes.
     */
    public IntegraValidateStruct(byte[] tlvs) {
        TLVCodec[] structArray = TLVCodec.getTLVs(tlvs);

        for (TLVCodec tlv: structArray) {

            // Tags map by position (0 KEY_TYPE, 1 CARD_SIGN, 2 CARD_PUB_KEY, 3 ICOS_SIGN). A tag
            // of 4 or more makes this lookup throw ArrayIndexOutOfBoundsException before the
            // switch is reached.
            StructTag tag = StructTag.values()[tlv.getTag()];

            switch (tag) {
                case KEY_TYPE:
                    try {
                        // The first value byte is an ordinal of KeyPairType, so 0, 1 and 2 are
                        // valid. An empty value or a larger byte is turned into
                        // IllegalArgumentException.
                        keyType = KeyPairType.values()[tlv.getValue()[0]];
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Wrong validate structure.");
                    }
                    break;

                case CARD_SIGN:
                    cardSign = tlv.getValue();
                    break;

                case ICOS_SIGN:
                    iCosSign = tlv.getValue();
                    break;

                case CARD_PUB_KEY:
                    pubKey = tlv.getValue();
                    break;

                default:
                    throw new IllegalArgumentException("Wrong validate structure.");
            }

        }

    }

    /*
     * Getters
     */

    public KeyPairType getKeyType() {
        return keyType;
    }

    public byte[] getCardSign() {
        return cardSign;
    }

    public byte[] getiCosSign() {
        return iCosSign;
    }

    public byte[] getPubKey() {
        return pubKey;
    }

    /*
     * Inner classes
     */

    enum StructTag {
        KEY_TYPE, // 1 byte key pair type
        CARD_SIGN, // Signature bytes
        CARD_PUB_KEY, // Public key bytes
        ICOS_SIGN; // Signature bytes
    }

    public enum KeyPairType {
        DSTU4145,
        GOST3410,
        ECDSA
    }

}
