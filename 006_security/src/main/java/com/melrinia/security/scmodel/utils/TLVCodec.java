package com.melrinia.security.scmodel.utils;

import java.util.Vector;

/**
 * Данный класс служит для кодирования/декодирования данных в формате TLV.
 */
public class TLVCodec {

    private byte tag;
    private byte length;
    private byte[] value;

    /**
     * Конструкотр, при помощи которого можно создать новый набор TLV.
     * @param tag код TLV.
     * @param value значение.
     */
    public TLVCodec(byte tag, byte[] value) {
        // Value lengths 0 to 254 are accepted; the length is kept in one signed byte, so lengths
        // 128 to 254 are stored as negative values.
        if (value.length >= 255) {
            throw new IllegalArgumentException("Length of value too big: " + value.length);
        }
        this.tag = tag;
        // The cast keeps only the low eight bits, so 200 is stored as -56.
        this.length = (byte) value.length;
        // The caller's array is kept without a copy, so later changes to it show through getValue
        // and getTLVBytes.
        this.value = value;
    }

    /**
     * Конструкотр, при помощи которого можно прочитать TLV из байтового массива
     * @param tlv данные в формате TLV.
     */
    public TLVCodec(byte[] tlv) {
        if (tlv.length < 2) {
            throw new IllegalArgumentException("Wrong argument.");
        }
        // The second byte is read as an unsigned value, so declared lengths 0 to 255 are compared
        // with the input size. Example: 0x05 0x02 0xAA 0xBB passes because 2 + 2 == 4.
        if ((tlv[1] & 0xFF) + 2 != tlv.length) {
            throw new IllegalArgumentException("Wrong length: " + tlv[1]);
        }
        // A signed byte is at most 127, so once the check above has passed, this branch cannot be
        // reached.
        if (tlv[1] >= 255) {
            throw new IllegalArgumentException("Length of value too big: " + value.length);
        }
        this.tag = tlv[0];
        this.length = tlv[1];
        this.value = new byte[length & 0xFF];
        // The value is copied out of the input, so later changes to tlv do not affect this object.
        System.arraycopy(tlv, 2, value, 0, value.length);
    }

    public final byte getTag() {
        return tag;
    }

    public final byte[] getValue() {
        return value;
    }

    /**
     * Метод для декортирования массива данных в формате TLV.
     * @param tlvs массив даннях в формате TLV.
     * @return массив, содержащий набор декодированных TLV
     */

    public static TLVCodec[] getTLVs(byte[] tlvs) {

        int length = tlvs.length;

        Vector tlv_val = new Vector();
        // Inputs shorter than two bytes are rejected up front, which includes an empty array.
        if (length < 2) {
            throw new IllegalArgumentException("Wrong argument tlvs." +
                    " Array is too short.");
        }
        byte[] tlv;

        // Each pass reads one record at offset i and advances by its full size. Example: 01 01 AA
        // 02 00 gives two records, at offsets 0 and 3. A truncated final record makes the copy
        // throw an index exception.
        for (int i = 0; i < tlvs.length; ) {
            tlv = new byte[(tlvs[i + 1] & 0xFF) + 2];
            System.arraycopy(tlvs, i, tlv, 0, tlv.length);
            tlv_val.add(new TLVCodec(tlv));
            i += tlv.length;
        }

        TLVCodec[] res = new TLVCodec[tlv_val.size()];
        tlv_val.toArray(res);
        return res;
    }

    /**
     * Возвращает текущий набор даннях в TLV формате в виде байтового массива
     * @return байтовый массив, содержащий TLV
     */

    public final byte[] getTLVBytes() {
        // Produces tag, length byte, value, which is the same layout the byte-array constructor
        // reads.
        return concatenate(new byte[][] { {tag},  {length} , value });
    }

    /**
     * Данный метод переводит массив байтов в шестнадцатеричное представление.
     * @param bytes массив байтов
     * @return шеснадцатеричное представление
     */

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Each byte becomes exactly two hex digits, so the buffer is sized at twice the byte
        // count.
        StringBuffer sb = new StringBuffer(bytes.length << 1);
        for (int i = 0; i < bytes.length; ++i) {
            String st = Integer.toHexString(bytes[i] & 0xff);
            // Pads with a leading zero so that a byte such as 0x0A is written as "0A" and not "A".
            if (st.length() == 1) {
                sb.append('0');
            }
            sb.append(st);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Данный метод переводит данные из шеснадцатеричного формата в массив байтов.
     * @param hex шеснадцатеричное пердставление.
     * @return массив байтов.
     */

    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd-length string gets a leading zero, so "ABC" is read as "0ABC" and yields 0x0A
        // 0xBC. A non-hex digit raises NumberFormatException.
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] buf = new byte[hex.length() / 2];
        for (int i = 0; i < buf.length; ++i) {
            buf[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return buf;
    }


    /**
     * Данный утилитарный метод вносит все элменты двухмерного массива данных в однумерный.
     * @param in двухмерный массив данных.
     * @return одномерный массив данных.
     */

    public static byte[] concatenate(byte[][] in) {
        int len = 0;
        int i;

        for (i = 0; i < in.length; i++) {
            // Null rows count as zero length here and are skipped in the copy below.
            len += in[i] != null ? in[i].length : 0;
        }

        byte[] arr = new byte[len];

        int cur = 0;

        for (i = 0; i < in.length; i++) {
            if (in[i] != null) {
                System.arraycopy(in[i], 0, arr, cur, in[i].length);
                cur += in[i].length;
            }    
        }
        return arr;
    }

    /**
     * Переводит до четырёх байтов (старший байт первый) в целое число.
     * @param bytes массив байтов, не длиннее 4
     * @return целое число
     */

    public static int bytesToInt(byte[] bytes) {
        if (bytes.length>4){
            throw new IllegalArgumentException("Argument bytes is too long.");
        }
        int res = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The first byte is the most significant. Example: {0x01, 0x02} gives 0x0102 = 258. A
            // four-byte input with a high first byte gives a negative int.
            res |= (bytes[i] & 0xFF) << ((bytes.length - 1 - i) << 3);
        }
        return res;
    }

    /**
     * Возвращает два младших байта числа (старший байт первый).
     * @param value число
     * @param bufferSize не используется
     * @return массив из двух байтов
     */

    public static byte[] toTwoBytes(int value, int bufferSize) {
        byte[] res = new byte[2];
        for (int i = 0; i < 2; i++) {
            // Keeps only the low 16 bits, high byte first. Example: 258 gives {0x01, 0x02}, and
            // 65537 gives {0x00, 0x01}.
            res[i] = (byte) (value >> ((1 - i) << 3));
        }
        return res;
    }

}
