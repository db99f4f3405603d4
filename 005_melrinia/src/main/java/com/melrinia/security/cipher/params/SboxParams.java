/*
 * Holds an S-box of eight rows by sixteen entries. Through createData it becomes an SboxTable only
 * after a check that every row is a permutation of 0 to 15.
 */
package com.melrinia.security.cipher.params;

import com.melrinia.security.gost.GostParameterSpec;

public final class SboxParams extends SboxParamsBase implements GostParameterSpec {
	private int[][] sbox;

	/**
	 * Only the shape is checked here; bytes widen with their sign, so (byte)0xF0 is stored as -16
	 * and is rejected later by createData.
	 */
	public SboxParams(byte[][] sbox) throws ParamsException {	
		if(sbox.length != 8)
			throw new ParamsException(ErrorCode.SBOX_INCORRECT_ROWS_CNT);
		for(int i = 0; i < 8; i++) {
			if(sbox[i].length != 16)
				throw new ParamsException(ErrorCode.SBOX_INCORRECT_COLUMNS_CNT);
		}
		this.sbox = new int[8][16];
		for(int i = 0; i < 8; i++)
			for(int k = 0; k < 16; k++)
				this.sbox[i][k] = sbox[i][k];
	}
	
	public SboxParams(SboxParamsBase sboxObj) {
		SboxTable table = (SboxTable) sboxObj.createData();
		sbox = table.getNibbles();
	}

	public final byte[][] getSbox() {
		if(sbox == null)
			throw new ParamsException(ErrorCode.PARAMS_CLEARED);
		byte[][] res = new byte[8][16];
		for(int i = 0; i < 8; i++)
			for(int k = 0; k < 16; k++)
				res[i][k] = (byte) sbox[i][k];
		return res;
	}
	
	@Override
	protected final Object createData() {
		if(sbox == null)
			throw new ParamsException(ErrorCode.PARAMS_CLEARED);
		short flags;
		int code;
		for(int i = 0; i < 8; i++) {
			flags = 0;
			for(int k = 0; k < 16; k++) {
				code = sbox[i][k];
				// Values outside 0 to 15 are refused before their bit is set, so the shift below
				// stays within the 16-bit mask.
				if(code < 0 || code > 15)
					throw new ParamsException(ErrorCode.SBOX_INCORRECT_CELL_VALUE);
				// Each value sets its own bit; sixteen in-range values fill all sixteen bits only
				// if none repeats, e.g. a row holding 0 to 15 gives 0xFFFF, while a repeated 3
				// leaves some other bit clear.
				flags |= 1 << code;
			}
			// check for forbidden duplication! All sbox values for current sbox substitution must be unique (exactly once in range 0..15); 
			if(flags != (short) 0xFFFF)
				throw new ParamsException(ErrorCode.SBOX_INCORRECT_DUPLICATE);
		}
		return new SboxTable(sbox);	
	}
}
