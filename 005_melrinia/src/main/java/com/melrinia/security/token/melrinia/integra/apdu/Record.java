/*
 * Describes one 64-byte record of the card's record file and provides the byte helpers the other
 * classes use. The layout is: bytes 0-1 hold the fid with its two bytes swapped, 2-13 a payload
 * made of an 8-byte big-endian timestamp and a 4-byte counter, 14 a byte set to 1 on creation, 15
 * a type from 0 to 16, 16-55 UTF-8 text and 56-63 a trailer. One constructor parses bytes read
 * from the card, and the other builds a record for writing. The static helpers concatenate paths,
 * extract TLV values, convert to hex and integers, and compute the 32-byte PIN digest.
 */
package com.melrinia.security.token.melrinia.integra.apdu;

import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.SBox;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

class Record {

    private String text;
    private byte[] buffer = new byte[64];
    private byte[] fid = new byte[2];
    private byte type;
    private byte[] payload = new byte[12];
    private byte[] trailer = new byte[8];

    /**
     * Input longer than 64 bytes is rejected with code 1, and the fixed-offset copies need all 64
     * bytes. An all-0xFF record is accepted as blank: its fid is FF FF, its text stays null and
     * getRaw returns an all-zero buffer.
     */
    public Record(final byte[] bytes) throws DeviceException {
        if (bytes.length > 64) {
            throw new DeviceException(1);
        }
        byte[] notexist = new byte[64];
        Arrays.fill(notexist, (byte) 0xFF);

        // Swapping the bytes turns stored bytes 03 00 into fid 00 03. The writing constructor
        // performs the reverse swap.
        fid[0] = bytes[1];
        fid[1] = bytes[0];
        System.arraycopy(bytes, 2, payload, 0, 12);
        System.arraycopy(bytes, 56, trailer, 0, 8);

        if (Arrays.equals(bytes, notexist)) {
            return;
        }

        type = bytes[15];
        // Because Java bytes are signed, values from 0x80 upward are negative and fail this range
        // check too.
        if (type < 0 || type > 16) {
            throw new DeviceException(13);
        }

        text = fromUtf8(Arrays.copyOfRange(bytes, 16, 56));
        this.buffer = bytes;
    }

    /**
     * id_type, id_number and _unused are not read. payload is kept by reference and needs at least
     * 12 bytes; null fills it with 0xFF. The type is always 0, and the trailer is always eight
     * 0xFF bytes.
     */
    public Record(final byte[] fid, final byte[] payload, final byte id_type, final byte id_number, final String text,
            final byte[] _unused) throws DeviceException {
        if (fid.length != 2) {
            throw new IllegalArgumentException("Wrong fid length.");
        }
        this.fid = fid;
        this.type = 0x00;
        this.text = text;

        // Only the first 40 UTF-8 bytes of the text are stored, so it stays within bytes 16-55.
        final byte[] teXTbuf = toUtf8Bytes(text);
        System.arraycopy(teXTbuf, 0, this.buffer, 16, Math.min(teXTbuf.length, 40));

        this.buffer[0] = fid[1];
        this.buffer[1] = fid[0];

        if (payload != null) {
            this.payload = payload;
        } else {
            Arrays.fill(this.payload, (byte) 0xFF);
        }
        buffer[14] = 1;
        buffer[15] = 0;
        System.arraycopy(this.payload, 0, this.buffer, 2, 12);
        Arrays.fill(trailer, (byte) 0xFF);
        System.arraycopy(trailer, 0, this.buffer, 56, trailer.length);
    }

    public final byte[] getFid() {
        return fid;
    }

