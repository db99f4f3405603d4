/*
 * Encrypts or decrypts byte streams of any length with the native GOST 28147 feedback-gamma
 * routines of the crypto-c library, and keeps the chaining state in a native context between
 * calls. The constructor fills the native substitution table. init picks the encrypt or decrypt
 * entry point and loads the key and the seed, after which crypt may be called repeatedly. Each
 * crypt call first spends, in Java, the gamma bytes left over from the previous call, then passes
 * whole blocks and any tail to the native function and patches the tail bytes. finalize clears and
 * frees the native buffers.
 */
package com.melrinia.security.gost;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.core.GOST28147CipherParams;

final class CryptoCCipherCFB
    extends Cipher
{
    /**
     * Entry points are looked up by library and symbol name; clear resets the context before every
     * init and again in finalize.
     */
    private CFunc engineClear = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_ofb_clear" );
    private CFunc engineInit = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_ofb_init" );
    /**
     * Assigned only in init, so crypt must not be called before init.
     */
    private CFunc engineCrypt;
    /**
     * crypt reads this native context at raw offsets: the int at 84 counts bytes of the current
     * 8-byte gamma block already used, gamma bytes start at 76, and saved feedback bytes sit in
     * the 8 bytes just before it.
     */
    private CMalloc context = CryptoCUtils.new_G28147_1989_gamma_ofb();
    
    /**
     * pe receives the 128 substitution-table bytes; pe and state are both handed to the native
     * init.
     */
    private CMalloc pe = CryptoCUtils.new_COM_State();
    private CMalloc state = CryptoCUtils.new_RND_State();

    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;
    /**
     * Remembered so crypt knows whether the input or the output byte is the ciphertext to save as
     * feedback.
     */
    private int opmode;

    public
    CryptoCCipherCFB( GOST28147CipherParams gostParams )
    {
        byte[][] s_box = gostParams.getSBox();
        int i, j, n = 0;
        // Rows are copied last to first, 16 bytes each, so s_box[7][0] lands at pe byte 0 and
        // s_box[0][15] at byte 127.
        for( i = 7; i >= 0; --i )
            for( j = 0; j < 16; ++j )
                ((CPtr)pe).setByte( n++, s_box[i][j] );
    }

    public void
    init( int opmode, byte key[], byte gammaSeed[] )
    {
        // Unknown modes are rejected before any native state is touched.
        switch( opmode )
        {
        case ENCRYPT:
            engineCrypt = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_ofb_encrypt" );
            break;
        case DECRYPT:
            engineCrypt = new CFunc( "crypto-c", "CrypC_G28147_1989_gamma_ofb_decrypt" );
            break;
        default:
            throw new IllegalArgumentException( "Operation mode: "+opmode );
        }
        this.opmode = opmode;
        
        CMalloc keyBuf = null, gammaSeedBuf = null;
        try
        {
            // Only key.length and gammaSeed.length bytes are copied and passed through
            // changeByteOrder4 over exactly that length.
            keyBuf = new CMalloc( 32 );
            gammaSeedBuf = new CMalloc( 8 );
            keyBuf.copyIn( 0, key, 0, key.length );
            CryptoCUtils.changeByteOrder4( keyBuf, 0, key.length );
            gammaSeedBuf.copyIn( 0, gammaSeed, 0, gammaSeed.length );
            CryptoCUtils.changeByteOrder4( gammaSeedBuf, 0, gammaSeed.length );

            // Clearing before init lets the same object be re-initialised from a fresh context.
            int status = engineClear.callInt( new Object[] { context } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_gamma_ofb_clear: "+status );
            
            status = engineInit.callInt( new Object[] { context, pe, state, keyBuf, gammaSeedBuf } );
            if( status != CryptoCUtils.RET_OK )
                throw new RuntimeException( "CrypC_G28147_1989_gamma_ofb_init: "+status );
        }
        finally
        {
            // The temporary key and seed buffers are freed even when a native call fails; context,
            // pe and state stay allocated.
            if( keyBuf != null )
                keyBuf.free();
            if( gammaSeedBuf != null )
                gammaSeedBuf.free();
        }
    }

    public void
    crypt( byte src[], int srcOffset, byte dst[], int dstOffset, int dataLength )
    {
        CMalloc srcBuf = null, dstBuf = null;
        try
        {
            // A value of 8 means no gamma is left over from the previous call, so the Java
            // pre-pass is skipped.
            int bufferPointer = ((CPtr)context).getInt( 84 );
            int gamma_ofb_len = 8;
            int gamma_ofb_value_offset = 76;
            // use up the rest of the current gamma block first
            if( bufferPointer != gamma_ofb_len )
            {
                // Example: bufferPointer 5 and dataLength 10 give partSize 3, using gamma bytes
                // 81..83 and leaving 7 bytes for the native call.
                int partSize = gamma_ofb_len - bufferPointer;
                if( partSize > dataLength )
                    partSize = dataLength;
                bufferPointer += gamma_ofb_value_offset;
                // The feedback index runs 8 bytes behind the gamma index, so with gamma read at
                // 76+k the ciphertext byte is stored at 68+k.
                for( int i = 0, gammaOfbBufferPointer = bufferPointer-gamma_ofb_len; i < partSize; ++i )
                {
                    // The saved byte is always the ciphertext. On decrypt the input is stored
                    // before dst is written, so it survives when src and dst are the same array
                    // and offset.
                    if( opmode == ENCRYPT )
                    {
                        dst[dstOffset] = (byte)( src[srcOffset] ^ ((CPtr)context).getByte( bufferPointer++ ) );
                        ((CPtr)context).setByte( gammaOfbBufferPointer++, dst[dstOffset] );
                    }
                    else
                    {
                        ((CPtr)context).setByte( gammaOfbBufferPointer++, src[srcOffset] );
                        dst[dstOffset] = (byte)( src[srcOffset] ^ ((CPtr)context).getByte( bufferPointer++ ) );
                    }
                    ++srcOffset;
                    ++dstOffset;
                }
                bufferPointer -= gamma_ofb_value_offset;
                // Once the block is used up, the 8 saved feedback bytes go through
                // changeByteOrder4 before the position is written back to offset 84.
                if( bufferPointer == gamma_ofb_len )
                    CryptoCUtils.changeByteOrder4( context, gamma_ofb_value_offset-gamma_ofb_len, 8 );
                ((CPtr)context).setInt( 84, bufferPointer );
                // If the leftover gamma covered all the data, the native function is not called at
                // all.
                if( partSize == dataLength )
                    return;
                dataLength -= partSize;
            }
            
            // Example: 20 bytes give 16 whole-block bytes and a 4-byte tail. Only the whole blocks
            // are byte-order converted, while the native call receives the full length.
            int dataForCryptLength = dataLength / 8 * 8;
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
                // First pass XORs each tail byte with the gamma bytes at 76 as the native call
                // left them; the gamma block is then reordered and the second pass XORs with it
                // again.
                for( int i = dataForCryptLength, gammaIdx = gamma_ofb_value_offset; i < dataLength; ++i )
                    dstBuf.setByte( i, (byte)( ((CPtr)dstBuf).getByte( i ) ^ ((CPtr)context).getByte( gammaIdx++ ) ) );
                CryptoCUtils.changeByteOrder4( context, gamma_ofb_value_offset, gamma_ofb_len );
                // The second pass also stores ciphertext bytes into the feedback area, with the
                // same encrypt/decrypt ordering as the pre-pass.
                for( int i = dataForCryptLength, getGammaIdx = gamma_ofb_value_offset, setGammaIdx = gamma_ofb_value_offset-gamma_ofb_len; i < dataLength; ++i )
                {
                    if( opmode == ENCRYPT )
                    {
                        ((CPtr)dstBuf).setByte( i, (byte)( ((CPtr)dstBuf).getByte( i ) ^ ((CPtr)context).getByte( getGammaIdx++ ) ) );
                        ((CPtr)context).setByte( setGammaIdx++, ((CPtr)dstBuf).getByte( i ) );
                    }
                    else
                    {
                        ((CPtr)context).setByte( setGammaIdx++, ((CPtr)dstBuf).getByte( i ) );
                        ((CPtr)dstBuf).setByte( i, (byte)( ((CPtr)dstBuf).getByte( i ) ^ ((CPtr)context).getByte( getGammaIdx++ ) ) );
                    }
                }
            }
            // The whole-block part and the tail are copied back together into dst.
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
        // The context is cleared while still allocated, then the three native blocks are freed;
        // this runs only when the collector finalizes the object.
        engineClear.callInt( new Object[] { context } );
        state.free();
        pe.free();
        context.free();
    }
}
