/*
 * Loads the j14pcsc native library once, when the class is initialized, and declares static native
 * PC/SC entry points along with the integer constants passed to or compared with them. A load
 * failure is stored instead of thrown, so class initialization succeeds either way.
 * ensureAvailable later turns any stored failure into an UnsupportedOperationException whenever it
 * is called. PcscReaderState is a plain mutable record whose array form is the parameter type of
 * SCardGetStatusChange.
 */
package com.melrinia.j14pcsc;

import java.security.AccessController;
import java.security.PrivilegedAction;

final class J14Pcsc {
	// loadFailure holds whatever loadLibrary() threw, or null if the library was loaded
	static final Throwable loadFailure = (Throwable)AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					com.melrinia.security.token.CrystalNativeLoader.loadLibrary("j14pcsc");
				} catch (Throwable failure) {
					return failure;
				}

				return null;
			}
		});

	/**
	 * UnsupportedOperationException is unchecked, so callers need no try block. The stored load
	 * failure is chained as the cause, so the underlying reason stays visible in the stack trace.
	 */
	static void ensureAvailable() throws RuntimeException {
		if (loadFailure != null) {
			throw new UnsupportedOperationException("PC/SC not available on this platform", loadFailure);
		}
	}

	/**
	 * Every native call reports failure through CardException; the long handles are returned by
	 * SCardEstablishContext and SCardConnect and passed back unchanged.
	 */
	static native String[] SCardListReaders(String szGroups) throws javax.smartcardio.CardException;
	static native long SCardEstablishContext(int dwScope) throws javax.smartcardio.CardException;
	static native void SCardReleaseContext(long hContext) throws javax.smartcardio.CardException;
	static native long SCardConnect(long hContext, String szReader, int dwShareMode, int dwPreferredProtocols, int[] pdwActiveProtocol) throws javax.smartcardio.CardException;
	static native void SCardDisconnect(long hCard, int dwDisposition) throws javax.smartcardio.CardException;
	static native void SCardGetStatusChange(long hContext, long dwTimeout, PcscReaderState[] statuses) throws javax.smartcardio.CardException;
	static native byte[] SCardGetAttrib(long hCard, int dwAttrId) throws javax.smartcardio.CardException;
	static native byte[] SCardControl(long hCard, int dwControlCode, byte[] sendbuf) throws javax.smartcardio.CardException;
	static native byte[] SCardTransmit(long hCard, byte[] sendbuf, int dwRecvLength) throws javax.smartcardio.CardException;
	static native void SCardBeginTransaction(long hCard) throws javax.smartcardio.CardException;
	static native void SCardEndTransaction(long hCard, int dwDisposition) throws javax.smartcardio.CardException;

	static final int successCode = 0;
	/**
	 * Each errorCode value is the hex digits of its name read as a signed 32-bit int. For example,
	 * 0x80100002 is 2148532226, and minus 2^32 gives -2146435070.
	 */
	static final int errorCode80100002 = -2146435070;
	static final int errorCode8010000E = -2146435058;
	static final int errorCode80100008 = -2146435064;
	static final int errorCode80100015 = -2146435051;
	static final int errorCode80100003 = -2146435069;
	static final int errorCode80100004 = -2146435068;
	static final int errorCode80100005 = -2146435067;
	static final int errorCode80100011 = -2146435055;
	static final int errorCode80100006 = -2146435066;
	static final int errorCode80100013 = -2146435053;
	static final int errorCode80100001 = -2146435071;
	static final int errorCode80100014 = -2146435052;
	static final int errorCode80100007 = -2146435065;
	static final int errorCode80100009 = -2146435063;
	static final int errorCode8010000A = -2146435062;
	static final int errorCode8010000B = -2146435061;
	static final int errorCode8010000C = -2146435060;
	static final int errorCode8010000D = -2146435059;
	static final int errorCode8010000F = -2146435057;
	static final int errorCode80100010 = -2146435056;
	static final int errorCode80100012 = -2146435054;
	static final int errorCode80100016 = -2146435050;
	static final int errorCode80100017 = -2146435049;
	static final int errorCode80100065 = -2146434971;
	static final int errorCode80100066 = -2146434970;
	static final int errorCode80100067 = -2146434969;
	static final int errorCode80100068 = -2146434968;
	static final int errorCode80100069 = -2146434967;
	static final int errorCode8010006A = -2146434966;
	static final int errorCode8010001F = -2146435041;
	static final int errorCode80100019 = -2146435047;
	static final int errorCode8010001A = -2146435046;
	static final int errorCode8010001B = -2146435045;
	static final int errorCode8010001C = -2146435044;
	static final int errorCode8010001D = -2146435043;
	static final int errorCode8010001E = -2146435042;
	static final int errorCode8010002E = -2146435026;
	static final int errorCode6 = 6;
	static final int errorCode87 = 87;
	static final int scope0 = 0;
	static final int scope1 = 1;
	static final int scope2 = 2;
	static final int scope3 = 3;
	static final int shareMode1 = 1;
	static final int shareMode2 = 2;
	static final int shareMode3 = 3;
	static final int disposition0 = 0;
	static final int disposition1 = 1;
	static final int disposition2 = 2;
	static final int disposition3 = 3;
	/**
	 * The nonzero stateFlag values are distinct powers of two, so they can be combined and tested
	 * as bits: 2|32 gives 34, and 34&32 is nonzero. stateFlag0 adds no bits when combined.
	 */
	static final int stateFlag0 = 0;
	static final int stateFlag1 = 1;
	static final int stateFlag2 = 2;
	static final int stateFlag4 = 4;
	static final int stateFlag8 = 8;
	static final int stateFlag16 = 16;
	static final int stateFlag32 = 32;
	static final int stateFlag64 = 64;
	static final int stateFlag128 = 128;
	static final int stateFlag256 = 256;
	static final int stateFlag512 = 512;
	static final int stateFlag1024 = 1024;
	static final int attribute65792 = 65792;
	static final int attribute65793 = 65793;
	static final int attribute65794 = 65794;
	static final int attribute590595 = 590595;
	static final int attribute590592 = 590592;
	/**
	 * This is an int, but when widened to a long such as the dwTimeout parameter it keeps its sign
	 * and becomes -1L.
	 */
	static final int infiniteTimeout = -1;
	/**
	 * The protocol values 1, 2 and 65536 share no bits, so they can be ORed into one mask: 1|2
	 * gives 3.
	 */
	static final int protocol1 = 1;
	static final int protocol2 = 2;
	static final int protocol65536 = 65536;

	/**
	 * The fields are public and set directly. Until assigned, the references are null and the ints
	 * are 0.
	 */
	public static class PcscReaderState {
		public String Reader;
		public byte[] UserData;
		public int CurrentState;
		public int EventState;
		public byte[] ATR;
	}
}
