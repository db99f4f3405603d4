package com.melrinia.jni;

/**
 * Stand-in for the JNI dispatch library's pointer class (outside code, not available here):
 * a C pointer held as an address in peer, read and written through the dispatch library
 * (bjnidisp). Without that native library every access throws UnsatisfiedLinkError; the crypto
 * factories that use it check for the library before they are chosen.
 */
public class CPtr {

	/** The C null pointer. */
	public static final CPtr NULL = new CPtr();

	/** The native address. */
	protected long peer;

	public CPtr() {
	}

	public native void copyIn(int offset, byte[] buf, int index, int length);

	public native void copyOut(int offset, byte[] buf, int index, int length);

	public native void copyIn(int offset, int[] buf, int index, int length);

	public native void copyOut(int offset, int[] buf, int index, int length);

	public native void copyOut(int offset, long[] buf, int index, int length);

	public native byte getByte(int offset);

	public native void setByte(int offset, byte value);

	public native int getInt(int offset);

	public native void setInt(int offset, int value);
}
