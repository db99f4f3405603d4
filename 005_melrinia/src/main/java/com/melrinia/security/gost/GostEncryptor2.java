/*
 * Drives a native transform through two handles: a context loaded in the constructor with the
 * flattened S-box table, and a handle from GostNative.f() that init configures and transformInto
 * uses. init must run before transformInto, and finalize releases both handles.
 */
package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
/**
 * Реализация {@link CipherTransform}, использующая нативную реализацию алгоритмов GOST.
 */
final class GostEncryptor2 extends CipherTransform {
	private long context;
	private long params;
	
	public GostEncryptor2( SBox sbox ) {
		byte[] ks = GostCache.flattenBlocks(sbox.copyTable());
		this.context = GostNative.c();
		this.params = GostNative.f();
		
		GostNative.checkHandle( this.context );
		GostNative.checkHandle( this.params );
		GostNative.checkErrorCode( GostNative.d( this.context, ks ) );
	}
	
	@Override
	public final void init(int mode, byte[] key, byte[] iv) {
		// The native call takes the iv before the key.
		GostNative.checkErrorCode( GostNative.a( this.params, this.context, mode, iv, key ) );
	}
	
	@Override
	public final void transformInto(byte[] input, int inOff, byte[] out, int outOff, int len) {		
		// Passes the caller's arrays, offsets and len to the native call unchanged; no bounds are
		// checked here.
		GostNative.checkErrorCode( GostNative.c( this.params, input, inOff, out, outOff, len ) );
	}	
	
	@Override
	protected final void finalize() {		
		GostNative.c( this.context );
		GostNative.f( this.params );
	}
}
