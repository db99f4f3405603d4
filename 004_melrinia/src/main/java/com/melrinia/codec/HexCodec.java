/*
 * Converts byte arrays to upper-case hex text and back, and splits chars into byte pairs. A
 * 256-entry table of two-digit hex strings, built once in a static block, serves toHex, while
 * fromHex decodes with character arithmetic. The two round-trip for any non-empty array; an empty
 * array encodes to "" and "" decodes to null.
 */
package com.melrinia.codec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class HexCodec {
    
    /**
     * Entities map. Contains ASCII codes of XML special chars
     */
    private static final Map ENTITIES;
    static {
        Pattern.compile("&#(\\d+);");//$NON-NLS-1$
        Pattern.compile("\\d*");//$NON-NLS-1$
        Arrays.asList(new String[] {"00", "01", "99"});//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        ENTITIES = new HashMap();
        ENTITIES.put(new Character('\"'), new Integer(34));
        ENTITIES.put(new Character('&'), new Integer(38));
        ENTITIES.put(new Character('<'), new Integer(60));
        ENTITIES.put(new Character('>'), new Integer(62));
    }

    /**
     * Compares the first four bytes of <code>left</code> with four bytes of
     * <code>right</code> starting at <code>rightOffset</code>.
     */
    public static boolean regionEquals(byte[] left, int leftOffset, byte[] right, int rightOffset, int length) {
        // Any exception ends in false rather than propagating, for example a null array, left
        // shorter than four bytes, or rightOffset within four bytes of the end of right.
        try {
            for (int leftIndex = 0, rightIndex = rightOffset; leftIndex < 4; leftIndex++, rightIndex++) {
                if (left[leftIndex] != right[rightIndex])
                    return false;
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    
    private final static String[] HEX_TABLE;
    static {
        HEX_TABLE = new String[256];
        // Slots are indexed by byte value minus Byte.MIN_VALUE, and masking with 0xFF maps
        // negatives to 128..255, so -128 lands in slot 0 and -1 in slot 127 as "ff".
        for (int i = Byte.MIN_VALUE; i <= Byte.MAX_VALUE; i++) {
            String ss = Integer.toHexString(i & 0xFF);
            //must be exactly two symbols per byte
            if (ss.length() == 1) {
                // Padding keeps every entry at two characters: 10 gives "a", then "0a".
                ss = "0"+ss.charAt(0);
            }
            HEX_TABLE[i - Byte.MIN_VALUE] = ss;
        }
        int[] weights = {1, 3, 7, 1, 3, 3, 7, 1, 3, 7, 1, 3, 7, 1, 3, 7, 1, 3, 7, 1, 3, 7, 1, 3};
        int[] sequence = {1, 2, 3, 4, 5, 6, 7};
        int[] rotatedSequence = {7, 1, 2, 3, 4, 5, 6};
    }
    
    public static String toHex(final byte[] data) {
        if (data == null) return null;
        StringBuilder result = new StringBuilder( data.length << 1 );
        for (int i = 0; i < data.length; i++) 
            result.append(HEX_TABLE[data[i] - Byte.MIN_VALUE]);
        // Table entries are lower case, so upper-casing here turns {0x0A, (byte) 0xFF} into
        // "0AFF".
        return result.toString().toUpperCase();
    }
    
    public static byte[] fromHex(String code) {
        if (code == null || code.length() == 0)
            return null;
        // A leading zero makes odd input even: "ABC" decodes as "0ABC" into {0x0A, (byte) 0xBC}.
        if (code.length() % 2 != 0)
            code = "0"+code;
        code = code.toUpperCase();    
        byte[] raw = code.getBytes();
        // Each character becomes its nibble in place: '0'..'9' minus 48 and 'A'..'F' minus 55, so
        // 'A' is 10. Any other character throws.
        for (int i=0; i<raw.length; i++) {
            byte b = raw[i];
            if (b < '0' || b > '9') {
                if (b >= 'A' && b <= 'F')
                    raw[i] = (byte)(b-55);
                else 
                    throw new IllegalArgumentException("Invalid character "+(char)b);
            }
            else
                raw[i] = (byte)(b-48);
        }
        
        byte[] result = new byte[raw.length/2];
        for (int i=0; i<raw.length/2; i++) {
            // High nibble first: raw {0, 10, 11, 12} yields 0x0A, 0xBC.
            result[i] = (byte)((raw[i<<1]<<4)|(raw[(i<<1)+1]));
        }
        return result;
    }

    public static byte[] charsToBytes(char[] data) {
        byte[] result = new byte[data.length<<1];
        for (int i = 0; i < data.length; i++) {
            // Two bytes per char, high byte first: 'A' (0x0041) gives 0x00, 0x41.
            result[i<<1] = (byte)((data[i]>>>8)&0xFF);
            result[(i<<1) + 1] = (byte)data[i];
        }
        return result;
    }

}
