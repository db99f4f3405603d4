/*
 * Encrypts or decrypts byte streams of any length with the native GOST 28147 gamma routines of
 * crypto-c. A single crypt function serves both directions, since output is input XOR gamma. The
 * constructor loads the substitution table, init loads key and seed, and crypt may be called
 * repeatedly. Each call spends leftover gamma from the previous call in Java, passes the rest to
 * native code, and fixes up a trailing partial block. finalize clears and frees the native
 * buffers.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.core.GOST28147CipherParams;

final class CryptoCCipherOFB
    extends Cipher
{
    private CFunc engineClear = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_clear" );
    private CFunc engineInit = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_init" );
    /**
     * Unlike the CFB and ECB classes, the crypt function is fixed at construction, so init takes
     * no mode.
     */
    private CFunc engineCrypt = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_crypt" );
    /**
     * crypt reads this context at raw offsets: the int at 84 counts bytes of the current 8-byte
     * gamma block already used, and gamma bytes start at offset 76.
     */
    private CMalloc context = CryptoCUtils.new_G28147_1989_gamma();

    private CMalloc pe = CryptoCUtils.new_COM_State();
    private CMalloc state = CryptoCUtils.new_RND_State();

    public
    CryptoCCipherOFB( GOST28147CipherParams gostParams )
    {
        byte[][] s_box = gostParams.getSBox();
        int i, j, n = 0;
        // The S-box rows are copied last to first into pe bytes 0..127.
        for( i = 7; i >= 0; --i )
            for( j = 0; j < 16; ++j )
                ((CPtr)pe).setByte( n++, s_box[i][j] );
    }

    public void
    init( byte key[], byte gammaSeed[] )
    {
        CMalloc keyBuf = null, gammaSeedBuf = null;
        try
        {
            // Only key.length and gammaSeed.length bytes are copied into the fixed 32- and 8-byte
            // native buffers and byte-order converted.
            keyBuf = new CMalloc( 32 );
            gammaSeedBuf = new CMalloc( 8 );
            keyBuf.copyIn( 0, key, 0, key.length );
            CryptoCUtils.changeByteOrder4( keyBuf, 0, key.length );
            gammaSeedBuf.copyIn( 0, gammaSeed, 0, gammaSeed.length );
            CryptoCUtils.changeByteOrder4( gammaSeedBuf, 0, gammaSeed.length );
            // The context is cleared and then initialised; any nonzero status aborts with the
            // native function's name.
            int status = engineClear.callInt( new Object[] { context } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_gamma_clear: "+status );
            status = engineInit.callInt( new Object[] { context, pe, state, keyBuf, gammaSeedBuf } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_gamma_init: "+status );
        }
        finally
        {
            // Temporary buffers are freed whether or not init succeeded.
            if( keyBuf != null )
                keyBuf.free();
            if( gammaSeedBuf != null )
                gammaSeedBuf.free();
        }
    }

    public void
    init( int opmode, byte[] key, byte[] iv )
    {
        // opmode is ignored because encryption and decryption are the same call.
        init( key, iv );
    }

    public void
    crypt( byte src[], int srcOffset, byte dst[], int dstOffset, int dataLength )
    {
        CMalloc srcBuf = null, dstBuf = null;
        try
        {
            // A value of 8 means the previous call ended on a block boundary, so the pre-pass is
            // skipped.
            int bufferPointer = ((CPtr)context).getInt( 84 );
            int gamma_ofb_len = 8;
            int gamma_ofb_value_offset = 76;
            // use up the rest of the current gamma block first
            if( bufferPointer != gamma_ofb_len )
            {
                // Example: bufferPointer 6 and dataLength 1 give partSize 1, using gamma byte 82,
                // storing 7 at offset 84, and returning without a native call.
                int partSize = gamma_ofb_len - bufferPointer;
                if( partSize > dataLength )
                    partSize = dataLength;
                bufferPointer += gamma_ofb_value_offset;
                for( int i = 0; i < partSize; ++i )
                {
                    // No feedback is saved here; each byte is XORed with the next stored gamma
                    // byte only.
                    dst[dstOffset++] = (byte)( src[srcOffset++] ^ ((CPtr)context).getByte( bufferPointer++ ) );
                }
                ((CPtr)context).setInt( 84, bufferPointer-gamma_ofb_value_offset );
                if( partSize == dataLength )
                    return;
                dataLength -= partSize;
            }
            // Example: 13 bytes give an 8-byte whole-block part and a 5-byte tail; only the first
            // 8 are byte-order converted around the native call.
            int dataForCryptLength = dataLength / gamma_ofb_len * gamma_ofb_len;
            srcBuf = new CMalloc( dataLength );
            dstBuf = new CMalloc( dataLength );
            srcBuf.copyIn( 0, src, srcOffset, dataLength );
            CryptoCUtils.changeByteOrder4( srcBuf, 0, dataForCryptLength );
            int status = engineCrypt.callInt( new Object[] { context, srcBuf, dstBuf, new Integer( dataLength ) } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_gamma_crypt: "+status );
            CryptoCUtils.changeByteOrder4( dstBuf, 0, dataForCryptLength );
            // trailing bytes that do not fill a whole block
            if( dataForCryptLength < dataLength )
            {
                // First pass XORs the tail with gamma as stored at 76. After changeByteOrder4
                // reorders those 8 bytes, the second pass XORs again with the reordered gamma.
                for( int i = dataForCryptLength, gammaIdx = gamma_ofb_value_offset; i < dataLength; ++i )
                    dstBuf.setByte( i, (byte)( ((CPtr)dstBuf).getByte( i ) ^ ((CPtr)context).getByte( gammaIdx++ ) ) );
                CryptoCUtils.changeByteOrder4( context, gamma_ofb_value_offset, gamma_ofb_len );
                for( int i = dataForCryptLength, gammaIdx = gamma_ofb_value_offset; i < dataLength; ++i )
                    dstBuf.setByte( i, (byte)( ((CPtr)dstBuf).getByte( i ) ^ ((CPtr)context).getByte( gammaIdx++ ) ) );
            }
            // Whole blocks and tail are copied back to dst in one step.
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
        // Clearing precedes freeing so the native function still sees a live context.
        engineClear.callInt( new Object[] { context } );
        state.free();
        pe.free();
        context.free();
    }
}
