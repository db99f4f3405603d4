/*
 * Encodes and decodes a file descriptor: one file-type byte, optionally followed by a 0xE1 marker,
 * two record-length bytes and two record-count bytes. One constructor parses bytes read from the
 * card, and the others build the bytes from a type and two numbers. Both paths keep the raw bytes
 * next to two-byte length and count arrays, and the getters convert those arrays through TLVCodec.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.utils.TLVCodec;

import java.util.Arrays;

public class IntegraDescriptor {

	private byte[] rawBytes;
	
	private final FileType fileType;
	/**
	 * Both arrays start as two zero bytes, so a descriptor without record data reports zero-filled
	 * arrays rather than null.
	 */
	private byte[] recLenBytes = new byte[2];
	private byte[] recCntBytes = new byte[2];
	
	public enum FileType {
		
		DF((byte)0x78),
		BF((byte)0x41),
		FRF((byte)0x42),
		CRF((byte)0x46),
		VRF((byte)0x45),
		KF((byte)0x51),
		EPF((byte)0x59);
		
		private final byte value;
		
		private FileType(byte value) {
			this.value = value;
		}
		
		public final byte value() {
			return this.value;
		}
		
		public static FileType byValue(byte value) {
			for (FileType v : FileType.values()) {
				if (v.value() == value) {
					return v;
				}
			}
			throw new IllegalArgumentException("Impossible file type id: " + value);
		}
	}
	
	public IntegraDescriptor(byte[] rawBytes) {
		
		int rawLen = 0;
		if ((rawLen = rawBytes.length) <= 0) {
			throw new IllegalArgumentException();
		}
		this.fileType = FileType.byValue(rawBytes[0]);
		
		// Bytes after the type are read only when the 0xE1 marker follows it. A lone byte is
		// right-aligned, so {t, 0xE1, 0x40} gives recLenBytes {0x00, 0x40}, and exactly six bytes
		// fill both arrays.
		if ((rawLen > 1) && (rawBytes[1] == (byte)0xE1)) {
			
			if (rawLen == 3) {
				System.arraycopy(rawBytes, 2, this.recLenBytes, 1, 1);
			}
			else if (rawLen >= 4) {
				System.arraycopy(rawBytes, 2, this.recLenBytes, 0, 2);
			}
			
			if (rawLen == 5) {
				System.arraycopy(rawBytes, 4, this.recCntBytes, 1, 1);
			}
			else if (rawLen == 6) {
				System.arraycopy(rawBytes, 4, this.recCntBytes, 0, 2);
			}
		}
		this.rawBytes = rawBytes;
	}
	
	public IntegraDescriptor(FileType fileType) {
		this(fileType, 0, 0);
	}
	
	public IntegraDescriptor(FileType fileType, int recLen, int recCnt) {
		
		byte[] rawArray = new byte[6];
		int elemCnt = 1;
		
		this.fileType = fileType;
		rawArray[0] = this.fileType.value();
		
		// A zero record length yields the one-byte form and recCnt is then ignored. Otherwise the
		// result is four bytes, or six when recCnt is nonzero.
		if (recLen != 0) {
			
			rawArray[1] = (byte)0xE1;
			elemCnt++;
			
			this.recLenBytes = TLVCodec.toTwoBytes(recLen, 2);
			System.arraycopy(this.recLenBytes, 0, rawArray, 2, 2);
			elemCnt += 2;
			
			if (recCnt != 0) {
				this.recCntBytes = TLVCodec.toTwoBytes(recCnt, 2);
				System.arraycopy(this.recCntBytes, 0, rawArray, 4, 2);
				elemCnt += 2;
			}
		}

		this.rawBytes = Arrays.copyOfRange(rawArray, 0, elemCnt);
	}
	
	public byte[] getBytes() {
		return this.rawBytes;
	}
	
	public FileType getFileType() {
		return this.fileType;
	}
	
	public int getRecordLength() {
		return TLVCodec.bytesToInt(this.recLenBytes);
	}
	
	public byte[] getRecLenBytes() {
		return this.recLenBytes;
	}
	
	public int getRecordCount() {
		return TLVCodec.bytesToInt(this.recCntBytes);
	}
	
	public byte[] getRecCntBytes() {
		return this.recCntBytes;
	}
}
