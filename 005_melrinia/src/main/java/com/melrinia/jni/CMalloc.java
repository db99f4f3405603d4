/*
 * Holds a natively allocated block: the constructor mallocs size bytes into peer, and later calls
 * write zero-terminated strings or derive offset pointers.
 */
package com.melrinia.jni;

public class CMalloc extends CPtr {
	
	int size;

	public native void free();
	protected static native long malloc(int size);
	
	protected CMalloc() {}
	
	public CMalloc(int size) {
		this.size = size;
		peer = malloc(size);
		if (peer == 0)
		    throw new OutOfMemoryError();
	}
	
	public void setString(int offset, String s) {
		byte[] bytes = s.getBytes();
		int len = bytes.length;
		super.copyIn(offset, bytes, 0, len);
		// Writes len+1 bytes in the platform default charset, so "abc" at offset 0 fills bytes 0
		// to 3.
		super.setByte(offset + len, (byte)0); // Add the terminating zero
	}
	
	public int getSize() {
		return size;
	}
	
	public CPtr shiftCPtr(int offset) {
		CPtr newPtr = new CPtr();
		newPtr.peer = peer + offset;
		return newPtr;
	}
}
