/*
 * Loads a table of source line numbers and byte-code offsets from a stream, where each entry is
 * stored as differences from the previous one. It answers offset-to-line queries by binary search
 * over the accumulated offsets.
 */
package com.melrinia.lisp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>DebugInfo</code>
 * 
 * <p>
 * 
 * 	Maps byte-code offsets to source line numbers.
 * 
 * <dl>
 * <dt><b>Decription:</b>
 * <dd>Reads a delta-encoded table of line numbers and offsets from a stream.
 * </dl>	
 * 
 * <p><p>
 */
public class DebugInfo {
	
	private short[] lines = null;
	private int[] offsets = null;

	private DebugInfo(InputStream stream){
		load(stream);
	}
	
	private void load(InputStream stream) {
		try {
			// The count is a big-endian 16-bit value. An empty stream gives (-1 << 8) | -1 = -1
			// and is rejected, and that IllegalStateException escapes the IOException handler.
			int size = (stream.read() << 8) | stream.read();
			if (size<=0){
				throw new IllegalStateException("size can't be :" + size);
			}
			lines = new short[size];
			offsets = new int[size];
			short prevLineNumber = 0;
			int prevOffset = 0;
			for (int i = 0; i < size; i++){
				int lineNumber = readLineNumber(stream);
				int offset = readOffset(stream);
				if (lineNumber<0 || offset<0){
					throw new IllegalStateException("Error in debug info");
				}
				 
				lines[i] = (short)((short) lineNumber + prevLineNumber);
				prevLineNumber = lines[i];
				offsets[i] = offset + prevOffset;
				prevOffset = offsets[i];
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int readLineNumber(InputStream stream) throws IOException{
		final int maxValue = 0xff;
		int lineNumberRetVal = stream.read();
		// End of stream stays -1, which load rejects as an error.
		if (lineNumberRetVal == -1){
			lineNumberRetVal = -1;
		}
		else{
			lineNumberRetVal++; //stored value is shifted by one, modulo 255
			lineNumberRetVal = lineNumberRetVal%maxValue;
		}
		return lineNumberRetVal;
	}
	

	private int readOffset(InputStream stream) throws IOException{
		int offsetRetVal = -1;
		int high = stream.read();
		int low = stream.read();
		final int maxValue = 0xffff;
		if (high >=0 && low >= 0){
			// E.g. bytes 0x01, 0x00 give 256, then 257 after the shift by one.
			offsetRetVal = (high << 8) | low;
			//stored value is shifted by one, modulo 65535
			offsetRetVal++;
			offsetRetVal = offsetRetVal%maxValue;
		}
		return offsetRetVal;
	}
	
	public int getLineNumber(int offset){
		// Stays -1 if the search throws, e.g. when an I/O error left the tables unallocated.
		int lineNumber = -1;
		try{
			int left = 0;
			int right = lines.length - 1;
			int searchIndex = 0;
			int direction = lines.length;
			int item; 
			// Offsets past the last entry map to the last line.
			if ( offset > offsets[right] )
			{
			 searchIndex = lines[right];
			 return searchIndex;
			}
			while( direction > 1 )
			{
			 searchIndex = ( left + right ) >> 1;
			 direction = right - left;
			 item = offsets[searchIndex];
			 if ( item > offset )
			  right = searchIndex;
			 else if ( item < offset )
			  left = searchIndex;
			 else break;
			 if(direction < 0){
				System.err.println("something wrong...");
				break;
			 }
			 
			}
			// With offsets [0, 10, 20], a query for 15 ends on the entry at 10, and a query for 20
			// is caught here through right.
			if ( offsets[searchIndex] != offset && offsets[right] == offset )
			 searchIndex = right;
			lineNumber = lines[searchIndex];
		} catch (Exception e) {
		}
		return lineNumber;
	}
	
	public static DebugInfo readFromStream(InputStream stream){
		return new DebugInfo(stream);
	}

	
	public static void main(String[] args) {
		if (args.length < 2){
			System.exit(0);
		}
		String fileName = args[0];
		try{
			readFromStream(new FileInputStream(fileName));
			Integer.parseInt(args[1]);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
