package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
/**
 * Реализация {@link CipherTransform}, использующая нативную реализацию алгоритмов GOST.
 */
final class GostDecryptor2 extends CipherTransform {
	private long context;
	private long params;
	
	public GostDecryptor2(SBox sbox) {
		// The S-box is turned into key data before the native handles are created, so a failure
		// here allocates nothing.
		byte[] ks = GostCache.flattenBlocks(sbox.copyTable());
		this.context = GostNative.c();
		this.params = GostNative.d();
		
		GostNative.checkHandle(this.context);
		GostNative.checkHandle(this.params);
		// This native load must succeed before init, since init ties the decryptor to this
		// context.
		GostNative.checkErrorCode( GostNative.d( this.context, ks ) );
	}

	@Override
	public final void init(int mode, byte[] key, byte[] iv) {
		// The iv argument is ignored; only mode and key reach the native decryptor.
		GostNative.checkErrorCode( GostNative.a( this.params, this.context, mode, key ) );
	}
	
	@Override
	public final void transformInto(byte[] input, int inOff, byte[] out, int outOff, int len) {		
		GostNative.checkErrorCode( GostNative.a( this.params, input, inOff, out, outOff, len ) );
	}

	/**
	 * Frees both the context and the decryptor handle; neither is released anywhere else.
	 */
	@Override
	protected final void finalize() {
		GostNative.c(this.context);		
		GostNative.d( this.params );
	}
}
