package com.melrinia.jni;

/**
 * Stand-in for the JNI dispatch library's function class (outside code, not available here):
 * names a C function of a native library and calls it through the dispatch library (bjnidisp),
 * passing Integer, byte[] and CPtr arguments. Without that native library the call throws
 * UnsatisfiedLinkError; the crypto factories that use it check for the library before they
 * are chosen.
 */
public class CFunc {

	private String library;
	private String function;

	public CFunc(String library, String function) {
		this.library = library;
		this.function = function;
	}

	/**
	 * The calling convention names how the dispatch library passes the arguments ("JNI" here).
	 */
	public CFunc(String library, String function, String convention) {
		this(library, function);
	}

	public String getLibrary() {
		return library;
	}

	public String getFunction() {
		return function;
	}

	/**
	 * Calls the function with the arguments and returns its int result.
	 */
	public int callInt(Object[] args) {
		return callInt(library, function, args);
	}

	private static native int callInt(String library, String function, Object[] args);
}
