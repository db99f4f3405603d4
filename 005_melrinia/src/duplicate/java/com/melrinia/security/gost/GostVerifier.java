/*
 * Wraps native handles built from a GostParameters spec behind the AeadCipher methods. The
 * constructor creates and seeds a context handle, gets keyHandle from GostCache.createContext and
 * publicKeyHandle from GostCache.transformBlocksFlagged. setKey, processBlock, setNonce and verify
 * then pass these handles to native calls, and GostNative.checkResult turns nonzero statuses into
 * RuntimeExceptions. verify also passes resultHandle, which stays 0 until setNonce sets it, and
 * finalize releases every handle.
 */
package com.melrinia.security.gost;

/**
 * Реализация {@link AeadCipher}, использующая нативную реализацию алгоритмов GOST.
 */
public final class GostVerifier extends AeadCipher {
	/**
	 * Created by GostNative.b(), seeded in the constructor and released with GostNative.b(long) in
	 * finalize.
	 */
	private final long contextHandle;
	private final long keyHandle;
	private final long curveHandle;
	
	/** Дескриптор, рассчитанный по параметрам в конструкторе */
	private long publicKeyHandle;
	/** Дескриптор, рассчитанный в {@link #setNonce(byte[])} */
	private long resultHandle;

	public GostVerifier( GostParameters spec ) {
		// Начинаем работу с криптосистемой
		this.contextHandle = GostNative.b();
		this.curveHandle = GostNative.k();
		GostNative.checkHandle( this.contextHandle );
		GostNative.checkHandle( this.curveHandle );
		
		{
			GostCipher cipher = new GostCipher();
			byte[] rngSeed = new byte[40];
			cipher.setKey( rngSeed );
			GostNative.checkResult( GostNative.a( this.contextHandle, rngSeed ) ); 
		}
		this.keyHandle = GostCache.createContext( spec );
		
		this.publicKeyHandle = 0;
		this.resultHandle = 0;
		
		{
			long[] handles = new long[1];
			GostCache.getInstance().transformBlocksFlagged( handles, this.keyHandle, false );
			this.publicKeyHandle = handles[0];	
			GostNative.checkHandle( this.publicKeyHandle );
		}
	}
	
	@Override
	public final void setKey( byte[] key ) {
		// "Нарезаем" двоичные данные на блоки
		byte[] lookup = GostCache.deriveKey( key, this.keyHandle, false );
		
		// Реализуем алгоритм
		GostNative.checkResult( GostNative.b( this.curveHandle, this.keyHandle, lookup, this.contextHandle ) );
	}
	
	@Override
	public final byte[] processBlock( byte[] signature ) {
		// Разворачиваем порядок байтов
		byte[] out = new byte[32];
		// Copies the first 32 bytes in reverse order, so signature[0] lands in out[31]; a shorter
		// array throws ArrayIndexOutOfBoundsException and bytes past index 31 are ignored.
		for( int i = 0; i < 32; ++i ) {
			out[i] = signature[ 31 - i ];
		}
		
		int[] lenPtr = new int[1];
		// The native call writes the output length into lenPtr[0], and that length sizes the array
		// the next call fills.
		GostNative.checkResult( GostNative.a( this.keyHandle, lenPtr ) );
		byte[] lookup = new byte[ lenPtr[0] ];
		
		// Реализуем алгоритм
		GostNative.checkResult( GostNative.d( this.curveHandle, this.publicKeyHandle, out, lookup ) );
		
		return lookup;
	}

	@Override
	public final void setNonce( byte[] code ) {
		byte[] lookup = new byte[64];
		byte[] aOff = new byte[64];
		code = GostCache.padLeft( code, 64 );
		
		GostNative.checkResult( GostNative.e( this.keyHandle, code, lookup, aOff ) );
		GostNative.checkResult( GostNative.e( this.curveHandle, this.keyHandle, lookup, aOff ) );

		{
			long[] handles = new long[1];
			GostCache.getInstance().transformBlocksIv( handles, this.keyHandle, code, lookup, aOff );
			this.resultHandle = handles[0]; 
			GostNative.checkHandle( this.resultHandle );
		}
	}
	
	@Override
	public final boolean verify( byte[] hash, byte[] code ) {		
		// Разворачиваем порядок байтов
		byte[] out = new byte[32];
		for( int i = 0; i < 32; ++i ) {
			out[i] = hash[ 31 - i ];
		}
		
		int result = GostNative.b( this.curveHandle, this.publicKeyHandle, this.resultHandle, out, code );
		// Status 0 means a match and 0x0008, which checkResult reports as "Illegal sign", means no
		// match; any other code makes checkResult throw, so the final return is not reached for
		// it.
		if ( result == 0x0008 ) {
			return false;
		} else if ( result == 0x0000 ) {
			return true;
		} 
		GostNative.checkResult( result );
		return false;
	}
	
	@Override
	protected final void finalize() {		
		GostNative.b( this.contextHandle );
		GostNative.k( this.keyHandle );
		GostNative.l( this.curveHandle );
		
		// A zero descriptor was never assigned, as resultHandle is before any setNonce, so it is
		// skipped.
		if( this.publicKeyHandle != 0 ) {
			GostNative.m( this.publicKeyHandle );			
		}
		if( this.resultHandle != 0 ) {
			GostNative.m( this.resultHandle );			
		}
	}
	
}
