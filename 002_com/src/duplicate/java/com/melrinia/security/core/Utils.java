/*
 * Static helpers for little-endian int/byte conversion, mapping an option level to a width, and
 * right-aligned int-array copying.
 */
package com.melrinia.security.core;

final class Utils {
    public static int byte2int(byte[] b, int off) {
        return b[off++] & 0xff | (b[off++] & 0xff) << 8 | (b[off++] & 0xff) << 16 | b[off] << 24;
    }

    public static void int2byte(int x, byte[] b, int off) {
        b[off] = (byte) x;
        b[off + 1] = (byte) (x >> 8);
        b[off + 2] = (byte) (x >> 16);
        b[off + 3] = (byte) (x >> 24);
    }

    public static int getWidthByOptLevel(int optLevel) {
        // Levels 1 to 20 map to level + 1, so 5 gives 6; 0 and anything above 20 give 0.
        return (optLevel != 0 && optLevel <= 20) ? optLevel + 1 : 0;
    }

    /**
     * Right-aligns from inside to and zeros the leading entries: {7, 9} copied into length 4 gives
     * {0, 0, 7, 9}. If from is longer than to, arraycopy throws.
     */
    public static void copy(int[] from, int[] to) {
        int off = from.length;
        int top = to.length - off;
        for (int i = 0; i < top; i++) {
            to[i] = 0;
        }
        System.arraycopy(from, 0, to, top, off);
    }
}
