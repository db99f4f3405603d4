/*
 * Encrypts or decrypts whole 8-byte blocks independently with the native GOST 28147 block routines
 * of crypto-c. The constructor loads the substitution table into pe, init chooses the encrypt or
 * decrypt function and loads the key into the native context, and crypt then handles any number of
 * full blocks per call. Data crosses into native buffers and is byte-order converted on the way in
 * and out. finalize clears and frees the native state.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.core.GOST28147CipherParams;

final class CryptoCCipherECB
    extends Cipher
{
    private CFunc engineClear = new CFunc( "crypto-c", "CrypC_G28147_1989_block_clear" );
    private CFunc engineInit = new CFunc( "crypto-c", "CrypC_G28147_1989_block_init" );
    private CFunc engineCrypt;
    /**
     * Native block context holding the loaded key; it is reset by clear on each init and in
     * finalize.
     */
    private CMalloc context = CryptoCUtils.new_G28147_1989_block();

    private CMalloc pe = CryptoCUtils.new_COM_State();
    private CMalloc state = CryptoCUtils.new_RND_State();

    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;
    private int opmode;

    public
    CryptoCCipherECB( GOST28147CipherParams gostParams )
    {
        byte[][] s_box = gostParams.getSBox();
        int i, j, n = 0;
        // Same reversed-row S-box layout as the other ciphers: s_box[7] fills pe bytes 0..15 and
        // s_box[0] fills bytes 112..127.
        for( i = 7; i >= 0; --i )
            for( j = 0; j < 16; ++j )
                ((CPtr)pe).setByte( n++, s_box[i][j] );
    }

    public void
    init( int opmode, byte key[] )
    {
        switch( opmode )
        {
        case ENCRYPT:
            engineCrypt = new CFunc( "crypto-c", "CrypC_G28147_1989_block_encrypt" );
            break;
        case DECRYPT:
            engineCrypt = new CFunc( "crypto-c", "CrypC_G28147_1989_block_decrypt" );
            break;
        default:
            throw new IllegalArgumentException( "Operation mode: "+opmode );
        }
        this.opmode = opmode;
        // Allocated before the try, so the finally can free it unconditionally; only key.length
        // bytes are copied and converted.
        CMalloc keyBuf = new CMalloc( 32 );
        try
        {
            keyBuf.copyIn( 0, key, 0, key.length );
            CryptoCUtils.changeByteOrder4( keyBuf, 0, key.length );
            // clear runs before init, so a second init replaces the previous key state.
            int status = engineClear.callInt( new Object[] { context } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_block_clear: "+status );
            status = engineInit.callInt( new Object[] { context, pe, state, keyBuf } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_block_init: "+status );
        }
        finally
        {
            keyBuf.free();
        }
    }

    /**
     * The IV is ignored because each block is processed independently.
     */
    public void
    init( int opmode, byte[] key, byte[] iv )
    {
        init( opmode, key );
    }

    public void
    crypt( byte[] src, int srcOffset, byte[] dst, int dstOffset, int dataLength )
    {
        // Lengths that are not a multiple of 8 are rejected before any allocation; the native call
        // is given a block count, so 24 bytes pass 3.
        if( (dataLength%8) != 0 )
            throw new IllegalArgumentException( "(len % 8) != 0" );
        CMalloc srcBuf = null, dstBuf = null;
        try
        {
            srcBuf = new CMalloc( dataLength );
            dstBuf = new CMalloc( dataLength );
            srcBuf.copyIn( 0, src, srcOffset, dataLength );
            // Input and output each pass through changeByteOrder4 over the full length, on either
            // side of the native call.
            CryptoCUtils.changeByteOrder4( srcBuf, 0, dataLength );
            int status = engineCrypt.callInt( new Object[] { context, srcBuf, dstBuf, new Integer( dataLength / 8 ) } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_block_"+(opmode==ENCRYPT?"en":"de")+"crypt: "+status );
            CryptoCUtils.changeByteOrder4( dstBuf, 0, dataLength );
            dstBuf.copyOut( 0, dst, dstOffset, dataLength );
        }
        finally
        {
            if( srcBuf != null )
                srcBuf.free();
            if( dstBuf != null )
                dstBuf.free();
        }
    }

    protected void
    finalize()
    {
        // Clear first while the context is still valid, then free every native block.
        engineClear.callInt( new Object[] { context } );
        state.free();
        pe.free();
        context.free();
    }
}
