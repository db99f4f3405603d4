/*
 * Computes GOST R 34.11-94 hashes through the native crypto-c routines, keeping a native context,
 * the substitution table and a 32-byte starting value. The constructor loads the S-box and
 * initialises with the zero starting value. update feeds data, and doFinal returns the 32-byte
 * hash and re-initialises with the same starting value, so the object can hash the next message at
 * once. finalize clears and frees all native buffers.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.core.GOST28147CipherParams;

final class CryptoCDigestEngine
    extends Digest
{
    private CFunc engineClear = new CFunc( "crypto-c", "CrypC_R34_11_1994_clear" );
    private CFunc engineInit = new CFunc( "crypto-c", "CrypC_R34_11_1994_init" );
    private CFunc engineUpdate = new CFunc( "crypto-c", "CrypC_R34_11_1994_update" );
    private CFunc engineFinal = new CFunc( "crypto-c", "CrypC_R34_11_1994_final" );
    private CMalloc context = CryptoCUtils.new_R34_11_1994();
    
    private CMalloc pe = CryptoCUtils.new_COM_State();
    private CMalloc state = CryptoCUtils.new_RND_State();
    /**
     * Kept for the object's lifetime because initContext reuses it after every doFinal.
     */
    private CMalloc sync = new CMalloc( 32 );

    private final static byte[] ZERO_SYNC =
    {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    
    public
    CryptoCDigestEngine( GOST28147CipherParams gostParams )
    {
        byte[][] s_box = gostParams.getSBox();
        int i, j, n = 0;
        // The S-box rows are copied last to first into pe bytes 0..127, as in the cipher classes.
        for( i = 7; i >= 0; --i )
            for( j = 0; j < 16; ++j )
                ((CPtr)pe).setByte( n++, s_box[i][j] );

        // Called last, after pe is filled, because initContext passes pe to the native init.
        init( ZERO_SYNC );
    }
    
    public void
    init( byte[] sync )
    {
        // Only sync.length bytes are copied and converted; a shorter array leaves the remaining
        // bytes as they were.
        this.sync.copyIn( 0, sync, 0, sync.length );
        CryptoCUtils.changeByteOrder4( this.sync, 0, sync.length );
        initContext();
    }
    
    public void
    update( byte[] data, int offset, int length )
    {
        // A native buffer of exactly length bytes is allocated per call; unlike init, the data is
        // passed without byte-order conversion.
        CMalloc buffer = new CMalloc( length );
        try
        {
            buffer.copyIn( 0, data, offset, length );
            int status = engineUpdate.callInt( new Object[] { context, buffer, new Integer( length ) } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_R34_11_1994_update: "+status );
        }
        finally
        {
            buffer.free();
        }
    }
    
    public byte[]
    doFinal()
    {
        CMalloc buffer = new CMalloc( 32 );
        try
        {
            // The native final writes the 32-byte hash into buffer, which is copied into a new
            // Java array.
            int status = engineFinal.callInt( new Object[] { context, buffer } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_R34_11_1994_final: "+status );
            byte[] digest = new byte[32];
            buffer.copyOut( 0, digest, 0, digest.length );
            // Resetting happens before return, so the next update starts a new hash with the
            // stored sync.
            initContext();
            return digest;
        }
        finally
        {
            buffer.free();
        }
    }
    
    protected void
    finalize()
    {
        // Clear runs before the buffers it uses are freed.
        engineClear.callInt( new Object[] { context } );
        sync.free();
        state.free();
        pe.free();
        context.free();
    }
    
    private void
    initContext()
    {
        // Both clear and init must succeed, and init needs pe, state and sync already populated.
        int status = engineClear.callInt( new Object[] { context } );
        if( status != CryptoCUtils.RET_OK )
            throw new RuntimeException( "CrypC_R34_11_1994_clear: "+status );
        status = engineInit.callInt( new Object[] { context, pe, state, sync } );
        if( status != CryptoCUtils.RET_OK )
            throw new RuntimeException( "CrypC_R34_11_1994_init: "+status );
    }
}
