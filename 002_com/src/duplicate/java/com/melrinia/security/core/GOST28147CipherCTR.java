/*
 * Counter-mode keystream cipher over GOST28147CipherCycle. init encrypts an 8-byte sync once to
 * form the starting counter in feed. crypt XORs data with gamma, the encryption of each following
 * counter value, taking keystream bytes from gamma.N1 and then gamma.N2, low byte first. gammaOff
 * counts the bits of the current gamma already spent, and 64 means no keystream is ready. nextSync
 * returns 8 bytes that init can take to resume at the next counter, and init must run before crypt
 * or nextSync.
 */
package com.melrinia.security.core;

public final class GOST28147CipherCTR
{
    /**
     * Counter steps: N1 advances by C2 modulo 2^32, and N2 advances by C1 with any carry out of
     * bit 31 added back in.
     */
    private static final int C1 = 0x01010104, C2 = 0x01010101;

    private GOST28147CipherCycle cipherCycle;

    private GOST28147CipherBlock feed = new GOST28147CipherBlock();

    private GOST28147CipherBlock gamma = new GOST28147CipherBlock();

    private int[] key;

    /**
     * Starts at 64 (16 * 4), the value meaning no unspent keystream, so the first crypt builds
     * gamma before it uses any.
     */
    private int gammaOff = (Integer.SIZE >> 1) * (Short.SIZE >> 2);

    private boolean initialized = false;

    public GOST28147CipherCTR( GOST28147CipherParams params )
    {
        this.cipherCycle = new GOST28147CipherCycle( params );
    }

    public void init( GOST28147SecretKey key, byte[] sync )
    {
        if ( sync.length != 8 )
            throw new IllegalArgumentException( "sync must be 8 byte long" );

        this.feed.fromBytes( sync, 0 );

        // Reset to 64 so keystream left over from an earlier key or sync is never used after
        // re-init.
        this.gammaOff = (Integer.SIZE >> 1) * (Short.SIZE >> 2);

        this.key = key.getIntValue();

        this.cipherCycle.init( this.key );

        // feed ends up holding the encrypted sync, not the sync itself; crypt increments it before
        // the first encryption into gamma.
        this.cipherCycle.encrypt( this.feed, this.feed, false );

        this.initialized = true;
    }

    public void crypt( byte[] in, int inOff, byte[] out, int outOff, int len )
    {
        if ( !this.initialized )
            throw new IllegalStateException( "cipher was not initialized" );

        // Finishes a gamma block left partly used by an earlier call. For example, gammaOff 24
        // with len 10 uses one N1 byte and four N2 bytes, then refreshes gamma and sets gammaOff
        // to 0, leaving five bytes for the block path.
        if ( this.gammaOff != 0 ) {
            // gamma keystream store in N1 and N2 (from younger bits to elder)
            while ( this.gammaOff < 32 && len-- > 0 ) {
                out[outOff++] = (byte) (in[inOff++] ^ this.gamma.N1 >>> this.gammaOff);
                this.gammaOff += 8;
            }
            while ( this.gammaOff < 64 && len-- > 0 ) {
                // Java masks an int shift distance to its low five bits, so offsets 32 to 56
                // select N2 bytes 0 to 3.
                out[outOff++] = (byte) (in[inOff++] ^ this.gamma.N2 >>> this.gammaOff);
                this.gammaOff += 8;
            }

            // if gamma block was consumed totally
            if ( this.gammaOff == 64 ) {
                this.updateFeed();
                this.cipherCycle.encrypt( this.feed, this.gamma, false );
                this.gammaOff = 0;
            }
        }

        // Here gammaOff is 0, because the branch above either refreshed gamma or used up len,
        // which then ends at or below zero.
        if ( len > 0 ) {
            int end = inOff + (len & ~7);

            while ( inOff < end ) {
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N1 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N1 >>> 8 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N1 >>> 16 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N1 >>> 24 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N2 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N2 >>> 8 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N2 >>> 16 );
                out[outOff++] = (byte)(in[inOff++] ^ this.gamma.N2 >>> 24 );

                // incrementing feed
                this.feed.N1 += C2;
                this.feed.N2 += C1;
                // Adds back the lost carry. The sum wrapped past 2^32 exactly when it is
                // non-negative and below C1; for example, 0xFFFFFFFF + C1 gives 0x01010103, which
                // becomes 0x01010104.
                if ( this.feed.N2 < C1 && this.feed.N2 >= 0 )
                    this.feed.N2 += 1;

                this.cipherCycle.encrypt( this.feed, this.gamma, false );
            }

            // The tail takes up to seven bytes from the fresh gamma and leaves gammaOff at 8 per
            // byte used, so the next call resumes mid-block.
            len &= 7;

            // produce bytes from N1 and N2 (from younger bits to elder)
            while ( this.gammaOff < 32 && len-- > 0 ) {
                out[outOff++] = (byte) (in[inOff++] ^ this.gamma.N1 >>> this.gammaOff);
                this.gammaOff += 8;
            }
            while ( len-- > 0 ) {
                out[outOff++] = (byte) (in[inOff++] ^ this.gamma.N2 >>> this.gammaOff);
                this.gammaOff += 8;
            }
        }
    }

    public byte[] nextSync()
    {
        if ( !this.initialized )
            throw new IllegalStateException( "cipher was not initialized" );

        // if we have already processed block, we need generate new one
        if ( this.gammaOff != 64 )
            this.updateFeed();

        // next block will be generated when it is necessary anyway
        this.gammaOff = 64;
        // decrypt runs encrypt's key words in reverse order, so passing the result to init
        // rebuilds this feed with gammaOff 64. gamma is only scratch here.
        this.cipherCycle.decrypt( this.feed, this.gamma );

        byte[] next = new byte[8]; // block is 8 bytes long
        this.gamma.toBytes( next, 0 );

        return next;
    }

    private void updateFeed()
    {
        // incrementing feed
        this.feed.N1 += C2;
        this.feed.N2 += C1;
        if ( this.feed.N2 < C1 && this.feed.N2 >= 0 )
            this.feed.N2 += 1;
    }
}
