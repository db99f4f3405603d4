package com.melrinia.security.sctools.utils;

import java.util.Vector;

import com.melrinia.security.scmodel.utils.TLVCodec;

public class TLV {

    /**
     * Value lengths from 0 up to MAX_VALUE_LENGTH - 1 are allowed, because the length must fit in
     * a single byte.
     */
    private static final int MAX_VALUE_LENGTH = 255;

    private byte tag;
    private byte length;
    private byte[] value;

    public TLV(byte tag, byte[] value) {
        if (value.length >= MAX_VALUE_LENGTH) {
            throw new IllegalArgumentException("Length of value too big: " + value.length);
        }
        this.tag = tag;
        this.length = (byte) value.length;
        // The caller's array is kept as it is, not copied.
        this.value = value;
    }

    public TLV(byte[] tlv) {
        if (tlv.length < 2) {
            throw new IllegalArgumentException("Wrong argument.");
        }
        if ((tlv[1] & 0xFF) + 2 != tlv.length) {//во втором байте должна быть записана длина value
            throw new IllegalArgumentException("Wrong length: " + tlv[1]);
        }
        // tlv[1] is a signed byte and never reaches 255, so this branch is never taken; the check
        // above reads the length byte as unsigned.
        if (tlv[1] >= MAX_VALUE_LENGTH) {
            throw new IllegalArgumentException("Length of value too big: " + value.length);
        }
        this.tag = tlv[0];
        this.length = tlv[1];
        this.value = new byte[length & 0xFF];
        System.arraycopy(tlv, 2, value, 0, length & 0xFF);//в value помещается tlv, начиная с 2-го байта
    }

    public byte getTag() {
        return tag;
    }

    public byte getLength() {
        return length;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Splits a run of records laid out back to back. Fewer than two input bytes throws
     * IllegalArgumentException.
     */
    public static TLV[] getTLVs(byte[] tlvs) {

        int length = tlvs.length;

        Vector tlv_val = new Vector();
        if (length < 2) {
            throw new IllegalArgumentException("Wrong argument tlvs." +
                    " Array is too short.");
        }
        byte[] tlv;

        for (int i = 0; i < tlvs.length; ) {
            tlv = new byte[(tlvs[i + 1] & 0xFF) + 2];//копируется в tlv начиная с i-го байта
            System.arraycopy(tlvs, i, tlv, 0, tlv.length);
            tlv_val.add(new TLV(tlv));
            // Advances past the two header bytes plus the value. A truncated final record makes
            // arraycopy throw.
            i += tlv.length;
        }

        TLV[] res = new TLV[tlv_val.size()];
        tlv_val.toArray(res);
        return res;
    }

    public byte[] getTLVBytes() {
        return TLVCodec.concatenate(new byte[][]{
                {tag},
                {length},
                value
        });
    }
}
