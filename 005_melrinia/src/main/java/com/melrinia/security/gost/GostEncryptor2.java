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
		
		// A failed handle check throws before the key load, and whichever handle was created is
		// never released by finalize.
		GostNative.checkHandle( this.context );
		GostNative.checkHandle( this.params );
		// The key data derived from the S-box is loaded into the context once and reused by every
		// later init.
		GostNative.checkErrorCode( GostNative.d( this.context, ks ) );
	}
	
	@Override
	public final void init(int mode, byte[] iv, byte[] key) {
		// The key argument is passed in the native iv slot and iv in the keyIv slot, in that
		// order.
		GostNative.checkErrorCode( GostNative.a( this.params, this.context, mode, key, iv ) );
	}
	
	@Override
	public final void transformInto(byte[] key, int aOff, byte[] iv, int bOff, int len) {		
		GostNative.checkErrorCode( GostNative.c( this.params, key, aOff, iv, bOff, len ) );
	}	
	
	/**
	 * Both native handles are released only here, so an instance must not be used after
	 * finalization.
	 */
	@Override
	protected final void finalize() {		
		GostNative.c( this.context );
		GostNative.f( this.params );
	}
}
