/*
 * Produces 64-byte outputs from native calls on two handles: one created by GostNative.b() and
 * seeded in the constructor, and a parameter handle from GostCache.createContext. reseed and
 * generate each allocate new 64-byte buffers, fill randomPart and hashPart with one native call
 * and derive outputPart from them with a second. setSeed passes a new seed to the first handle and
 * sets every buffer to null, and finalize releases both handles.
 */
package com.melrinia.security.gost;

/**
 * Реализация {@link GostPrng}, использующая нативную реализацию алгоритмов GOST.
 */
public final class GostSigner2 extends GostPrng {

	private final long privateKeyHandle;
	private final long paramsHandle;
	private byte[] signature = null;
	private byte[] randomPart = null;
	private byte[] hashPart = null;
	private byte[] outputPart = null;
	
	public GostSigner2( GostParameters spec ) {
		// Начинаем работу с криптосистемой
		this.privateKeyHandle = GostNative.b();
		GostNative.checkHandle( privateKeyHandle );
		
		{
			GostKeyedImpl cipher = new GostKeyedImpl();
			byte[] rngSeed = new byte[40];
			cipher.setKey( rngSeed );
			GostNative.checkErrorCode( GostNative.a( this.privateKeyHandle, rngSeed ) ); 
		}
		{
			// Загружаем параметры
			this.paramsHandle = GostCache.createContext( spec );
		}
	}

	@Override
	public final void setSeed( byte[] seed ) {
		GostNative.checkErrorCode( GostNative.b( this.privateKeyHandle, seed ) );
		this.signature = null;
		this.randomPart = null;
		this.hashPart = null;
		this.outputPart = null;
	}
	
	@Override
	public final void reseed() {

		this.signature = new byte[64];
		this.randomPart = new byte[64];
		this.hashPart = new byte[64];
		this.outputPart = new byte[64];
		
		GostNative.checkErrorCode( GostNative.a( this.paramsHandle, this.privateKeyHandle, this.signature, this.randomPart, this.hashPart ) );
		GostNative.checkErrorCode( GostNative.d( this.paramsHandle, this.randomPart, this.hashPart, this.outputPart ) );
	}

	@Override
	public final byte[] getSeed() {
		// Returns the field itself, which is null before the first reseed and after setSeed;
		// reseed replaces the array rather than changing it.
		return this.signature;
	}

	@Override
	public final byte[] getState() {
		return this.outputPart;
	}

	@Override
	public final byte[] generate( byte[] hash ) {		
		// "Нарезаем" двоичные данные на блоки
		hash = GostCache.deriveKey( hash, this.paramsHandle, false );
		
		// Реализуем алгоритм
		
		this.randomPart = new byte[64];
		// Unlike reseed, signature is left as is, so getSeed keeps its earlier value.
		this.hashPart = new byte[64];
		this.outputPart = new byte[64];

		GostNative.checkErrorCode( 
			GostNative.c( this.paramsHandle, hash, this.randomPart, this.hashPart ) );
		GostNative.checkErrorCode( GostNative.d( this.paramsHandle, this.randomPart, this.hashPart, this.outputPart ) );			
		// The same array that getState returns until the next reseed, generate or setSeed.
		return this.outputPart;
	}
	
	@Override
	protected final void finalize() {		
		GostNative.b( this.privateKeyHandle );
		GostNative.k( this.paramsHandle );
	}

}
