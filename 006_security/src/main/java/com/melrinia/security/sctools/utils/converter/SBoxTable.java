/*
 * Keeps an 8 by 16 substitution table and masks each entry to its low 4 bits, so 0x1F is stored as
 * 0xF.
 */
package com.melrinia.security.sctools.utils.converter;

final class SBoxTable {

    private int[][] sBox = new int[8][16];

    /**
     * Input needs at least 8 rows of at least 16 entries each, and any extra rows or columns are
     * ignored.
     */
    SBoxTable(final int[][] _sBox) {
        final int length = 8;
        final int width = 16;

        // keep only the low 4 bits of each substitution entry
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < width; j++) {
                sBox[i][j] = _sBox[i][j] & 0x0000000F;
            }
        }
    }

    final int[][] getSBox() {
        return sBox.clone();
    }
}
