/*
 * Supplies the crypto-c native implementations of ciphers, MAC, digest, key generation, signing
 * and random generation as one named factory. canBeUsed loads the two native libraries the engines
 * depend on, and the remaining methods construct a fresh engine object on every call. The
 * no-argument key generator delegates to an overload with default parameters.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

class CryptoCCryptoFactory
    extends CryptoFactory
{
    protected void
    canBeUsed()
        throws DefectiveCryptoFactoryException
    {
        // Loads bjnidisp before crypto-c. Any Throwable, including a link error, becomes a
        // DefectiveCryptoFactoryException tagged "crc" with the cause kept.
        try
        {
            com.melrinia.jni.Utils.loadLibrary( "bjnidisp" );
            com.melrinia.jni.Utils.loadLibrary( "crypto-c" );
        }
        catch( Throwable e )
        {
            throw new DefectiveCryptoFactoryException( "crc", e );
        }
    }

    public String
    getName()
    {
        return "CRYPTOC";
    }

    public Cipher
    getCipherECB( GOST28147CipherParams gostParams )
    {
        // Each cipher getter returns a new instance with its own native context, so instances are
        // not shared between callers.
        return new CryptoCCipherECB( gostParams );
    }

    public Cipher
    getCipherOFB( GOST28147CipherParams gostParams )
    {
        return new CryptoCCipherOFB( gostParams );
    }

    public Cipher
    getCipherCFB( GOST28147CipherParams gostParams )
    {
        return new CryptoCCipherCFB( gostParams );
    }

    public Mac
    getMacEngine( GOST28147CipherParams gostParams )
    {
        return new CryptoCMacEngine( gostParams );
    }
    
    public Digest
    getDigestEngine( GOST28147CipherParams gostParams )
    {
        return new CryptoCDigestEngine( gostParams );
    }

    public KeyGen
    getKeyGenerator()
    {
        // Which overload runs, the plain or the EC key generator, depends on the declared type of
        // DEFAULT_1.
        return getKeyGenerator( GOST3410ECParams.DEFAULT_1 );
    }
    
    protected KeyGen
    getKeyGenerator( GOST3410Params params )
    {
        return new CryptoCKeyGenerator( params );
    }

    protected KeyGen
    getKeyGenerator( GOST3410ECParams params )
    {
        return new CryptoCECKeyGenerator( params );
    }
    
    public Sign
    getSignEngine()
    {
        return new CryptoCSignEngine();
    }
    
    public Sign
    getECSignEngine()
    {
        return new CryptoCECSignEngine();
    }
    
    public RndGen
    getRndGenerator()
    {
        return new CryptoCRndGenerator();
    }
}
