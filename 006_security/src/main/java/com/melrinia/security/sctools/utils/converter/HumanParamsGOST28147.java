/*
 * Holds an 8-row by 16-column substitution table as ints. It is built either from a byte table
 * that is checked only for shape, or from an SBoxTable obtained from another LazyValueSource.
 * validate checks the cell contents. getValue goes through buildIntermediate, which validates and
 * then wraps the table in a new SBoxTable. clear drops the table, after which getSBOX, validate
 * and getValue throw PARAMS_CLEARED and print reports the cleared state.
 */
package com.melrinia.security.sctools.utils.converter;

public final class HumanParamsGOST28147 extends LazyValueSource implements HumanParams {

    private int[][] sbox;

    public HumanParamsGOST28147(byte[][] sb) throws HumanParams.HumanParamsException {
        HumanParamsGOST28147 parsGOST = this;
        // Only the shape is checked here; cell values are copied as they are and checked later by
        // validate.
        if (sb.length != 8) {
            throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.SBOX_INCORRECT_ROWS_CNT);
        }
        for (int i = 0; i < 8; i++) {
            if (sb[i].length != 16) {
                throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.SBOX_INCORRECT_COLUMNS_CNT);
            }
        }

        parsGOST.sbox = new int[8][16];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 16; j++) {
                // Widening a byte to an int keeps its sign, so the byte 0xF0 becomes -16, which
                // validate rejects as out of range.
                parsGOST.sbox[i][j] = sb[i][j];
            }
        }
    }

    public HumanParamsGOST28147(LazyValueSource value) {
        HumanParamsGOST28147 parsGOST = this;
        SBoxTable iValue = (SBoxTable) value.getValue();
        parsGOST.sbox = iValue.getSBox();
    }

    public final byte[][] getSBOX() {
        HumanParamsGOST28147 parsGOST = this;
        if (parsGOST.sbox == null) {
            throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.PARAMS_CLEARED);
        }
        byte[][] result = new byte[8][16];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 16; j++) {
                // Narrowing back to byte leaves validated cells 0..15 unchanged.
                result[i][j] = (byte)parsGOST.sbox[i][j];
            }
        }
        return result;
    }

    @Override
    public final String print() {
        HumanParamsGOST28147 parsGOST = this;
        if (parsGOST.sbox == null) {
            return "SBOX: Parameters have been cleared.\n";
        }

        String st = "SBOX:";
        for (int i = 0; i < 8; i++) {
            st += '\n';
            for (int j = 0; j < 16; j++) {
                // toHexString prints one digit for each valid cell, for example 10 as "a".
                st += ' ' + Integer.toHexString(parsGOST.sbox[i][j]);
            }
        }
        return st + '\n';
    }

    @Override
    public final void clear() {
        this.sbox = null;
    }

    @Override
    public final void validate() {
        HumanParamsGOST28147 parsGOST = this;
        if (parsGOST.sbox == null) {
            throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.PARAMS_CLEARED);
        }

        for (int i = 0; i < 8; i++) {
            // each row must hold every value 0..15 exactly once, so all 16 bits end up set
            short columnDuplicateEcono = 0;
            for (int j = 0; j < 16; j++) {
                int value = parsGOST.sbox[i][j];
                if (value < 0 || value > 15) {
                    throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.SBOX_INCORRECT_CELL_VALUE);
                }
                // On a short, |= narrows the int result, and bit 15 makes the short negative, so a
                // complete row equals (short)0xFFFF, which is -1. A row that repeats 5 and lacks 7
                // leaves bit 7 clear, giving 0xFF7F and the duplicate error.
                columnDuplicateEcono |= (1 << value);
            }
            if (columnDuplicateEcono != (short)0xFFFF) {
                throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.SBOX_INCORRECT_DUPLICATE);
            }
        }
    }

    private SBoxTable buildIntermediate() throws HumanParams.HumanParamsException {
        HumanParamsGOST28147 parsGOST = this;
        parsGOST.validate();
        return new SBoxTable(parsGOST.sbox);
    }

    @Override
    protected final Object getValue() {
        return buildIntermediate();
    }
}
