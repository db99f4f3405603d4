/*
 * Drives a native transform through two handles: a context loaded in the constructor with the
 * flattened S-box table, and a handle from GostNative.e() that init configures and transformInto
 * feeds. init must run before transformInto, and finalize releases both handles.
 */
package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
/**
 * Реализация {@link CipherTransform}, использующая нативную реализацию алгоритмов GOST.
 */
final class GostMacEngine extends CipherTransform {
	private long context;
	private long params;
	
	public GostMacEngine(SBox sbox) {
		byte[] ks = GostCache.flattenBlocks(sbox.copyTable());
		this.context = GostNative.c();
		this.params = GostNative.e();
		
		GostNative.checkHandle( this.context );
		GostNative.checkHandle( this.params );
		GostNative.checkErrorCode( GostNative.d( this.context, ks ) );
	}

	@Override
	public final void init(int mode, byte[] key, byte[] iv) {
		// mode is ignored; only iv and key reach the native call, in that order.
		GostNative.checkErrorCode( GostNative.a( this.params, this.context, iv, key ) );
	}

	@Override
	public final void transformInto(byte[] input, int inOff, byte[] out, int outOff, int len) {		
		GostNative.checkErrorCode( GostNative.b( this.params, input, inOff, out, outOff, len ) );
	}	
	
	@Override
	protected final void finalize() {		
		GostNative.c(this.context);
		GostNative.e(this.params);
	}
}
