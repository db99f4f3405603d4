/*
 * Holds a modulus p, an order q and an element a, both as BigInteger and as big-endian byte
 * arrays. Three built-in sets come from fixed tables without checks. The public constructor
 * validates caller values: bit-length bounds, probable primality of p and q, q dividing p - 1, 1 <
 * a < p - 1 and a^q mod p = 1. Byte getters hand out fresh copies, matches compares raw byte input
 * against the stored arrays, and equals compares the three numbers.
 */
package com.melrinia.security.gost;

import com.melrinia.bignum.BigNums;

import java.math.BigInteger;
import java.util.Random;

public final class GostDomainParams
    implements GostParameterSpec
{
    private static final byte[] SET_A_P = {-18, -127, 114, -82, -119, -106, 96, -113, -74, -109, 89, -72, -98, -72, 42, 105, -123, 69, 16, -30, -105, 122, 77, 99, -68, -105, 50, 44, -27, -36, 51, -122, -22, 10, 18, -77, 67, -23, 25, 15, 35, 23, 117, 57, -124, 88, 57, 120, 107, -80, -61, 69, -47, 101, -105, 110, -14, 25, 94, -55, -79, -61, 121, -29};
    private static final byte[] SET_A_Q = {-104, -111, 94, 126, -56, 38, 94, -33, -51, -93, 30, -120, -14, 72, 9, -35, -80, 100, -67, -57, 40, 93, -43, 13, 114, -119, -16, -84, 111, 73, -35, 45};
    private static final byte[] SET_A_A = {-98, -106, 3, 21, 0, -56, 119, 74, -122, -107, -126, -44, -81, -34, 33, 39, -81, -83, 37, 56, -76, -74, 39, 10, 111, 124, -120, 55, -75, 13, 80, -14, 6, 117, 89, -124, -92, -98, 80, -109, 4, -42, 72, -66, 42, -75, -86, -79, -114, -66, 44, -44, 106, -61, -40, 73, 91, 20, 42, -90, -50, 35, -30, 28};
    private static final byte[] SET_B_P = {-43, 0, 17, 104, -14, 127, 30, 75, -73, -74, 55, 6, -80, 101, 16, 89, -74, 76, 53, 4, -31, 43, 53, -57, -10, -62, 89, 98, -38, -47, 76, -93, 118, 23, -21, -76, -89, 15, -117, -42, -48, 108, 90, 2, -122, -24, -70, -123, 105, 81, 107, 54, 125, -32, 53, -65, 95, -128, -25, 100, 33, -51, -20, 45, -36, -48, -106, 125, -92, 120, 68, 44, 50, 83, -90, 87, -88, 50, 20, -126, 20, -110, -51, -52, 71, -10, 81, 58, -84, 88, -26, -29, 122, 75, -48, 10, 76, -46, -121, -87, 56, -89, -30, 125, 103, -105, -19, -5, 93, 111, -84, 26, -26, -12, -13, -103, -102, -101, -117, -32, 9, -84, 124, 87, 106, 17, 85, 61};
    private static final byte[] SET_B_Q = {-124, 57, 65, 93, -19, -64, 63, 40, -127, 63, 42, 11, -20, 118, 17, 34, 19, -39, 28, -57, 29, 85, 40, -19, 6, -110, 45, -74, 66, -8, 68, -59};
    private static final byte[] SET_B_A = {111, -64, 22, -23, -117, 96, 61, 108, -55, -119, 96, 61, -56, 56, -4, -101, -98, -115, 4, -1, -95, -101, 14, -4, -82, -45, 78, 16, 62, -84, -6, 111, -75, 105, -90, -121, 25, 0, 19, -1, -99, -128, 101, 32, -100, -49, -19, 127, -78, -121, 52, 100, -14, 95, -104, -65, -31, 90, 89, -107, 56, -28, -55, -31, 117, 60, -54, 1, -54, -105, 61, 74, -24, -104, 119, -127, -9, 127, -96, -84, 44, -116, 64, 7, -101, 64, -19, 31, -117, 87, 120, -127, -48, -46, 64, 7, 96, -42, 101, -32, 99, -97, 83, -15, 125, -128, 90, 63, -57, -70, -37, -70, -103, -112, -19, -21, 37, -107, -80, 93, 29, -67, -104, -41, -120, -19, 57, -53};
    private static final byte[] SET_C_P = {-85, -113, 55, -109, -125, 86, 82, -98, -121, 21, 20, -63, -12, -116, 92, -68, -25, 123, 47, 79, -55, -94, 103, 58, -62, -63, 101, 61, -88, -104, 64, -112, -64, -84, 115, 119, 81, 89, -94, 107, -17, 89, -112, -99, 76, -104, 70, 99, 18, 112, -31, 102, 83, -90, 35, 70, 104, -14, -91, 42, 1, -93, -101, -110, 20, -112, -26, -108, -64, -15, 4, -75, -115, 46, 20, -105, 15, -52, -76, 120, -7, -115, 1, -23, 117, -95, 2, -117, -107, 54, -39, 18, -34, 82, 54, -46, -35, 47, -61, -106, -73, 113, 83, 89, 77, 65, 120, 120, 14, 95, 22, -9, 24, 71, 30, 33, 17, -56, -50, 100, -89, -41, -31, -106, -6, 87, 20, 45};
    private static final byte[] SET_C_Q = {-68, -64, 44, -96, -50, 79, 7, 83, -20, 22, 16, 94, -27, -43, 48, -86, 0, -45, -97, 49, 113, -124, 42, -78, -61, 52, -94, 107, 95, 87, 110, 15};
    private static final byte[] SET_C_A = {56, 115, -65, -28, -95, -1, 12, 69, -70, 18, -59, 120, 92, 98, -65, 115, -41, -37, 106, -42, 31, 43, -25, 96, -68, 10, -30, 6, 125, -92, 18, -56, -34, 46, -59, -74, 43, 112, 107, 58, -53, -44, 119, 59, -34, -58, -39, -37, 26, -112, -35, 51, -117, 38, -65, 96, -78, -60, -55, -13, -26, -74, 101, 44, 109, 113, -66, 44, -32, -113, -83, 67, 101, -96, -8, 58, 40, 14, -75, -126, -88, -97, 109, -27, -53, 23, 51, 15, -54, 10, -31, -49, -80, -17, 76, 28, 59, -43, 26, 73, 89, -112, -86, 113, 57, -40, 4, -111, 26, 34, -5, -31, 115, 83, 56, 54, -52, 21, -76, -20, 69, -70, 17, -37, 3, 58, 8, 4};
    /**
     * These constants are declared after the byte tables they read, so the tables are already set
     * when static initialisation reaches them. The false flag skips validation for the built-in
     * sets.
     */
    public static final GostDomainParams SET_A = new GostDomainParams(new BigInteger(1, SET_A_P), new BigInteger(1, SET_A_Q), new BigInteger(1, SET_A_A), false);
    public static final GostDomainParams SET_B = new GostDomainParams(new BigInteger(1, SET_B_P), new BigInteger(1, SET_B_Q), new BigInteger(1, SET_B_A), false);
    public static final GostDomainParams SET_C = new GostDomainParams(new BigInteger(1, SET_C_P), new BigInteger(1, SET_C_Q), new BigInteger(1, SET_C_A), false);
    private final byte pBytes[];
    private final BigInteger p;
    private final byte qBytes[];
    private final BigInteger q;
    private final byte aBytes[];
    private final BigInteger a;

    /**
     * Each array is read as an unsigned big-endian magnitude (signum 1), so a leading byte of 0x80
     * or above still yields a positive number.
     */
    public GostDomainParams(byte pData[], byte qData[], byte aData[])
    {
        this(new BigInteger(1, pData), new BigInteger(1, qData), new BigInteger(1, aData), true);
    }

    private GostDomainParams(BigInteger pValue, BigInteger qValue, BigInteger aValue, boolean validate)
    {
        if(validate)
        {
            BigInteger generator = aValue;
            BigInteger order = qValue;
            BigInteger modulus = pValue;
            int pBits = modulus.bitLength();
            // Accepted p sizes are 509 to 512 or 1020 to 1024 bits. A 1024-bit p fails the second
            // clause and passes, while a 600-bit p matches both clauses and is rejected.
            if((pBits <= 508 || pBits >= 513) && (pBits <= 1019 || pBits >= 1025))
                throw new IllegalArgumentException("P out of bound");
            int qBits = order.bitLength();
            // q must be 254 to 256 bits long.
            if(qBits <= 253 || qBits >= 257)
            {
                throw new IllegalArgumentException("Q out of bound");
            } else
            {
                if(!isProbablePrime(modulus, 80))
                    throw new IllegalArgumentException("P is definitely composite");
                if(!isProbablePrime(order, 80))
                    throw new IllegalArgumentException("Q is definitely composite");
                BigInteger modulusMinusOne = modulus.subtract(BigNums.ONE);
                // p - 1 is reused below as the upper bound for a.
                if(modulusMinusOne.mod(order).signum() != 0)
                    throw new IllegalArgumentException("Q is not divider for (P - 1)");
                // BigInteger.compareTo returns exactly -1, 0 or 1, so this rejects a <= 1 and a >=
                // p - 1.
                if(generator.compareTo(BigNums.ONE) != 1 || generator.compareTo(modulusMinusOne) != -1)
                    throw new IllegalArgumentException("A is not satisfy condition 1 < A < P - 1");
                // With q prime and a not congruent to 1, a^q = 1 mod p means a has multiplicative
                // order exactly q.
                if(generator.modPow(order, modulus).compareTo(BigNums.ONE) != 0)
                    throw new IllegalArgumentException("A is not satisfy condition A^Q(mod P) = 1");
            }
        }
        p = pValue;
        q = qValue;
        a = aValue;
        // The requested length is the unsigned byte size. A 1024-bit p gives (1024 + 7) / 8 = 128,
        // whereas toByteArray returns 129 bytes because of its sign byte.
        pBytes = BigNums.fitToLength(pValue.toByteArray(), (pValue.bitLength() + 7) / 8);
        qBytes = BigNums.fitToLength(qValue.toByteArray(), (qValue.bitLength() + 7) / 8);
        aBytes = BigNums.fitToLength(aValue.toByteArray(), (aValue.bitLength() + 7) / 8);
    }

    public static GostDomainParams defaultParams()
    {
        return SET_C;
    }

    public final byte[] getPBytes()
    {
        // Returning a copy keeps callers from altering the stored encoding. The BigInteger getters
        // need none, as BigInteger is immutable.
        byte copy[] = new byte[pBytes.length];
        GostCache.copyBytes(pBytes, 0, copy, 0, pBytes.length);
        return copy;
    }

    public final BigInteger getP()
    {
        return p;
    }

    public final byte[] getQBytes()
    {
        byte copy[] = new byte[qBytes.length];
        GostCache.copyBytes(qBytes, 0, copy, 0, qBytes.length);
        return copy;
    }

    public final byte[] getABytes()
    {
        byte copy[] = new byte[aBytes.length];
        GostCache.copyBytes(aBytes, 0, copy, 0, aBytes.length);
        return copy;
    }

    public final BigInteger getA()
    {
        return a;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(!(obj instanceof GostDomainParams))
            return false;
        GostDomainParams other = (GostDomainParams)obj;
        // Compares the numbers, not their byte arrays.
        if(p.equals(other.p) && q.equals(other.q) && a.equals(other.a))
            return true;
        else
            return false;
    }

    public final boolean matches(byte pData[], byte qData[], byte aData[])
    {
        // Works on raw encodings without building BigIntegers, comparing each argument with the
        // stored byte form.
        if(GostCache.bytesEqual(pBytes, pData) && GostCache.bytesEqual(qBytes, qData) && GostCache.bytesEqual(aBytes, aData))
            return true;
        else
            return false;
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }

    // Miller-Rabin test with 40 random bases; the certainty argument is not used.
    private static boolean isProbablePrime(BigInteger value, int certainty)
    {
        // Negative inputs are tested by magnitude. 0 fails the even test below and returns false.
        BigInteger candidate = value.abs();
        if(candidate.equals(BigNums.TWO))
            return true;
        if(!candidate.testBit(0) || candidate.equals(BigNums.ONE))
            return false;
        // Writes n - 1 as 2^twoPower * oddPart. For n = 13 that gives 12 = 2^2 * 3, so twoPower =
        // 2 and oddPart = 3.
        BigInteger candidateMinusOne = candidate.subtract(BigNums.ONE);
        int twoPower = candidateMinusOne.getLowestSetBit();
        BigInteger oddPart = candidateMinusOne.shiftRight(twoPower);
        Random random = new Random();
        for(int round = 0; round < 40; round++)
        {
            BigInteger base;
            // Rejection sampling draws bases of n's bit length until one lies strictly between 1
            // and n.
            do
                base = new BigInteger(candidate.bitLength(), random);
            while(base.compareTo(BigNums.ONE) <= 0 || base.compareTo(candidate) >= 0);
            int squarings = 0;
            BigInteger x = base.modPow(oddPart, candidate);
            // A round passes if base^oddPart is 1, or if some squaring reaches n - 1. It fails if
            // squaring reaches 1 without passing n - 1, or after twoPower squarings. For n = 13
            // and base 5, x = 125 mod 13 = 8, one squaring gives 64 mod 13 = 12 = n - 1, and the
            // round passes.
            while(squarings != 0 || !x.equals(BigNums.ONE))
            {
                if(!x.equals(candidate.subtract(BigNums.ONE)))
                {
                    if(squarings > 0 && x.equals(BigNums.ONE))
                        return false;
                    if(++squarings == twoPower)
                        return false;
                    x = x.modPow(BigNums.TWO, candidate);
                } else
                {
                    break;
                }
            }
        }

        // Reached only when all 40 rounds pass, so the value is reported as probably prime.
        return true;
    }
}