    /**
     * Reads payload bytes 0-7 as a big-endian number. Example: bytes 00 00 00 00 00 00 01 00 give
     * 256.
     */
    public final long getTimestamp() {
        if (payload.length < 8) {
            throw new IllegalStateException("Wrong bytes length");
        }
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result |= (payload[7 - i] & 0xFFL) << (i << 3);
        }
        return result;
    }

    /**
     * Reads payload bytes 8-11 as a big-endian int, so a top byte of 0x80 or more makes the result
     * negative.
     */
    public final int getCounter() {
        if ((payload.length - 8) < 4) {
            throw new IllegalStateException("Wrong bytes length");
        }
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result |= (payload[i + 8] & 0xFF) << (8 * (3 - i));
        }
        return result;
    }

    public final String getText() {
        return text;
    }

    /**
     * Returns the internal array itself, so changes made by the caller change this record.
     */
    public final byte[] getRaw() {
        return this.buffer;
    }

    private static byte[] toUtf8Bytes(final String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            bytes = text.getBytes(); // use default
        }
        return bytes;
    }

    private static String fromUtf8(final byte[] bytes) {
        String result;
        try {
            result = new String(bytes, "UTF-8").trim();
        } catch (UnsupportedEncodingException uee) {
            result = new String(bytes).trim(); // use default
        }
        return result;

    }

    /**
     * Null arguments count as empty. Example: {3F 00}, null and {00 05} give the four bytes 3F 00
     * 00 05.
     */
    static byte[] concat(final byte[]... arrays) {
        int total = 0;
        for (int i = 0; i < arrays.length; i++) {
            int arrayLength = arrays[i] != null ? arrays[i].length : 0;
            total += arrayLength;
        }
        byte[] result = new byte[total];
        for (int i = 0, j = 0; i < arrays.length; i++) {
            if (arrays[i] != null) {
                System.arraycopy(arrays[i], 0, result, j, arrays[i].length);
                j += arrays[i].length;
            }
        }
        return result;
    }

    /**
     * Every byte becomes two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF".
     */
    static String toHex(final byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final int len = bytes.length << 1;
        final StringBuffer buf = new StringBuffer(len);
        int value = 0;
        String tmpStr = null;
        for (int i = 0; i < bytes.length; i++) {
            value = (int) (bytes[i] & 0x00FF);
            tmpStr = Integer.toHexString(value);
            if (tmpStr.length() == 1) {
                buf.append('0');
            }
            buf.append(tmpStr);
        }
        return buf.toString().toUpperCase();
    }

    static int bytesToInt(final byte[] bytes) {
        if (bytes.length != 4) {
            throw new IllegalArgumentException("Wrong bytes length");
        }
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result |= (bytes[i] & 0xFF) << (8 * (3 - i));
        }
        return result;
    }

    // Returns the value of the first TLV with the given tag, or an empty array
    static byte[] findTlv(final byte[] result, final byte tag) {
        // Tags and lengths are one byte each, and only the top level is scanned. Example: in 82 01
        // 51 8A 01 05, tag 8A is found at pos 3 after skipping 2+1 bytes, and {05} is returned.
        // The scan stops once fewer than three bytes remain from pos.
        for (int pos = 0; pos < result.length - 2;) {
            if (result[pos] == tag) {
                byte[] value = new byte[result[pos + 1]];
                System.arraycopy(result, pos + 2, value, 0, result[pos + 1]);
                return value;
            }
            pos += 2 + (result[pos + 1] & 0xFF);
        }
        return new byte[0];
    }

    static byte[] reverse(final byte[] bytes) {
        byte[] bytes2 = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes2[bytes2.length - i - 1] = bytes[i];
        }
        return bytes2;
    }

    /**
     * Runs KeyedDigest256 with S-box set B and a 32-byte synchronisation value, then reverses the
     * byte order of the output. The result is always a new 32-byte array.
     */
    static byte[] digest(byte[] bytes) {
        byte[] digest = new byte[256 >> 3];
        final SBox sbox = SBox.sboxSetB;
        final KeyedDigest256 kd = new KeyedDigest256(sbox);
        kd.setSync(new byte[256 >> 3]);
        kd.update(bytes, 0, bytes.length);
        bytes = Record.reverse(kd.digest());
        System.arraycopy(bytes, 0, digest, 0, digest.length);
        return digest;
    }
}
