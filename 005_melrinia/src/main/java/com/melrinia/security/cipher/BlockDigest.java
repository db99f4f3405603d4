package com.melrinia.security.cipher;

/**
 * Abstract class that implements buffering
 * and data padding of <code>Digest</code>
 */
abstract class BlockDigest implements Digest {

	/**
	 * buffer which accumulates <code>buffer.length</code> bytes till a whole block is available
	 */
	private byte[] buffer = new byte[4];
	/**
	 * specifies number of bytes accumulated in buffer
	 */
	private int bufferOffset = 0;

	/**
	 * Stays false until reset() is called; update and digest throw IllegalStateException before
	 * that.
	 */
	private boolean initialized = false;

	/**
	 * Counts every byte taken in, whether buffered or sent as a whole block. It also counts the
	 * padding bytes added by finish.
	 */
	private long byteCount = 0;

	/**
	 * Perform <code>length</code> number of updates with <code>pbData</code>
	 * starting from <code>pbOffset</code> position.
	 *  
	 * @param pbData input byte array
	 * @param pbOffset starting position
	 * @param length number of bytes to update
	 */
	public void update(byte[] pbData, int pbOffset, int length) {
		if (!initialized) {
			throw new IllegalStateException("digest was not initialized");
		}
		// First tops up a partly filled buffer byte by byte. The loop ends once a block completes
		// and bufferOffset returns to 0, or when input runs out.
		while (bufferOffset != 0 && length > 0) {
			processByte(pbData[pbOffset]);
			pbOffset++;
			length--;
		}
		// Whole blocks are taken straight from the input only while more than one block remains.
		// Exactly 4 remaining bytes go through the buffer instead. Example with an empty buffer:
		// length 10 gives direct blocks at offsets 0 and 4, then 2 bytes are buffered. Length 8
		// gives one direct block, and the other 4 bytes complete a block through the buffer.
		while (length > buffer.length) {
			processBlock(pbData, pbOffset);
			pbOffset += buffer.length;
			length -= buffer.length;
			byteCount += buffer.length;
		}
		// The remainder, at most 4 bytes, is buffered. A negative length skips all loops. A range
		// beyond pbData throws ArrayIndexOutOfBoundsException after earlier bytes were already
		// processed.
		while (length > 0) {
			processByte(pbData[pbOffset]);
			pbOffset++;
			length--;
		}
	}

	/**
	 * Appends given byte to data chunk accumulator. 
	 * If accumulator contains appropriate number of bytes to process block, 
	 * proper function (<code>processBlock()</code>) is called.  
	 * 
	 * @param nbData appended byte
	 */
	private void processByte(byte nbData) {
		// Callers only enter here with bufferOffset below buffer.length, because a full buffer is
		// flushed and cleared right away.
		buffer[bufferOffset++] = nbData;
		if (bufferOffset == buffer.length) {
			processBlock(buffer,0);
			bufferOffset = 0;
		}
		byteCount++;
	}

	/**
	 * Procedure of data preparation to finalization. 
	 * Adds padding bits, the message length and calls <code>processFinalBlock()</code>
	 */
	protected final void finish() {
		long L;
		// The length is taken before padding, since padding bytes also pass through processByte
		// and raise byteCount. Example: 5 bytes gives L = 40. Bits shifted out above 64 are lost.
		L = byteCount << 3;
		// Padding always adds 0x80, even when the buffer is empty. Example: after 5 bytes, 0x80
		// makes bufferOffset 2, and two zeros complete the block. After 8 bytes, 0x80 and three
		// zeros form a whole new block.
		processByte((byte)0x80);
		while (bufferOffset != 0) {
			processByte((byte)0);
		}
		// The length goes to processLength rather than into the buffer, so it never passes through
		// processBlock here. After finish, byteCount includes the padding, so a second finish
		// without reset would report a different length.
		processLength(L);
		processFinalBlock();
	}

	/**
	 * Resets the digest state and marks the digest as initialized.
	 */
	public void reset() {
		byteCount = (long)0;
		bufferOffset = 0;
		for (int i = buffer.length-1; i >= 0; i--) {
			buffer[i] = (byte)0;
		}
		// This is the only place that sets the flag. A digest must be reset once before its first
		// use.
		initialized = true;
	}

	/**
	 * Returns result of data processing.
	 * 
	 * @return digest
	 */
	public byte[] digest() {
		if (!initialized) {
			throw new IllegalStateException("digest was not initialized");
		}
		// The array size comes from getDigestSize, so doFinal is given exactly that many bytes
		// starting at offset 0.
		byte[] digest = new byte[getDigestSize()];
		doFinal(digest,0);
		return digest;
	}

	/**
	 * Returns current value of initialization flag.
	 * @return <code>boolean</code> value of initialization flag
	 */
	protected final boolean isInitialized() {
		return initialized;
	}

	/**
	 * Called with exactly buffer.length (4) bytes readable from pbOffset. pbData may be the
	 * caller's array or the internal buffer.
	 */
	abstract protected void processBlock(byte[] pbData, int pbOffset);

	abstract protected void processFinalBlock();

	/**
	 * Processes the length of the message during finalization.
	 * 
	 * @param profileLength length of message in bits
	 */
	abstract protected void processLength(long profileLength);

}
