/*
 * Converts a GOST 28147 S-box table between a 1024-byte record and an SBoxTable of eight 16-entry
 * nibble rows. The record is four 256-byte tables, and table k maps each byte to the outputs of
 * rows 2k and 2k+1 in its two nibbles; getValue reads those rows back out.
 */
package com.melrinia.security.sctools.utils.converter;

public final class IntegraParamsGOST28147 extends LazyValueSource implements IntegraParams {

	private byte[] sbox;
	
	public IntegraParamsGOST28147(byte[] data, int algo) {
	    if (algo != Algo.GOST28147_SBOX.getCode()) 
	        throw new IllegalArgumentException("illegal algorithm code");
	    if (data.length != 1024)
	    	throw new IllegalArgumentException("incorrect SBOX size");
	    sbox = data;
	}
	
	public IntegraParamsGOST28147(LazyValueSource source) {
	    sbox = new byte[1024];
		SBoxTable sb = (SBoxTable)source.getValue();
	    int[][] sboxQuad = sb.getSBox();
	    for (int i = 0; i < 256; i++) {
	        // Byte i holds row1[i>>4] in the high nibble and row0[i & 0xF] in the low, so i = 0x35
	        // gives row1[3] and row0[5].
	        sbox[i]       = (byte)((sboxQuad[1][i >>> 4] << 4) | (sboxQuad[0][i & 0xF]));
	        sbox[i + 256] = (byte)((sboxQuad[3][i >>> 4] << 4) | (sboxQuad[2][i & 0xF]));
	        sbox[i + 512] = (byte)((sboxQuad[5][i >>> 4] << 4) | (sboxQuad[4][i & 0xF]));
	        sbox[i + 768] = (byte)((sboxQuad[7][i >>> 4] << 4) | (sboxQuad[6][i & 0xF]));
	    }
	}

    @Override
    protected final Object getValue() {
        int[][] sboxArray = new int[8][16];
        for (int i = 0; i < 16; i++) {
            sboxArray[0][i] = (sbox[i] & 0xF);
            sboxArray[2][i] = (sbox[i + 256] & 0xF);
            sboxArray[4][i] = (sbox[i + 512] & 0xF);
            sboxArray[6][i] = (sbox[i + 768] & 0xF);
            // Bytes i*16 have low index 0, so their high nibbles give the odd row entry by entry.
            sboxArray[1][i] = (sbox[i*16] & 0xF0) >>> 4;
            sboxArray[3][i] = (sbox[256 + i*16] & 0xF0) >>> 4;
            sboxArray[5][i] = (sbox[512 + i*16] & 0xF0) >>> 4;
            sboxArray[7][i] = (sbox[768 + i*16] & 0xF0) >>> 4;
        }
        return new SBoxTable(sboxArray);
    }

    @Override
    public final byte[] toEPF() {
        return sbox;
    }

    @Override
    public final int getAlgo() {
        return Algo.GOST28147_SBOX.getCode();
    }
	
}
