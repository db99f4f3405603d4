/*
 * Holds an application identifier as a type, taken from the high nibble of its first byte, plus
 * the bytes that follow. It can be built from a type and value or parsed from raw bytes. getBytes
 * rebuilds the raw form and restores the low nibble that the parser set aside.
 */
package com.melrinia.security.scmodel.integra;

/* ISO 7816-5 Application Identifier */
public class IntegraAID {
    public static final int MAX_AID_VALUE_LENGTH = 15;

    /**
     * Each code has a zero low nibble, so byValue matches only a first byte that has already been
     * masked with 0xf0.
     */
    public static enum AIDType {
        // MSB 4 bit of first byte in bytes sequence
        PROPRIETARY((byte)0xf0),
        INTERNATIONAL_ISO_7816_5((byte)0xa0),     // ISO 7816-5
        NATIONAL_ISO_7816_5((byte)0xd0),          // ISO 7816-5
        ISO_8825_1((byte)0xe0);                   // ISO 8825-1

        private final byte code;

        private AIDType(final byte code) {
            this.code = code;
        }

        public final byte value() {
            return this.code;
        }

        public static AIDType byValue(byte value) {
            for (AIDType aidType : values()) {
                if (aidType.value() == value) {
                    return aidType;
                }
            }

            // Any high nibble other than the four listed, such as 0x10, ends here.
            throw new IllegalArgumentException("Impossible aid type: " + value);
        }
    }

    private AIDType type;
    private byte[] data;
    private byte lowNibble;

    /**
     * The low nibble stays 0, so getBytes starts with the type code alone.
     */
    public IntegraAID(AIDType type, byte[] data) {
        this.type = type;
        this.data = data.clone();
    }

    public IntegraAID(byte[] tlvObject) {
        // The low nibble of the first byte is kept apart from the type and restored by getBytes.
        // An empty array throws ArrayIndexOutOfBoundsException.
        this.type = AIDType.byValue((byte)(tlvObject[0] & 0xf0));
        this.lowNibble = (byte)(tlvObject[0] & 0x0f);
        this.data = new byte[tlvObject.length - 1];
        System.arraycopy(tlvObject, 1, this.data, 0, this.data.length);
    }

    public byte[] getBytes() {
        byte[] out = new byte[1 + this.data.length];

        // Example: parsing {0xA3, 0x41} gives INTERNATIONAL_ISO_7816_5 with low nibble 3, and this
        // line rebuilds 0xA0 | 0x03 = 0xA3.
        out[0] = (byte)(this.type.value() | this.lowNibble);
        System.arraycopy(this.data, 0, out, 1, this.data.length);

        return out;
    }

    public AIDType getType() {
        return this.type;
    }

    public String getValue() {
        // Bytes are decoded with the platform default charset, then leading and trailing
        // characters up to and including space are trimmed.
        return (new String(this.data)).trim();
    }

}
