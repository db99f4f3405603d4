/*
 * Encrypts or decrypts whole 8-byte blocks with GOST28147CipherCycle, each block independently, in
 * the direction chosen at init. Each block is read little-endian into N1 (bytes 0-3) and N2 (bytes
 * 4-7), run through the cycle and written back in the same byte order. init must run before crypt.
 */
package com.melrinia.security.core;

public final class GOST28147CipherECB
{
    public static final int ENCRYPT = 0, DECRYPT = 1;

    private GOST28147CipherCycle cipherCycle;

    private boolean initialized = false;

    private int mode;

    private GOST28147CipherBlock block = new GOST28147CipherBlock();

    public GOST28147CipherECB( GOST28147CipherParams params )
    {
        this.cipherCycle = new GOST28147CipherCycle( params );
    }

    public void init( int mode, GOST28147SecretKey key )
    {
        if ( mode != ENCRYPT && mode != DECRYPT )
            throw new IllegalArgumentException( "invalid mode specified" );

        this.cipherCycle.init( key.getIntValue() );

        this.mode = mode;
        this.initialized = true;
    }

    public void crypt( byte[] in, int inOff, byte[] out, int outOff, int len ) throws IllegalStateException
    {
        if ( !this.initialized )
            throw new IllegalStateException( "cipher was not initialized" );

        // len must be a multiple of 8; a len of 0 writes nothing.
        if ( (len & 7) != 0 )
            throw new IllegalArgumentException( "wrong length specified" );

        int end = inOff + len;

        while ( inOff < end ) {
            this.block.N1 = in[inOff++] & 0xff;
            this.block.N1 |= ( in[inOff++] & 0xff ) << 8;
            this.block.N1 |= ( in[inOff++] & 0xff ) << 16;
            // The top byte needs no mask, because shifting the sign-extended byte left by 24 drops
            // all of its extra bits.
            this.block.N1 |= in[inOff++] << 24;

            this.block.N2 = in[inOff++] & 0xff;
            this.block.N2 |= ( in[inOff++] & 0xff ) << 8;
            this.block.N2 |= ( in[inOff++] & 0xff ) << 16;
            this.block.N2 |= in[inOff++] << 24;

            // All eight bytes are read into block before any byte is written, so out may be the
            // same array as in at the same offset.
            if ( this.mode == ENCRYPT )
                this.cipherCycle.encrypt( this.block, this.block, false );
            else
                this.cipherCycle.decrypt( this.block, this.block );

            out[outOff++] = (byte) this.block.N1;
            out[outOff++] = (byte)(this.block.N1 >> 8);
            out[outOff++] = (byte)(this.block.N1 >> 16);
            out[outOff++] = (byte)(this.block.N1 >> 24);

            out[outOff++] = (byte) this.block.N2;
            out[outOff++] = (byte)(this.block.N2 >> 8);
            out[outOff++] = (byte)(this.block.N2 >> 16);
            out[outOff++] = (byte)(this.block.N2 >> 24);
        }
    }
}
