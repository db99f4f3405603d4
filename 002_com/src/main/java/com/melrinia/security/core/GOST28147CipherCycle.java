/*
 * Runs one 8-byte block through the 32-round Feistel cycle of GOST 28147-89 on two 32-bit halves,
 * N1 and N2, using eight round-key words and four byte-substitution tables. The constructor takes
 * the tables from the params once, init loads the key words, and encrypt or decrypt can then be
 * called repeatedly. Each round adds a key word to one half, looks up each byte of the sum in its
 * own table, merges the four results and XORs them into the other half. encrypt can stop after 16
 * rounds; decrypt always runs all 32.
 */
package com.melrinia.security.core;

final class GOST28147CipherCycle
{
    // round keys
    private int k0, k1, k2, k3, k4, k5, k6, k7;

    // sbox data
    private int[] sbox0, sbox1, sbox2, sbox3;

    /**
     * Stores references to the first four tables from params, so the tables are shared, not
     * copied.
     */
    public GOST28147CipherCycle( GOST28147CipherParams params )
    {
        // getTables must return at least four arrays, and each needs at least 256 entries because
        // it is indexed by a full byte.
        int[][] sbox = params.getTables();

        // getting separate parts of straight permutation
        this.sbox0 = sbox[0]; this.sbox1 = sbox[1]; this.sbox2 = sbox[2]; this.sbox3 = sbox[3];
    }

    /**
     * Copies key[0] to key[7] into fields, so later changes to the array do not affect the cycle.
     * An array with fewer than eight entries throws ArrayIndexOutOfBoundsException.
     */
    public void init( int[] key )
    {
        this.k0 = key[0]; this.k1 = key[1]; this.k2 = key[2]; this.k3 = key[3];
        this.k4 = key[4]; this.k5 = key[5]; this.k6 = key[6]; this.k7 = key[7];
    }

    /**
     * Make encryption cycle (32 rounds) in classical way when only one block is encrypted.
     * @param in input plain data
     * @param out output cipher data
     * @param partial is true to stop after 16 rounds
     */
    public void encrypt( GOST28147CipherBlock in, GOST28147CipherBlock out, boolean partial )
    {
        // Both halves are copied to locals and out is written only at the end, so in and out may
        // be the same block; both cipher modes pass the same block for both.
        int N1 = in.N1, N2 = in.N2, N3, acc;

        // round 1
        acc = N1 + this.k0;
        // Round function: acc is the half plus the key word modulo 2^32. >>> 24 yields the top
        // byte as 0 to 255 even when acc is negative; for example, 0x80000001 gives index 0x80,
        // and its low byte 0x01 indexes sbox0. The three lower bytes are masked with 0xff, and the
        // four lookups are merged with OR before the XOR into the other half.
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 2
        N2 = N3;
        // Halves are never swapped explicitly. After odd rounds the new value is stored into N2
        // and after even rounds into N1, and each round XORs into the local it did not just
        // overwrite.
        acc = N2 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 3
        N1 = N3;
        acc = N1 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 4
        N2 = N3;
        acc = N2 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 5
        N1 = N3;
        acc = N1 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 6
        N2 = N3;
        acc = N2 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 7
        N1 = N3;
        acc = N1 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 8
        N2 = N3;
        acc = N2 + this.k7;
        // Round 8 ends the first pass over k0 to k7, and round 9 starts again at k0 with no extra
        // step.
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
               | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 9
        N1 = N3;
        // Rounds 9 to 16 repeat k0 to k7.
        acc = N1 + this.k0;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 10
        N2 = N3;
        acc = N2 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 11
        N1 = N3;
        acc = N1 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 12
        N2 = N3;
        acc = N2 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 13
        N1 = N3;
        acc = N1 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 14
        N2 = N3;
        acc = N2 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 15
        N1 = N3;
        acc = N1 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 16
        N2 = N3;
        acc = N2 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // partial cycle stops on this round
        if ( partial ) {
            // After 16 rounds the newest value goes to N1 and the previous one to N2, the order
            // round 17 would read. This differs from the unswapped order written after round 32.
            out.N1 = N3; out.N2 = N2;
            return;
        }

        // round 17
        N1 = N3;
        // Third ascending pass over k0 to k7; only rounds 25 to 32 reverse the order.
        acc = N1 + this.k0;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 18
        N2 = N3;
        acc = N2 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 19
        N1 = N3;
        acc = N1 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 20
        N2 = N3;
        acc = N2 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 21
        N1 = N3;
        acc = N1 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 22
        N2 = N3;
        acc = N2 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 23
        N1 = N3;
        acc = N1 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 24
        N2 = N3;
        acc = N2 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 25
        N1 = N3;
        // From here the key words run backwards from k7 down to k0, so the full schedule is k0..k7
        // three times, then k7..k0.
        acc = N1 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 26
        N2 = N3;
        acc = N2 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 27
        N1 = N3;
        acc = N1 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 28
        N2 = N3;
        acc = N2 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 29
        N1 = N3;
        acc = N1 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 30
        N2 = N3;
        acc = N2 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 31
        N1 = N3;
        acc = N1 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 32
        N2 = N3;
        acc = N2 + this.k0;
        // Round 32 uses k0, closing the reversed pass.
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // There is no swap after the last round: the round 31 result goes to N1 and the round 32
        // result to N2. Because of this, decrypt can undo the cycle with the same round code and
        // the reversed keys.
        out.N1 = N2; out.N2 = N3;
    }

