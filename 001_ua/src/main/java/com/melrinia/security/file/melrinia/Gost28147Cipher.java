package com.melrinia.security.file.melrinia;

import com.melrinia.security.crypto.GostKey;

/**
 * 32-round Feistel cipher on 8-byte blocks. Round i uses round key keyOrder[i], so keyOrder may
 * hold only indices 0 to 7.
 */
final class Gost28147Cipher {
	
	/** The S boxes. */
	private final byte[][] sBoxes;
	
	/** The round key order. */
	private final byte[] keyOrder = new byte[]{7, 6, 5, 4, 3, 2, 1, 0,
							0, 1, 2, 3, 4, 5, 6, 7,
							0, 1, 2, 3, 4, 5, 6, 7,
							0, 1, 2, 3, 4, 5, 6, 7};
	
	/** The round keys. */
	private int[] roundKeys;
	
	/** The key index. */
	private byte[]keyIndex;
	
	/** The out. */
	private final int[] out = new int[2];
	
	/**
	 * The argument is ignored. S-boxes always come from GostKey.getDefault(), for both
	 * constructors.
	 */
	public Gost28147Cipher(KeyStoreReader reader) {
		this.sBoxes = GostKey.getDefault().getSBoxes();
	}

	public Gost28147Cipher(KeyStore keyStore) {
		this.sBoxes = GostKey.getDefault().getSBoxes();
	}
	
	/**
	 * Sets the key.
	 * 
	 * @param key the key
	 */
	public final void setKey(byte[] key) {
		// The key must be at least 25 bytes so packWords yields eight words. A 24-byte key gives
		// six words and fails with an index error in the first round, which uses key 7.
		this.roundKeys = packWords(key, 0, key.length);
		this.keyIndex = this.keyOrder;
	}
	
	/**
	 * Process blocks.
	 * 
	 * @param input the input
	 * @param inOff the in off
	 * @param length the length
	 * @return the byte[]
	 */
	public final byte[] processBlocks(byte[] input, int inOff, int length){
		// setKey must be called first. Input is zero-padded to whole 8-byte blocks, so 20 bytes in
		// gives 24 bytes out, and zero length gives an empty array.
		int[] intLE = packWords(input, inOff, length);
		encryptBlocks(intLE);
		return unpackBytes(intLE, 0, intLE.length);
	}
	
	/**
	 * Encrypt blocks.
	 * 
	 * @param data the data
	 */
	private void encryptBlocks(int[]data){
		// Each block is two big-endian words. Results pass through the shared out field, so one
		// instance must not be used by two threads at once.
		int blockCount = data.length >>> 1;
		for(int i = 0; i < blockCount; i++){
			int j = i << 1;
			encryptWords(data[j+1], data[j]);
			data[j] = this.out[0];
			data[j+1] = this.out[1];
		}
	}
	
	/**
	 * Encrypt words.
	 * 
	 * @param leftWord the left word
	 * @param rightWord the right word
	 */
	private void encryptWords(int leftWord, int rightWord){
		int rightVal = leftWord;
		int leftVal = rightWord;
		int rounCount = this.keyIndex.length;
		for(int i = 0; i < rounCount; i++){
			// The addition wraps at 32 bits, giving the sum modulo 2^32. Every S-box entry must be
			// 0 to 15 so the eight nibbles stay apart.
			int tmpValue = this.roundKeys[this.keyIndex[i]]+ rightVal & 0xFFFFFFFF;
			//s-box substitution
			tmpValue = (sBoxes[0][tmpValue & 0x0F]) |
					   ((sBoxes[1][(tmpValue & 0xF0) >>> 4])<<4) |
					   ((sBoxes[2][(tmpValue & 0xF00) >>> 8])<<8) |
					   ((sBoxes[3][(tmpValue & 0xF000) >>> 12])<<12) |
					   ((sBoxes[4][(tmpValue & 0xF0000) >>> 16])<<16) |
					   ((sBoxes[5][(tmpValue & 0xF00000) >>> 20])<<20) |
					   ((sBoxes[6][(tmpValue & 0xF000000) >>> 24])<<24) |
					   ((sBoxes[7][(tmpValue & 0xF0000000) >>> 28])<<28);
			//11 bits roll left
			tmpValue = tmpValue << 11 | tmpValue >>> (32 - 11);
			tmpValue = tmpValue ^ leftVal;
			leftVal = rightVal;
			rightVal = tmpValue;
		}
		// Storing the halves crosswise undoes the swap made by the last round.
		this.out[0] = rightVal;
		this.out[1] = leftVal;
	}
	
	/**
	 * Pack words.
	 * 
	 * @param bytes the bytes
	 * @param offset the offset
	 * @param length the length
	 * @return the int[]
	 */
	private static int[] packWords(byte[] bytes, int offset, int length){
		int wordsCount = length % 8 == 0 ? length>>>3 : (length>>>3)+1;
		int[] result = new int[wordsCount << 1];
		for(int i = 0; i < length; i++){
			int idx = i>>>2;
			int byteIdx = i % 4;
			result[(idx)+0] = result[(idx)+0] | (bytes[offset + i] & 0xFF) << (24 - (byteIdx << 3));
		}
		return result;
	}
	
	/**
	 * Unpack bytes.
	 * 
	 * @param input the input
	 * @param offset the offset
	 * @param wordsCount the words count
	 * @return the byte[]
	 */
	private static byte[] unpackBytes(int[] input, int offset, int wordsCount){
		byte[] result = new byte[wordsCount << 2];
		for(int i = 0; i < wordsCount; i++){
			int idx = (i << 2);
			result[idx+0] = (byte)((input[(i)+0] & 0xFF000000) >>> 24);
			result[idx+1] = (byte)((input[(i)+0] & 0x00FF0000) >>> 16);
			result[idx+2] = (byte)((input[(i)+0] & 0x0000FF00) >>> 8);
			result[idx+3] = (byte)((input[(i)+0] & 0x000000FF));
		}
		return result;
	}
}
