package com.melrinia.harver.core.io;

/**
 * DOS code page 1125 (Ukrainian, RUSCII): code page 866 with Ґ ґ Є є І і Ї ї at 0xF2..0xF9.
 */
public class CharsetCp1125 {
    private static final char[] HIGH = {
        '\u0490', '\u0491', '\u0404', '\u0454', '\u0406', '\u0456', '\u0407', '\u0457'
    };

    private CharsetCp1125() {
    }

    /**
     * Decodes one char per byte, so chars[i] matches bytes[i]; bytes 0xF2..0xF9 then get the
     * letters of HIGH in place of the Cp866 ones.
     */
    public static char[] fromBytes(byte[] bytes) {
        char[] chars = CharsetCp866.fromBytes(bytes);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b >= 0xF2 && b <= 0xF9) {
                chars[i] = HIGH[b - 0xF2];
            }
        }
        return chars;
    }

    /**
     * A HIGH letter's byte may be turned into '?' at a smaller j and then set at its own j, so the
     * later j always decides.
     */
    public static byte[] toBytes(char[] chars) {
        byte[] bytes = CharsetCp866.toBytes(chars);
        for (int i = 0; i < chars.length; i++) {
            for (int j = 0; j < HIGH.length; j++) {
                if (chars[i] == HIGH[j]) {
                    bytes[i] = (byte) (0xF2 + j);
                } else if (bytes[i] == (byte) (0xF2 + j)) {
                    // a Cp866 character that Cp1125 has not got there
                    bytes[i] = '?';
                }
            }
        }
        return bytes;
    }
}