    /**
     * Make decryption cycle (32 rounds) in classical way.
     * @param in input cipher data
     * @param out output plain data
     */
    public void decrypt( GOST28147CipherBlock in, GOST28147CipherBlock out )
    {
        // Locals are copied the same way as in encrypt, so in and out may be the same block.
        int N1 = in.N1, N2 = in.N2, N3, acc;

        // round 1
        acc = N1 + this.k0;
        // Uses the same round function as encrypt; only the order of key words differs.
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 2
        N2 = N3;
        acc = N2 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 3
        N1 = N3;
        acc = N1 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 4
        N2 = N3;
        acc = N2 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 5
        N1 = N3;
        acc = N1 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 6
        N2 = N3;
        acc = N2 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 7
        N1 = N3;
        acc = N1 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 8
        N2 = N3;
        acc = N2 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 9
        N1 = N3;
        // The schedule reverses after round 8: k0..k7 once, then k7..k0 three times. This is
        // exactly encrypt's 32 key words read backwards.
        acc = N1 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 10
        N2 = N3;
        acc = N2 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 11
        N1 = N3;
        acc = N1 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 12
        N2 = N3;
        acc = N2 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 13
        N1 = N3;
        acc = N1 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 14
        N2 = N3;
        acc = N2 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 15
        N1 = N3;
        acc = N1 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 16
        N2 = N3;
        acc = N2 + this.k0;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 17
        N1 = N3;
        // Second of the three descending passes.
        acc = N1 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 18
        N2 = N3;
        acc = N2 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 19
        N1 = N3;
        acc = N1 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 20
        N2 = N3;
        acc = N2 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 21
        N1 = N3;
        acc = N1 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 22
        N2 = N3;
        acc = N2 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 23
        N1 = N3;
        acc = N1 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 24
        N2 = N3;
        acc = N2 + this.k0;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 25
        N1 = N3;
        // Last descending pass, which ends with k0 in round 32.
        acc = N1 + this.k7;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 26
        N2 = N3;
        acc = N2 + this.k6;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 27
        N1 = N3;
        acc = N1 + this.k5;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 28
        N2 = N3;
        acc = N2 + this.k4;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 29
        N1 = N3;
        acc = N1 + this.k3;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 30
        N2 = N3;
        acc = N2 + this.k2;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // round 31
        N1 = N3;
        acc = N1 + this.k1;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N2;

        // round 32
        N2 = N3;
        acc = N2 + this.k0;
        N3 = ( this.sbox3[ acc >>> 24 ] | this.sbox2[ acc >>> 16 & 0xff ]
                | this.sbox1[ acc >>> 8 & 0xff ] | this.sbox0[ acc & 0xff ] ) ^ N1;

        // Writes the same unswapped output as encrypt's full cycle, so decrypt applied to
        // encrypt's output returns the original halves.
        out.N1 = N2; out.N2 = N3;
    }
}
