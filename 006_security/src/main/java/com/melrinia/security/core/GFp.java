/*
 * Performs arithmetic modulo a prime held as a big-endian int array, with word 0 the most
 * significant: addition, subtraction, multiplication, squaring, inversion, exponentiation and
 * square roots. init picks how double-length products are reduced: plain division, delegation to a
 * second instance working in Montgomery form, word-wise Montgomery reduction, or fast reduction
 * for 8-word moduli of the forms 2^256 − c and 2^255 + m. multiply and square write their product
 * into an instance buffer and always finish through reduce, so modPow, invert, squareRoot and the
 * Lucas ladder all inherit the chosen mode. Every intermediate lives in instance fields reused
 * across calls, and the getters hand out the internal arrays themselves.
 */
package com.melrinia.security.core;

import java.util.Random;

/**
 * A class which represents a prime field. Not thread safe.
 * Implements some arithmetic operations modulo a prime number.
 */
public final class GFp {
        
    /**
     * Number of 32-bit words in every operand; products and the Montgomery work buffers use twice
     * this many.
     */
    private final int wordCount;
    /**
     * Set only when init receives WITHOUT_DOMAIN or an unknown mode; modPow then runs inside this
     * Montgomery-mode twin and converts back.
     */
    private GFp subField = null;
    
    /**
     * Word-level helper sized to wordCount; it also supplies the plain constants zero, one and
     * two.
     */
    private final BigInt bigInt;
    /**
     * The prime, most significant word first; the caller's array is kept by reference and returned
     * by getOrder.
     */
    private final int[] modulus;
    /**
     * Plain zero from bigInt; zero has the same representation in every mode.
     */
    private final int[] zero;
    /**
     * One and two in the active internal form, filled by init; in Montgomery mode they are R mod p
     * and 2R mod p.
     */
    private final int[] one;
    private final int[] two;
    
    /* domain mode */
    public final static int WITHOUT_DOMAIN = 0;
    /**
     * Asks for Montgomery arithmetic; init stores it internally as AUTO_DOMAIN (2), while the
     * public WITHOUT_DOMAIN is stored as 1, meaning delegate modPow to subField.
     */
    public final static int MONTGOMERY_DOMAIN = 1;    
    /**
     * Picks a special-form reduction for suitable 8-word moduli and falls back to Montgomery
     * otherwise.
     */
    public final static int AUTO_DOMAIN = 2;
    
    /* auxiliary fields */    
    private final int leadingZeroWords;

    /**
     * Index of the least significant word.
     */
    private final int lastIndex;
    
    /* domain mode parameters; internal modes: 1 = delegate to subField, 2 = Montgomery,
       3 and 4 = fast reduction for special moduli */    
    private int domainMode;
    /**
     * For mode 3 the c of 2^256 − c; for mode 4 twice the low word m, so that 2^256 ≡
     * −reductionConstant.
     */
    private int reductionConstant;
    /**
     * −p^-1 mod 2^32 for the lowest modulus word; each Montgomery step multiplies the current low
     * word by it.
     */
    private int montInverse;
    
    /**
     * R^2 mod p in Montgomery mode and R^-1 mod p otherwise, with R = 2^(32·significant words);
     * invert uses it to scale its raw result.
     */
    private final int[] domainFactor;
    /**
     * Double-length product written by multiply and then handed to reduce.
     */
    private final int[] productBuffer;
    /**
     * Double-length square written by square and then handed to reduce.
     */
    private final int[] squareBuffer;
    
    /**
     * Scratch: init keeps R mod p here before inverting it, and a delegating modPow keeps a
     * converted into subField's form.
     */
    private final int[] scratchP;
    /**
     * Holds b converted into subField's form during a delegating modPow.
     */
    private final int[] scratchQ;
    
    /**
     * Running power of modPow; it starts at the internal one.
     */
    private final int[] powResult;
    /**
     * Base that getCombPrecomp squares repeatedly to a^(2^(i·w)).
     */
    private final int[] combBase;
    /**
     * a^2, the step between consecutive odd powers in fillPowerTable.
     */
    private final int[] powerTemp;
    
    /**
     * Double-length buffer used to build a·R, R^2 − 1 and R before dividing by the modulus.
     */
    private final int[] wideBuffer;
    /**
     * Working copy for reduction, one word longer than a product.
     */
    private final int[] reduceBuffer;
    
    /**
     * Work values and coefficients of binaryInverse; invCoef1·x3 ≡ invWork1 and invCoef2·x3 ≡
     * invWork2 (mod p) hold after every step.
     */
    private final int[] invWork1;
    private final int[] invWork2;
    private final int[] invCoef1;
    private final int[] invCoef2;
    
    /**
     * Scratch for the even-modulus path of invert; montA and montD are double length.
     */
    private final int[] montA;
    private final int[] montB;
    private final int[] montC;
    private final int[] montD;
    
    /**
     * State of the binary inversion in invert; invB and invA are the shrinking values, invX and
     * invY their growing coefficients.
     */
    private final int[] invA;
    private final int[] invB;
    private final int[] invX;
    private final int[] invY;
    
    /**
     * Holds bInv in its lowest word during the even-modulus path of invert.
     */
    private final int[] mulTemp;
    
    /**
     * Scratch for squareRoot; sqrtTemp1 serves first as the exponent and then as the candidate
     * root.
     */
    private final int[] sqrtTemp1;
    private final int[] sqrtTemp2;
    private final int[] sqrtTemp3;
    private final int[] sqrtTemp4;
    private final int[] sqrtTemp5;
    
    /**
     * Lucas ladder state: ladderO and ladderP are powers of y, ladderQ and ladderR consecutive
     * sequence values, and ladderS a product scratch.
     */
    private final int[] ladderO;
    private final int[] ladderP;
    private final int[] ladderQ;
    private final int[] ladderR;
    private final int[] ladderS;
    
    /**
     * Sixteen odd powers a, a^3, ..., a^31 of the first base; kept between calls, so a repeated
     * base skips refilling.
     */
    private final int[][] windowTable;
    /**
     * Window digits of the first exponent, one slot per bit (32 per word); nonzero only where an
     * odd digit ends.
     */
    private final int[]   windowBuffer;
    
    /**
     * Same pair for the second base and exponent; modPow refills this table on every call.
     */
    private final int[][] windowTable2;
    private final int[]   windowBuffer2;
    


    /**
     * A plain instance: reduce divides, and modPow is delegated to a Montgomery twin.
     */
    public GFp(int[] modulus) {
        this(modulus, WITHOUT_DOMAIN);
    }
    
    /**
     * Allocates every buffer once, sized from the modulus length, then lets init choose the
     * reduction; lastIndex and leadingZeroWords must be set first because init reads both.
     */
    public GFp(int[] modulus, int domainMode) {        
        this.modulus = modulus;
        
        this.wordCount = this.modulus.length;
        
        this.bigInt = new BigInt(this.wordCount);
        
        this.lastIndex = this.wordCount-1;
        // wordCount minus Utils.wordLength(modulus); the radix R spans the remaining wordCount −
        // leadingZeroWords words.
        this.leadingZeroWords = this.wordCount-Utils.wordLength(this.modulus);
        
        this.one = new int[this.wordCount];
        this.two = new int[this.wordCount];
        this.zero = this.bigInt.getZero();
        this.productBuffer = new int[this.wordCount<<1];
        this.squareBuffer = new int[this.wordCount<<1];
        this.wideBuffer = new int[this.wordCount<<1];
        this.reduceBuffer = new int[(this.wordCount<<1)+1];    
        this.invWork1 = new int[this.wordCount];
        this.invWork2 = new int[this.wordCount];
        this.invCoef1 = new int[this.wordCount];
        this.invCoef2 = new int[this.wordCount];
        
        this.invA = new int[this.wordCount];
        this.invB = new int[this.wordCount];
        this.invX = new int[this.wordCount];
        this.invY = new int[this.wordCount];
        
        this.mulTemp = new int[this.wordCount];
        this.scratchP = new int[this.wordCount];
        this.scratchQ = new int[this.wordCount];
        this.powResult = new int[this.wordCount]; 
        this.combBase = new int[this.wordCount]; 
        this.powerTemp = new int[this.wordCount];
        this.sqrtTemp1 = new int[this.wordCount]; 
        this.sqrtTemp2 = new int[this.wordCount];
        this.sqrtTemp3 = new int[this.wordCount];
        this.sqrtTemp4 = new int[this.wordCount]; 
        this.sqrtTemp5 = new int[this.wordCount]; 
        this.ladderO = new int[this.wordCount];
        this.ladderP = new int[this.wordCount];
        this.ladderQ = new int[this.wordCount];
        this.ladderR = new int[this.wordCount];
        this.ladderS = new int[this.wordCount];
        this.montA = new int[this.wordCount<<1];
        this.montD = new int[this.wordCount<<1];
        this.montB = new int[this.wordCount];
        this.montC = new int[this.wordCount];
        this.domainFactor = new int[this.wordCount];        
        // One digit slot per exponent bit: wordCount·32 entries.
        this.windowBuffer = new int[this.wordCount<<5];
        this.windowTable = new int[16][this.wordCount];
        this.windowBuffer2 = new int[this.wordCount<<5];
        this.windowTable2 = new int[16][this.wordCount];
                
        init(domainMode);
    }
    

    /**
     * Sets the internal mode first, then converts one and two and computes domainFactor; this
     * order matters because toInternalDomain reads domainMode. A public WITHOUT_DOMAIN or unknown
     * value builds a full Montgomery-mode subField with its own buffers.
     */
    public final void init(int mode) {
                
        switch(mode) {
            
            case MONTGOMERY_DOMAIN:
                domainMode = AUTO_DOMAIN;
                montInverse = montgomeryWordInverse(this.modulus);
                break;
            case AUTO_DOMAIN:
                
                // try FMR(p) domain
                if((wordCount == 8) && (modulus[0] == (-1))) {
                                
                    int i = 0;
                    while(i < lastIndex && modulus[i] == (-1)) { i++; }
                    
                    // Words 0 to 6 are all 0xFFFFFFFF, so the modulus is 2^256 − c with c =
                    // −modulus[7] read unsigned, and 2^256 ≡ c.
                    if(i == lastIndex) {
                        domainMode = 3; 
                        reductionConstant = (-modulus[lastIndex]);
                    }
                }
                // try special FMR(p) domain
                else if((wordCount == 8) && (modulus[0] == Integer.MIN_VALUE)) {
                    
                    int i = 1;
                    while(i < lastIndex && modulus[i] == 0) { i++; }
                    // Words 1 to 6 are zero and the low word m is positive, so the modulus is
                    // 2^255 + m; since 2^256 = 2·modulus − 2m, 2^256 ≡ −2m.
                    if((i == lastIndex) && (modulus[lastIndex] > 0)) {
                        domainMode = 4;
                        reductionConstant = (modulus[lastIndex]<<1);
                    }
                }
                
                // try Montgomery domain
                if(domainMode == WITHOUT_DOMAIN) {
                    // Neither special form matched, and domainMode still holds its field default
                    // 0, so Montgomery reduction is used.
                    domainMode = AUTO_DOMAIN;
                    montInverse = montgomeryWordInverse(this.modulus);
                }
                break;
                
            case WITHOUT_DOMAIN:
            default:
                domainMode = MONTGOMERY_DOMAIN;
                // The twin is built in Montgomery mode so modPow can delegate to it.
                subField = new GFp(modulus, GFp.AUTO_DOMAIN);
        }
        
        // domain mode parameters
        toInternalDomain(bigInt.getOne(), one);
        toInternalDomain(bigInt.getTwo(), two);
        
        if(domainMode == AUTO_DOMAIN) {
            
            // domainFactor = R^2 mod modulus, R = 2^(32*(wordCount-leadingZeroWords))
            for(int i = 0; i < (leadingZeroWords<<1); i++) { wideBuffer[i] = 0; }
            // R^2 needs one word more than wideBuffer holds, so the buffer gets R^2 − 1 (all ones
            // below the leading zero words) and 1 is added after the division; with wordCount 8
            // and no leading zero words, it is the 512-bit all-ones value.
            for(int i = (leadingZeroWords<<1); i < (wordCount<<1); i++) { wideBuffer[i] = (-1); }
            
            bigInt.divide(wideBuffer, modulus, null, domainFactor);
            bigInt.add(domainFactor , bigInt.getOne(), domainFactor);
        }
        else {
            // Here the buffer holds R itself: a single 1 with wordCount − leadingZeroWords zero
            // words below it. Its remainder is inverted, giving domainFactor = R^-1 mod p.
            Utils.copy(this.zero, wideBuffer);
            wideBuffer[wordCount - 1 + leadingZeroWords] = 1;
            this.bigInt.divide(wideBuffer, this.modulus, null, scratchP);
                                    
            binaryInverse(scratchP, domainFactor);
        }
    }
    
    /**
     * Each getter returns the internal array itself, so writing to it changes this instance's
     * constants.
     */
    public final BigInt getBigInt() { return bigInt; }
    public final int[] getZero() { return zero; }
    public final int[] getOne() { return one; }
    public final int[] getTwo() { return two; }
    public final int[] getOrder() { return modulus; }

    
    /**
     * In Montgomery mode computes a·R mod p: placing a with wordCount − leadingZeroWords zero
     * words below it multiplies it by R, and the division keeps the remainder. Other modes store
     * plain values, so a is copied.
     */
    public final void toInternalDomain(int[] a, int[] x) {
        
        if(domainMode == AUTO_DOMAIN) {
            Utils.copy(this.zero, wideBuffer);
            System.arraycopy(a, 0, wideBuffer, leadingZeroWords, wordCount);
            
            bigInt.divide(wideBuffer, modulus, null, x);            
        }
        else Utils.copy(a, x);
    }
    
    /**
     * A Montgomery reduction of a alone multiplies it by R^-1, reversing toInternalDomain; other
     * modes copy.
     */
    public final void fromInternalDomain(int[] a, int[] x) {
        
        if(domainMode == AUTO_DOMAIN) {            
            reduceSpecial(a, x);
        }
        else Utils.copy(a, x);
    }


    /**
     * Expects a and y below the modulus, so a + y < 2p and one subtraction is enough, whether the
     * sum carried out of the words or only reached the modulus.
     */
    public final void add(int[] a, int[] y, int[] x) {

        if(this.bigInt.add(a, y, x) > 0 || BigInt.compare(x, this.modulus) >= 0) {
            bigInt.subtract(x, this.modulus, x);
        }
    }


    /**
     * A borrow means a < y; adding the modulus once brings the wrapped word result back into range
     * when both inputs are below it.
     */
    public final void subtract(int[] a, int[] y, int[] x) {
        if(bigInt.subtract(a, y, x) < 0) {
            bigInt.add(x, this.modulus, x);
        }        
    }


    /**
     * Computes x = a·y under the active mode; 8-word and 32-word operands use unrolled products,
     * other sizes bigInt.multiply. In Montgomery mode the result is a·y·R^-1.
     */
    public final void multiply(int[] a, int[] y, int[] x) {
        
        if(wordCount == 8) {
            int[] x0 = this.productBuffer;
        
            // split both operands into nine 29-bit limbs, limb 0 being the least significant
            long a0 = a[7] & 0x1FFFFFFF;
            // Limb k covers bits 29k to 29k+28; nine limbs cover 261 bits, so a8 = a[0] >>> 8
            // holds the top 24 bits, and each limb leaves room in a long for the sums below.
            long a1 = a[7] >>> 29 | (a[6] & 0x03FFFFFF) << 3;
            long a2 = a[6] >>> 26 | (a[5] & 0x007FFFFF) << 6;
            long a3 = a[5] >>> 23 | (a[4] & 0x000FFFFF) << 9;
            long a4 = a[4] >>> 20 | (a[3] & 0x0001FFFF) << 12;
            long a5 = a[3] >>> 17 | (a[2] & 0x00003FFF) << 15;
            long a6 = a[2] >>> 14 | (a[1] & 0x000007FF) << 18;
            long a7 = a[1] >>> 11 | (a[0] & 0x000000FF) << 21;
            long a8 = a[0] >>> 8;
            
            long b0 = y[7] & 0x1FFFFFFF;
            long b1 = y[7] >>> 29 | (y[6] & 0x03FFFFFF) << 3;
            long b2 = y[6] >>> 26 | (y[5] & 0x007FFFFF) << 6;
            long b3 = y[5] >>> 23 | (y[4] & 0x000FFFFF) << 9;
            long b4 = y[4] >>> 20 | (y[3] & 0x0001FFFF) << 12;
            long b5 = y[3] >>> 17 | (y[2] & 0x00003FFF) << 15;
            long b6 = y[2] >>> 14 | (y[1] & 0x000007FF) << 18;
            long b7 = y[1] >>> 11 | (y[0] & 0x000000FF) << 21;
            long b8 = y[0] >>> 8;
        
            // Karatsuba-like products on three groups of three limbs
            long p0 = a0 * b0;
            long p1 = a1 * b1;
            long p2 = a2 * b2;
            long p3 = a3 * b3;
            long p4 = a4 * b4;
            long p5 = a5 * b5;
            long p6 = a6 * b6;
            long p7 = a7 * b7;
            long p8 = a8 * b8;
            // kij = ai·bj + aj·bi from one product of sums; k02 adds p1 back because the middle
            // column of a three-limb product also holds a1·b1.
            long k01 = (a1 + a0) * (b1 + b0) - p1 - p0;
            long k02 = (a2 + a0) * (b2 + b0) - p2 - p0 + p1;
            long k12 = (a2 + a1) * (b2 + b1) - p2 - p1;
            long k34 = (a4 + a3) * (b4 + b3) - p4 - p3;
            long k35 = (a5 + a3) * (b5 + b3) - p5 - p3 + p4;
            long k45 = (a5 + a4) * (b5 + b4) - p5 - p4;
            long k67 = (a7 + a6) * (b7 + b6) - p7 - p6;
            long k68 = (a8 + a6) * (b8 + b6) - p8 - p6 + p7;
            long k78 = (a8 + a7) * (b8 + b7) - p8 - p7;
            
            // Limbs three apart are summed so each operand acts as three 87-bit digits; products
            // of these digit sums, minus the k and p terms, give the cross terms between the
            // groups.
            long sa01_2 = a5 + a2;
            long sa01_1 = a4 + a1;
            long sa01_0 = a3 + a0;
            long sb01_2 = b5 + b2;
            long sb01_1 = b4 + b1;
            long sb01_0 = b3 + b0;
            long m01_0 = sa01_0 * sb01_0;
            long m01_1 = sa01_1 * sb01_1;
            long m01_2 = sa01_2 * sb01_2;
            
            long sa02_2 = a8 + a2;
            long sa02_1 = a7 + a1;
            long sa02_0 = a6 + a0;
            long sb02_2 = b8 + b2;
            long sb02_1 = b7 + b1;
            long sb02_0 = b6 + b0;
            long m02_0 = sa02_0 * sb02_0;
            long m02_1 = sa02_1 * sb02_1;
            long m02_2 = sa02_2 * sb02_2;
            
            long sa12_2 = a8 + a5;
            long sa12_1 = a7 + a4;
            long sa12_0 = a6 + a3;
            long sb12_2 = b8 + b5;
            long sb12_1 = b7 + b4;
            long sb12_0 = b6 + b3;
            long m12_0 = sa12_0 * sb12_0;
            long m12_1 = sa12_1 * sb12_1;
            long m12_2 = sa12_2 * sb12_2;
            
            // columns of the product with carry propagation into 29-bit limbs
            final long M29 = 0x1FFFFFFFL;
            // Each column is a nonnegative sum wider than 29 bits; its high part moves into the
            // next column by an unsigned shift.
            long r0 = p0 & M29;
            long col = (p0 >>> 29) + k01;
            long r1 = col & M29;
            col = (col >>> 29) + k02;
            long r2 = col & M29;
            col = (col >>> 29) + (k12 + (m01_0 - p0 - p3));
            long r3 = col & M29;
            col = (col >>> 29) + (p2 + ((sa01_1 + sa01_0) * (sb01_1 + sb01_0) - m01_1 - m01_0 - k01 - k34));
            long r4 = col & M29;
            col = (col >>> 29) + ((sa01_2 + sa01_0) * (sb01_2 + sb01_0) - m01_2 - m01_0 + m01_1 - k02 - k35);
            long r5 = col & M29;
            col = (col >>> 29) + ((sa01_2 + sa01_1) * (sb01_2 + sb01_1) - m01_2 - m01_1 - k12 - k45 + (m02_0 - p6 - p0 + p3));
            long r6 = col & M29;
            col = (col >>> 29) + (m01_2 - p2 - p5 + ((sa02_1 + sa02_0) * (sb02_1 + sb02_0) - m02_1 - m02_0 - k67 - k01 + k34));
            long r7 = col & M29;
            col = (col >>> 29) + ((sa02_2 + sa02_0) * (sb02_2 + sb02_0) - m02_2 - m02_0 + m02_1 - k68 - k02 + k35);
            long r8 = col & M29;
            col = (col >>> 29) + ((sa02_2 + sa02_1) * (sb02_2 + sb02_1) - m02_2 - m02_1 - k78 - k12 + k45 + (m12_0 - p6 - p3));
            long r9 = col & M29;
            col = (col >>> 29) + (m02_2 - p8 - p2 + p5 + ((sa12_1 + sa12_0) * (sb12_1 + sb12_0) - m12_1 - m12_0 - k67 - k34));
            long r10 = col & M29;
            col = (col >>> 29) + ((sa12_2 + sa12_0) * (sb12_2 + sb12_0) - m12_2 - m12_0 + m12_1 - k68 - k35);
            long r11 = col & M29;
            col = (col >>> 29) + ((sa12_2 + sa12_1) * (sb12_2 + sb12_1) - m12_2 - m12_1 - k78 - k45 + p6);
            long r12 = col & M29;
            col = (col >>> 29) + (m12_2 - p8 - p5 + k67);
            long r13 = col & M29;
            col = (col >>> 29) + k68;
            long r14 = col & M29;
            col = (col >>> 29) + k78;
            long r15 = col & M29;
            col = (col >>> 29) + p8;
            long r16 = col & M29;
            long r17 = col >>> 29;

            // x0[15] is the least significant word; each word takes the limb parts that fall into
            // its 32 bits.
            x0[15] = (int) (r1 << 29 | r0);
            x0[14] = (int) (r2 << 26 | r1 >>> 3);
            x0[13] = (int) (r3 << 23 | r2 >>> 6);
            x0[12] = (int) (r4 << 20 | r3 >>> 9);
            x0[11] = (int) (r5 << 17 | r4 >>> 12);
            x0[10] = (int) (r6 << 14 | r5 >>> 15);
            x0[9]  = (int) (r7 << 11 | r6 >>> 18);
            x0[8]  = (int) (r8 << 8 | r7 >>> 21);
            x0[7]  = (int) (r9 << 5 | r8 >>> 24);
            // Limb k starts at bit 29k, so r10 (bit 290) lands in word 6, which holds bits 288 to
            // 319, shifted left by 2, and r11 (bit 319) adds only its lowest bit there.
            x0[6]  = (int) (r11 << 31 | r10 << 2 | r9 >>> 27);
            x0[5]  = (int) (r12 << 28 | r11 >>> 1);
            x0[4]  = (int) (r13 << 25 | r12 >>> 4);
            x0[3]  = (int) (r14 << 22 | r13 >>> 7);
            x0[2]  = (int) (r15 << 19 | r14 >>> 10);
            x0[1]  = (int) (r16 << 16 | r15 >>> 13);
            x0[0]  = (int) (r17 << 13 | r16 >>> 16);            
        }
        else if(wordCount == 32) {
        
            final long IMASK = 0x00000000FFFFFFFFL;
            int xIndex = 63;
            int iLimit = 31;
            int[] x0 = this.productBuffer;
            int[] a0 = a;
            int[] y0 = y; 
        
            for(int i = xIndex; i >= 0; i--) { x0[i] = 0; }
        
            long carry = 0;
            // Row i adds a[i]·y; a[i]·y[j] belongs at index i+j+1 of the 64-word big-endian
            // product, so each row ends by storing its carry at index i, which leaves carry zero
            // for the next row.
            for(int i = iLimit; i >= 0; i--) {
            
                long a_i = a0[i] & IMASK;
            
                // Two columns per pass (j odd from 31 down to 1, and j−1); a word plus a 32×32
                // product plus a carry stays below 2^64, so the unsigned shift keeps the carry
                // exact.
                for(int j = iLimit; j >= 0; j-=2) {
                                    
                    carry += (x0[i+j+1] & IMASK) + (a_i*(y0[j] & IMASK));
                    x0[i+j+1] = (int)carry;
                    carry >>>= 32;
                    carry += (x0[i+j] & IMASK) + (a_i*(y0[j-1] & IMASK));
                    x0[i+j] = (int)carry;
                    carry >>>= 32;                
                }
                x0[i] = (int)carry;
                carry >>>= 32;
            }
        }        
        else bigInt.multiply(a, y, productBuffer);
        
        // Every size path ends here, so the mode-specific reduction is shared.
        reduce(productBuffer, x);
    }

    /**
     * Unlike multiply it ignores the mode: the double-length product is divided by the modulus, so
     * no R^-1 factor appears, and productBuffer is passed to Utils.clean afterward.
     */
    public final void secureMultiply(int[] a, int[] y, int[] x) {
        
        bigInt.multiply(a, y, productBuffer);
        bigInt.divide(productBuffer, this.modulus, null, x);
        
        Utils.clean(productBuffer);
    }
    
    /**
     * Calculates x = a^2 % modulus.
     */
    public final void square(int[] a, int[] x) {
        
        // The 8-word path builds each output column once: every cross product wi·wj with i ≠ j is
        // accumulated once and doubled, and each square wk·wk is added undoubled to its own
        // column.
        if(wordCount == 8) {
            int[] x0 = this.squareBuffer;
            final long M32 = 0xFFFFFFFFL;
            
            // words of a, w0 being the most significant
            long w0 = a[0] & M32;
            long w1 = a[1] & M32;
            long w2 = a[2] & M32;
            long w3 = a[3] & M32;
            long w4 = a[4] & M32;
            long w5 = a[5] & M32;
            long w6 = a[6] & M32;
            long w7 = a[7] & M32;

            // columns from the least significant one; cross products are doubled
            long col15 = w7 * w7;

            // Doubling a product without overflow: 2·prod = ((prod & 0x7FFFFFFF) << 1) + (prod >>>
            // 31)·2^32, so the low 31 bits go to this column and prod >>> 31 to the carry.
            long prod = w7 * w6;
            long col14 = ((prod & 0x7FFFFFFFL) << 1) + (col15 >>> 32);
            long carry = (prod >>> 31) + (col14 >>> 32);

            prod = w7 * w5;
            long sum = ((prod & 0x7FFFFFFFL) << 1) + carry;
            carry = (prod >>> 31) + (sum >>> 32);
            long col13 = (sum & M32) + w6 * w6;
            carry += col13 >>> 32;

            prod = w7 * w4;
            // With several cross products, low halves are summed in prod and high halves in hi,
            // both doubled at the end with hi << 1 going to the carry; a low half below 2^32 plus
            // a 32×32 product stays below 2^64.
            long hi = prod >>> 32;
            prod = (prod & M32) + w6 * w5;
            hi += prod >>> 32;
            long col12 = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (col12 >>> 32);

            prod = w7 * w3;
            hi = prod >>> 32;
            prod = (prod & M32) + w6 * w4;
            hi += prod >>> 32;
            sum = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (sum >>> 32);
            long col11 = (sum & M32) + w5 * w5;
            carry += col11 >>> 32;

            prod = w7 * w2;
            hi = prod >>> 32;
            prod = (prod & M32) + w6 * w3;
            hi += prod >>> 32;
            prod = (prod & M32) + w5 * w4;
            hi += prod >>> 32;
            long col10 = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (col10 >>> 32);

            prod = w7 * w1;
            hi = prod >>> 32;
            prod = (prod & M32) + w6 * w2;
            hi += prod >>> 32;
            prod = (prod & M32) + w5 * w3;
            hi += prod >>> 32;
            sum = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (sum >>> 32);
            long col9 = (sum & M32) + w4 * w4;
            carry += col9 >>> 32;

            prod = w7 * w0;
            hi = prod >>> 32;
            prod = (prod & M32) + w6 * w1;
            hi += prod >>> 32;
            prod = (prod & M32) + w5 * w2;
            hi += prod >>> 32;
            prod = (prod & M32) + w4 * w3;
            hi += prod >>> 32;
            long col8 = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (col8 >>> 32);

            prod = w6 * w0;
            hi = prod >>> 32;
            prod = (prod & M32) + w5 * w1;
            hi += prod >>> 32;
            prod = (prod & M32) + w4 * w2;
            hi += prod >>> 32;
            sum = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (sum >>> 32);
            long col7 = (sum & M32) + w3 * w3;
            carry += col7 >>> 32;

            prod = w5 * w0;
            hi = prod >>> 32;
            prod = (prod & M32) + w4 * w1;
            hi += prod >>> 32;
            prod = (prod & M32) + w3 * w2;
            hi += prod >>> 32;
            long col6 = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (col6 >>> 32);

            prod = w4 * w0;
            hi = prod >>> 32;
            prod = (prod & M32) + w3 * w1;
            hi += prod >>> 32;
            sum = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (sum >>> 32);
            long col5 = (sum & M32) + w2 * w2;
            carry += col5 >>> 32;

            prod = w3 * w0;
            hi = prod >>> 32;
            prod = (prod & M32) + w2 * w1;
            hi += prod >>> 32;
            long col4 = ((prod & M32) << 1) + carry;
            carry = (hi << 1) + (col4 >>> 32);

            prod = w2 * w0;
            sum = ((prod & 0x7FFFFFFFL) << 1) + carry;
            carry = (prod >>> 31) + (sum >>> 32);
            long col3 = (sum & M32) + w1 * w1;
            carry += col3 >>> 32;

            prod = w1 * w0;
            long col2 = ((prod & 0x7FFFFFFFL) << 1) + carry;
            // The top column takes w0^2 plus the last carry; its high 32 bits become word 0.
            long col1 = w0 * w0 + ((prod >>> 31) + (col2 >>> 32));

            x0[0]  = (int) (col1 >>> 32);
            x0[1]  = (int) col1;
            x0[2]  = (int) col2;
            x0[3]  = (int) col3;
            x0[4]  = (int) col4;
            x0[5]  = (int) col5;
            x0[6]  = (int) col6;
            x0[7]  = (int) col7;
            x0[8]  = (int) col8;
            x0[9]  = (int) col9;
            x0[10] = (int) col10;
            x0[11] = (int) col11;
            x0[12] = (int) col12;
            x0[13] = (int) col13;
            x0[14] = (int) col14;
            x0[15] = (int) col15;
        
        }
        else bigInt.square(a, squareBuffer);
        
        reduce(squareBuffer, x);
    }
    
    
    
    /**
     * Single-base form of the two-base method below, using the sliding window.
     */
    public final  void modPow(int[] a, int[] y, int[] x)
    {
        modPow(a, y, null, null, null, null, x);
    }
    
    
    /**
     * Computes x = a^y·b^z with one shared chain of squarings; either base may be null, not both.
     * Without a power table the exponent is cut into odd windows of at most 5 bits and the base's
     * odd powers are tabled; with a table from getCombPrecomp or importPrecomp the exponent is
     * read as comb columns over a 256-bit span. Both exponents share the index i, starting from
     * the larger start.
     */
    public final  void modPow(int[] a, int[] y, int[][] gy, int[] b, int[] z, int[][] gz, int[] x) {
        
        /* without an own domain the computation is delegated to subField */
        if(domainMode == MONTGOMERY_DOMAIN) {
            // The bases are converted into subField's Montgomery form in scratchP and scratchQ;
            // exponents and tables pass through unchanged, and the result is converted back in
            // place.
            int[] aM = scratchP;
            int[] bM = scratchQ;
            
            if(a != null) { subField.toInternalDomain(a, aM); } else { aM = null; }
            if(b != null) { subField.toInternalDomain(b, bM); } else { bM = null; }
            
            subField.modPow(aM, y, gy, bM, z, gz, x);
            subField.fromInternalDomain(x, x);
            
            return;
        }
        
        /* exponent digits and power tables */
        if(a == null && b == null) { 
            throw new RuntimeException("a && y are null"); 
        }
            
        int i = 0;
        int i2 = 0;
        
        if(a != null && gy == null) {
            // Digits are stored at the bit where they end, so the loop starts at the top bit of y.
            montgomeryLadderBits(y, windowBuffer);
            i = BigInt.bitLength(y)-1;
            
            /* refill windowTable only if its base differs from a */
            if(!BigInt.equals(a, windowTable[0])) { fillPowerTable(a, windowTable); }
        }
        if(b != null && gz == null) {
            montgomeryLadderBits(z, windowBuffer2);
            i2 = BigInt.bitLength(z)-1;
            fillPowerTable(b, windowTable2);
        }

        /* calculate i */
        int w = 0;
        int w2 = 0;
        int q = 0;
        int q2 = 0;
        
        if(a != null && gy != null) {            
            // gy.length is 2^q, so q is the comb width and w = ceil(256/q); a 16-entry table gives
            // q = 4, w = 64 and loop steps 63 down to 0.
            q = BigInt.bitLength(gy.length)-1;
            w = (256+q-1)/q;
            i = w-1;
        }
        if(b != null && gz != null) {
            q2 = BigInt.bitLength(gz.length)-1;
            w2 = (256+q2-1)/q2;
            i2 = w2-1;
        }
        
        /* max(i,i2) */
        if(i2 > i) { i = i2; }

        // Starting from the internal one keeps the result in the active form.
        Utils.copy(one, powResult);
        
        while(i >= 0) {
            
            // Squaring before applying digits means a digit applied at step i receives exactly i
            // further squarings.
            square(powResult, powResult);
            
            if(a != null) { applyWindowDigit(powResult, y, gy, w, q, windowBuffer, windowTable, i); }
            if(b != null) { applyWindowDigit(powResult, z, gz, w2, q2, windowBuffer2, windowTable2, i); }
            
            i--;
        }
                
        Utils.copy(powResult, x);
        Utils.clean(windowBuffer);
    }
    
    /**
     * Multiplies acc by the table entry for step i of one exponent. With a comb table it gathers
     * bits i, i+len, ..., i+(size−1)·len of exp, highest first, into an index; without one it
     * reads the stored odd digit.
     */
    private void applyWindowDigit(int[] acc, int[] exp, int[][] powers, int len, int size, int[] buffer, int[][] table, int i) {
        
        if(powers != null) {
            
            // When the other exponent's comb is longer, steps at or beyond this one's len do
            // nothing.
            if(i >= len) return;
            int b = 0;
            int eN = exp.length-1;
            i = i + (size-1)*len;
            // Positions above the exponent's words are skipped, which yields the same index as
            // reading them as zero bits.
            while(i >>> 5 > eN) { i -= len; }            
            while(i >= 0) {
                
                // Word eN is least significant, and Java shifts an int by i mod 32, so this
                // extracts bit i of exp.
                b = (b << 1) | ((exp[eN - (i >>> 5)] >>> i) & 0x00000001);
                i -= len;
            }
            
            // Index 0 would multiply by one, so it is skipped.
            if(b != 0) { multiply(acc, powers[b], acc); }
        }
        else {
            int b;
            // i may come from the other exponent's longer range, hence the bound check on the
            // digit buffer.
            if(i < buffer.length && ((b = buffer[i]) != 0)) {
            
                // Digits are odd and at most 31, so b >>> 1 indexes the odd powers; digit 13 uses
                // table[6] = a^13.
                multiply(acc, table[b>>> 1], acc);
            }
        }        
        
    }

    
    /**
     * for one variable
     */
    public final int[][] getCombPrecomp(int[] a, int q) {
        
        // Entry b is a raised to the sum, over the set bits k of b, of 2^(k·w); for q = 4, w = 64
        // and powers[5] = a^(1 + 2^128).
        final int w = (256+q-1)/q;
        int[][] powers = new int[1<<q][this.wordCount];
        
        
        Utils.copy(a, combBase);
                
        Utils.copy(this.one, powers[0]);
        Utils.copy(a, powers[1]);
        
        for(int i = 1; i < q; i++) {
            
            int k = 1 << i;
            // After round i, combBase is a^(2^(i·w)), and each entry with top bit i is the
            // matching lower entry times it.
            for(int t = 0; t < w; t++) { square(combBase, combBase); }
            for(int j = 0; j < k; j++) { multiply(powers[j], combBase, powers[k | j]); }
        }
        
        return powers;
    }

    /**
     * Writes entries 1 to powers.length − 1 back to back, each as len bytes from
     * Utils.toByteArray, len being the modulus byte length; entry 0 is left out because
     * importPrecomp rebuilds it. A 256-bit modulus with 16 entries gives 15·32 = 480 bytes.
     */
    public static byte[] exportPrecomp(int[] modulus, int[][] powers) {
        
        final int len = ((BigInt.bitLength(modulus)+7)>>>3);
        
        int pos = 0;
        int i = 1;
        final int max = powers.length;
        byte[] ret = new byte[len*(max-1)];
        for(; i < max; i++) {
            
            System.arraycopy(Utils.toByteArray(powers[i], len), 0, ret, pos, len);
            pos += len;
        }
        
        return ret;
    }
    /**
     * Reads exportPrecomp's layout; size = floor(log2(entry count + 1)), so 480 bytes over a
     * 32-byte modulus give 15 entries and size = bitLength(16) − 1 = 4, and 2^size − 1 entries are
     * read.
     */
    public final int[][] importPrecomp(byte[] b) {
        
        final int len = ((BigInt.bitLength(this.modulus)+7)>>>3);
        
        final int size = BigInt.bitLength((b.length/len)+1)-1;
        
        // Rejects byte lengths not divisible by the modulus word count and sizes outside 2 to 21,
        // that is, fewer than 4 or more than 2^21 table entries.
        if((b.length % this.modulus.length != 0) || (size < 2) || (size > 21)) {            
            throw new IllegalArgumentException("illegal size of precomputations");
        }
        
        int pos = 0;
        int[][] ret = new int[(1<<size)][];
        byte[] c = new byte[len];
            
        ret[0] = new int[this.wordCount];
        // Entry 0 is the internal one, as getCombPrecomp builds it.
        System.arraycopy(one, 0, ret[0], 0, this.wordCount);
        final int max = ret.length;
        for(int i = 1; i < max; i++) {
            
            System.arraycopy(b, pos, c, 0, len);
            pos += len;
            ret[i] = Utils.fromByteArray(c, this.wordCount);
        }
        
        return ret;
    }

    /*
     * Splits the exponent y into odd digits of at most 5 bits (sliding window);
     * b[i] holds the digit ending at bit i or 0.
     */
    private static void montgomeryLadderBits(final int[] y, int[] b) {
                
        // Expects y to have at most wordCount words, since b has 32 slots per word.
        int mask = 0;
        final int yN = y.length-1;
        int bitLimit = (y.length<<5)-1;
        // Bits are read from the top; mask collects bits from the first 1 onward, so bit 4 of mask
        // is set after exactly five bits.
        for(int i = bitLimit; i >= 0; i--) {

            // Clearing b[i] first never erases a stored digit, since digits land at i+t with t ≥
            // 0, in slots already cleared in this or an earlier pass.
            b[i]  = 0;
            mask = (mask << 1) | ((y[yN - (i >>> 5)] >>> i) & 0x00000001);
            
            if((mask & 16) != 0) {
                
                // Trailing zeros are dropped so the digit is odd and stored where it ends; bits
                // 10110 read down to bit i give digit 1011 = 11 at b[i+1].
                int t = 0;
                while(((mask & 1) == 0)) {
                    mask >>= 1;
                    t++;
                }
                b[i+t] = mask;
                mask = 0;
            }
        }
        
        // A partial window left at the bottom is stored the same way, counted from bit 0.
        if(mask != 0) {
            int t = 0;
            while(((mask & 1) == 0)) {
                mask >>= 1;
                t++;
            }
            b[t] = mask;
        }
    }
    
    /**
     * win[i] = a^(2i+1): each entry is the previous one times a^2, giving a, a^3, ..., a^31 for 16
     * entries.
     */
    private void fillPowerTable(final int[] a, int[][] win) {
        
        square(a, powerTemp);
        Utils.copy(a, win[0]);
        for(int i = 1, max = win.length; i < max; i++) {
            
            multiply(win[i-1], powerTemp, win[i]);
        }
    }


    /**
     * Reduces a double-length x3 into x1: Montgomery reduction (x3·R^-1) in mode 2, special-form
     * reduction in modes 3 and 4, and plain division in modes 0 and 1.
     */
    public final void reduce(int[] x3, int[] x1) {
    
        switch(domainMode) {
            
            case AUTO_DOMAIN:
                
                // Word-wise Montgomery for 32-word moduli whose top word is nonzero; all other
                // sizes go through reduceSpecial.
                if(wordCount == 32 && modulus[0] != 0) {        
                    
                    final long IMASK = 0x00000000FFFFFFFFL;
                    long carry = 0;
                
                    System.arraycopy(x3, 0, reduceBuffer, 0, wordCount << 1);                
                
                    // Each pass clears the lowest remaining word: t makes that word plus
                    // modulus_low·t ≡ 0 mod 2^32, t·modulus is added, and the zero word is
                    // dropped. After wordCount passes, x3/R sits in words 0 to wordCount − 1, plus
                    // carry.
                    for(int i = wordCount; i > 0; i--) {
                    
                        // t = low word * montInverse mod 2^32
                        long t = ((reduceBuffer[i + wordCount - 1] & IMASK)*montInverse) & IMASK;
                    
                        // The low word of pr is zero by the choice of t, so only its carry is
                        // used.
                        long pr = (reduceBuffer[i + wordCount - 1] & IMASK) + (modulus[wordCount - 1]&IMASK)*t;
                        for(int j = wordCount - 2; j >= 0; j--) {
                        
                            pr = (reduceBuffer[i + j] & IMASK) + (modulus[j]&IMASK)*t + (pr >>> 32);
                            reduceBuffer[i + j] = (int)pr;
                        }
                    
                        // Word i−1 also takes the carry left over from the previous pass.
                        pr = (reduceBuffer[i - 1] & IMASK) + ((pr >>> 32) & IMASK) + carry;
                        reduceBuffer[i - 1] = (int)pr;
                        carry = (int)(pr >>> 32);
                    }
                
                    // subtract modulus if the carry is set or the result is not below modulus
                    long prev = carry;
                    // Scans from the most significant word until two words differ; a set carry
                    // skips the scan, and equal values leave prev = 0, which still subtracts and
                    // yields zero.
                    for(int i1 = 0; prev == 0L && i1 < wordCount; i1++) {
                    
                        prev = (reduceBuffer[i1] & IMASK) - (modulus[i1] & IMASK);
                    }
                
                    if(prev >= 0) {
                    
                        prev = 0;
                        for(int i2 = wordCount-1; i2 >= 0; i2--) {
                        
                            prev = (reduceBuffer[i2] & IMASK) - (modulus[i2] & IMASK) - ((prev < 0) ? 1 : 0);
                            x1[i2] = (int)prev;
                        }
                    }
                    else System.arraycopy(reduceBuffer, 0, x1, 0, wordCount);
                }
                else reduceSpecial(x3, x1);
                
                break;
                
            case 3: // FMR(p) domain
                {
                    long c = 0;
                    // With modulus = 2^256 − c, x3 = H·2^256 + L ≡ H·c + L; this loop forms H·c +
                    // L in x1, and the word above it ends up in top.
                    for(int i = lastIndex; i >= 0; i--) {
                    
                        c = (c >>> 32) + (x3[i] & 0x00000000FFFFFFFFL)*(reductionConstant & 0x00000000FFFFFFFFL) + (x3[i + wordCount] & 0x00000000FFFFFFFFL);
                        x1[i] = (int)c;
                    }
                    
                    long top = c >>> 32;
                    // Quotient estimate from the top two words over the modulus top word
                    // 0xFFFFFFFF, using top·2^32 + x1[0] = top·0xFFFFFFFF + (top + x1[0]); top = 2
                    // and x1[0] = 0xFFFFFFFF give l_ = 0x100000001, z = 2 + 1 = 3 and remainder 2.
                    long l_ = top + (x1[0] & 0x00000000FFFFFFFFL);

                    // estimated quotient
                    long z = top + (l_ / 0x00000000FFFFFFFFL);
                    l_ %= 0x00000000FFFFFFFFL;
                    
                    if(z != 0) {                    
                    
                        // The estimate drops by one if it exceeds a word, or if z·0xFFFFFFFF
                        // exceeds remainder·2^32 + x1[1], the next modulus word also being
                        // 0xFFFFFFFF; XOR with the sign bit makes the signed comparison unsigned.
                        if(z >= 0x0000000100000000L || (z*0x00000000FFFFFFFFL ^ 0x8000000000000000L) > (((l_ << 32) + (x1[1] & 0x00000000FFFFFFFFL)) ^ 0x8000000000000000L)) {
                        
                            z--;
                        }
                    
                        // Subtracts z·modulus, whose low word is modulus[7] and whose other words
                        // are 0xFFFFFFFF; diff >>> 63 is the borrow and prod >>> 32 the product
                        // carry.
                        long prod = z * (modulus[lastIndex] & 0x00000000FFFFFFFFL);
                        long diff = (x1[lastIndex]&0x00000000FFFFFFFFL) - (prod&0x00000000FFFFFFFFL);
                        x1[lastIndex] = (int)diff;
                    
                        long zMul = z * 0x00000000FFFFFFFFL;
            
                        for(int i = (wordCount-2); i >= 0; i--) {
                        
                            prod = zMul + (prod >>> 32) + (diff >>> 63);
                            diff = (x1[i]&0x00000000FFFFFFFFL) - (prod&0x00000000FFFFFFFFL);
                            x1[i] = (int)diff;
                        }
                    
                        // result became negative: add modulus back
                        if((top - (prod >>> 32) - (diff >>> 63)) < 0) {
                            
                            // Adds the modulus back: the low word from modulus[7], every other
                            // word 0xFFFFFFFF.
                            long sum = (x1[lastIndex]&0x00000000FFFFFFFFL) + (modulus[lastIndex]&0x00000000FFFFFFFFL);
                            x1[lastIndex] = (int)sum;
                            
                            for(int i = (wordCount-2); i >= 0; i--) {
                            
                                sum = (x1[i]&0x00000000FFFFFFFFL) + (0x00000000FFFFFFFFL) + (sum >>> 32);
                                x1[i] = (int)sum;
                            }
                        }
                    }
                }
                break;
                
            case 4: // Special FMR(p) domain
                {
                    long c = 0;
                    long l_ = 0;
                    // With modulus = 2^255 + m and 2^256 ≡ −2m, x3 = H·2^256 + L ≡ −(H·2m − L);
                    // the loop forms D = H·2m − L in x1, with its high part and sign ending in z,
                    // and the result is −D mod modulus.
                    for(int i = lastIndex; i >= 0; i--) {
                    
                        c = (c >>> 32) + (x3[i] & 0x00000000FFFFFFFFL)*(reductionConstant & 0x00000000FFFFFFFFL);
                        l_ = (c & 0x00000000FFFFFFFFL) - (x3[i + wordCount] & 0x00000000FFFFFFFFL) - (l_ >>> 63);
                        x1[i] = (int)l_;
                    }
                                    
                    long z = (c >>> 32) - (l_ >>> 63);

                    // z < 0 means D is negative, so −D comes from negating x1 word by word.
                    if(z < 0) {
                    
                        l_ = 0;
                        for(int i = lastIndex; i >= 0; i--) { l_ = -(x1[i]&0x00000000FFFFFFFFL) - (l_ >>> 63); x1[i] = (int)l_; }

                        int compare = 0;
                        for(int i = 0; i < wordCount; i++) {
                        
                            if(x1[i] != modulus[i]) {
                            
                                compare = (x1[i]^0x80000000) > (modulus[i]^0x80000000) ? 1 : -1;
                                break;
                            }
                        }
                        
                        // If the negated value still reaches the modulus, one modulus is
                        // subtracted: m from the low word and 2^31 from the top word, with borrows
                        // passing through the zero middle words.
                        if(compare >= 0) {
                                            
                            l_ = (x1[lastIndex]&0x00000000FFFFFFFFL) - (reductionConstant>>>1); x1[lastIndex] = (int)l_;
                            for(int i = wordCount-2; i > 0; i--) { l_ = (x1[i]&0x00000000FFFFFFFFL) - (l_ >>> 63); x1[i] = (int)l_; }
                            x1[0] = (int)(((x1[0]&0x00000000FFFFFFFFL) -  0x0000000080000000L - (l_ >>> 63)));
                        }
                    }
                    else {
                    
                        // Estimates D divided by 2^255 from z and the top bit of x1[0]; z = 3 with
                        // that bit set gives q = 7, and q is kept below 2^32.
                        long q = (z<<1) + (x1[0] >>> 31);
                        if(q >= 0x0000000100000000L) { q-=1; }
                        
                        // Subtracts q·modulus: q·m at the low end and q·2^31 at the top word.
                        long prod = q * (reductionConstant>>>1);
                        long diff = (x1[lastIndex]&0x00000000FFFFFFFFL) - (prod & 0x00000000FFFFFFFFL); x1[lastIndex] = (int)diff;
                        for(int i = wordCount-2; i > 0; i--) { prod = (prod >>> 32) + (diff >>> 63); diff = (x1[i]&0x00000000FFFFFFFFL) - (prod & 0x00000000FFFFFFFFL); x1[i] = (int)diff; }
                        prod = 0x0000000080000000L*q + (prod >>> 32) + (diff >>> 63);
                        diff = (x1[0]&0x00000000FFFFFFFFL) - (prod & 0x00000000FFFFFFFFL); x1[0] = (int)diff;
                    
                        if((z - (prod >>> 32) - (diff >>> 63)) < 0) {
                            
                            // D − q·modulus went negative, so negating it gives q·modulus − D ≡
                            // −D.
                            l_ = 0;
                            for(int i = lastIndex; i >= 0; i--) { l_ = -(x1[i]&0x00000000FFFFFFFFL) - (l_ >>> 63); x1[i] = (int)l_; }
                        }
                        else {
                            
                            // Otherwise the result is modulus − (D − q·modulus); nonZero records
                            // whether that difference was zero, because then modulus − 0 would
                            // leave the modulus instead of zero.
                            int nonZero = x1[lastIndex];
                            l_ = (reductionConstant>>>1) - (x1[lastIndex] & 0x00000000FFFFFFFFL); x1[lastIndex] = (int)l_;
                            for(int i = lastIndex - 1; i > 0; i--) { nonZero |= x1[i]; l_ = -(x1[i]&0x00000000FFFFFFFFL) - (l_ >>> 63); x1[i] = (int)l_; }
                            nonZero |= x1[0];
                            x1[0] = (int)(0x0000000080000000L - (x1[0]&0x00000000FFFFFFFFL) - (l_ >>> 63));
                        
                            if(nonZero == 0) { System.arraycopy(zero, 0, x1, 0, x1.length); }
                        }
                    }
                }                
                break;
            
            case WITHOUT_DOMAIN:
            default:
                // Modes 0 and 1 hold plain values, so the remainder of a full division is the
                // result.
                this.bigInt.divide(x3, modulus, null, x1);
        }
    }


    /**
     * Returns the negated inverse of the lowest word of x modulo 2^32 (Newton iteration).
     */
    private static int montgomeryWordInverse(int[] x) {

        // Needs an odd lowest word. Each step a·(2 − v0·a) doubles the number of correct low bits;
        // v0 is its own inverse modulo 8, so four steps pass 32 bits. The result is negated: v0 =
        // 3 gives 0x55555555, as 3·0x55555555 = 0xFFFFFFFF ≡ −1.
        final int v0 = x[x.length - 1];

        int a = v0*(2-v0*v0);
        a = a*(2-v0*a);
        a = a*(2-v0*a);
        
        return -(a*(2-v0*a));
    }
    
    
    /**
     * Negating again gives the inverse mod 2^32; keeping bitLimit low bits gives the inverse mod
     * 2^bitLimit for bitLimit below 32.
     */
    private static int negInverseMasked(int[] x, int bitLimit) {
        
        int ret = -montgomeryWordInverse(x);
        return (bitLimit == 32) ? ret : (ret & ((1<<bitLimit)-1));
    }
    

    /**
     * Scans up from the least significant word; the result is 32 per skipped zero word plus the
     * trailing zeros of the first nonzero one, so {1, 0} gives 32. Empty or all-zero arrays give
     * −1.
     */
    public static int getLowestSetBit(int[] x) {
        
        if(x.length == 0) return -1;
        
        int l = x.length - 1;
        while(l > 0 && x[l] == 0) { l--; }
        
        if(x[l] == 0) { return -1; }
        else return (((x.length-1 - l)<<5) +Integer.numberOfTrailingZeros(x[l]));        
    }


    /**
     * calculates x1 = x3^-1 mod modulus. Used if modulus is odd.
     */
    private void binaryInverse(int[] x3, int[] x1) {

        // One is its own inverse and is returned at once.
        if(BigInt.equals(x3, this.bigInt.getOne())) {
            Utils.copy(x3, x1);
            return;
        }

        Utils.copy(x3, invWork1);
        Utils.copy(modulus, invWork2);

        Utils.copy(this.bigInt.getOne(), invCoef1);
        Utils.copy(this.bigInt.getZero(), invCoef2);

        // Ends when either work value reaches 1, and the matching coefficient is then x3^-1; this
        // needs an odd modulus and x3 coprime to it.
        while(!BigInt.equals(invWork1, this.bigInt.getOne()) && !BigInt.equals(invWork2, this.bigInt.getOne())) {

            // halve invWork1 while even, halving its coefficient modulo modulus
            while((invWork1[lastIndex] & 0x01) == 0) {
                BigInt.shiftRight(invWork1, 0, 1, invWork1);
                
                int carry = 0;
                if((invCoef1[lastIndex] & 0x01) != 0) {
                    // odd coefficient: add modulus before halving
                    carry = this.bigInt.add(invCoef1, modulus, invCoef1);
                }
                
                // The carry from adding the modulus becomes the new top bit, so halving the
                // one-word-wider sum is exact.
                BigInt.shiftRight(invCoef1, carry, 1, invCoef1);
            }
            
            // halve invWork2 while even, halving its coefficient modulo modulus
            while((invWork2[lastIndex] & 0x01) == 0) {
                BigInt.shiftRight(invWork2, 0, 1, invWork2);

                int carry = 0;
                if((invCoef2[lastIndex] & 0x01) != 0) {
                    // odd coefficient: add modulus before halving
                    carry = this.bigInt.add(invCoef2, modulus, invCoef2);
                }
                
                BigInt.shiftRight(invCoef2, carry, 1, invCoef2);
            }

            // Subtracting the smaller odd value from the larger keeps both positive and makes the
            // difference even for the next halving; the coefficients use the modular subtract,
            // which keeps them below the modulus.
            if(BigInt.compare(invWork1, invWork2) >= 0) {

                // invWork1 = invWork1 - invWork2
                this.bigInt.subtract(invWork1, invWork2, invWork1);
                // invCoef1 = invCoef1 - invCoef2
                this.subtract(invCoef1, invCoef2, invCoef1);
            }
            else {
                
                this.bigInt.subtract(invWork2, invWork1, invWork2);
                this.subtract(invCoef2, invCoef1, invCoef2);
            }
        }

        if(BigInt.equals(invWork1, this.bigInt.getOne())) {
            Utils.copy(invCoef1, x1);
        }
        else {
            Utils.copy(invCoef2, x1);
        }
    }


    /**
     * calculates x = y^-1 mod modulus.
     */
    public final void invert(final int[] y, int[] x) {
    
        // Even modulus: it is split as 2^oddDiv times an odd part, y is inverted modulo the odd
        // part by binaryInverse, its inverse modulo 2^oddDiv comes from its low word, and the two
        // are combined below.
        if((modulus[lastIndex] & 0x01) == 0) {
            
            // oddDiv counts the trailing zero bits; invB then becomes the odd part.
            int oddDiv = getLowestSetBit(modulus);
            
            Utils.copy(modulus, invB);
            BigInt.shiftRight(invB, 0, oddDiv, invB);
            // Each call builds a new instance for the odd part, with its own buffers and subField.
            GFp f = new GFp(invB);            
            f.binaryInverse(y, invA);
            
            int bInv = negInverseMasked(y, oddDiv); // y^(-1) mod 2^oddDiv
            
            int[] modOdd =     invB;
            int[] yodd = one;
            
            // iterated Montgomery reduction
            Utils.copy(modOdd, montC);
            int montInv = montgomeryWordInverse(invB);
            
            System.arraycopy(yodd, 0, montA, wordCount, wordCount);
            
            BigInt iBigInt = new BigInt(2*wordCount);
            
            // Whole words of 2^oddDiv are handled one word per pass, and rb covers the remaining
            // bits.
            int ws = (oddDiv >> 5);
            for(int i = 0; i < ws; i++) {
            
                montB[lastIndex] = montInv*montA[(wordCount<<1) - 1];
                bigInt.multiply(montC, montB, montD);
                iBigInt.add(montA, montD, montA);
                System.arraycopy(montA, 0, montA, wordCount, wordCount);
            
                System.arraycopy(zero, 0, montA, 0, wordCount);
            }
            
            int rb = oddDiv & 0x0000001F;
            if(rb != 0) {
            
                montB[lastIndex] = montInv*montA[(wordCount<<1) - 1];
                montB[lastIndex] &= ((1<<rb)-1);
                bigInt.multiply(montC, montB, montD);
                iBigInt.add(montA, montD, montA);
                BigInt.shiftRight(montA, 0, rb, montA);
            }
            
            // The upper half of montA is taken and brought below the odd part by repeated
            // subtraction.
            System.arraycopy(montA, wordCount, montC, 0, wordCount);
            
            while(BigInt.compare(montC, modOdd) >= 0) {
                bigInt.subtract(montC, modOdd, montC);
            }
            
            Utils.copy(montC, invX);
            
            int xInv = negInverseMasked(invB, oddDiv); // invB^(-1) mod 2^oddDiv
            
            // invA is shifted up by oddDiv bits before it is multiplied by invX.
            BigInt.shiftLeft(invA, oddDiv, invA);
            multiply(invA, invX, invA);
            
            // mulTemp = bInv*modOdd
            mulTemp[lastIndex] = bInv;
            multiply(mulTemp, invB, mulTemp);
            
            // invY = mulTemp*xInv
            invY[lastIndex] = xInv;
            multiply(mulTemp, invY, invY);
            
            // invA += invY
            add(invA, invY, invA);
            
            reduce(invA, x);
            
            return;
        }
        
        // Odd modulus: zero has no inverse, and one is its own.
        if(BigInt.equals(y, this.bigInt.getZero())) {
            throw new RuntimeException("inverting ZERO.");
        }
        if(BigInt.equals(y, one)) {
            Utils.copy(y, x);
            return;
        }

        // Binary inversion with invB starting at the modulus and invA at y; each pass halves one
        // of them and doubles or adds the coefficients invX and invY, and shCounter counts passes.
        // The scaling below treats the final invX as y^-1·2^shCounter mod p.
        Utils.copy(y, invA);
        Utils.copy(modulus, invB);
        Utils.copy(this.bigInt.getOne(), invX);
        Utils.copy(this.bigInt.getZero(), invY);
        int shCounter = 0;
        int lastShift = 0;
        while(!BigInt.equals(invB, this.bigInt.getZero())) {

            if((invB[lastIndex] & 0x01) == 0) {
                BigInt.shiftRight(invB, 0, 1, invB);
                // lastShift keeps the bit pushed out of invX; if it is set at the end, invX
                // overflowed its words and one modulus is subtracted.
                lastShift = BigInt.shiftLeft(invX, 1, invX);
            }
            else if((invA[lastIndex] & 0x01) == 0) {
                BigInt.shiftRight(invA, 0, 1, invA);
                BigInt.shiftLeft(invY, 1, invY);
            }
            else {
                if(BigInt.compare(invB, invA) >= 0) {
                    this.bigInt.subtract(invB, invA, invB);
                    BigInt.shiftRight(invB, 0, 1, invB);
                    this.bigInt.add(invY, invX, invY);
                    lastShift = BigInt.shiftLeft(invX, 1, invX);
                }
                else {
                    this.bigInt.subtract(invA, invB, invA);
                    BigInt.shiftRight(invA, 0, 1, invA);
                    this.bigInt.add(invY, invX, invX);
                    BigInt.shiftLeft(invY, 1, invY);
                }
            }
            shCounter++;
        }

        if(lastShift > 0 || BigInt.compare(invX, this.modulus) >= 0) {
            this.bigInt.subtract(invX, this.modulus, invX);
        }

        // bitLen is 32 times the significant words, so 2^bitLen equals this instance's R.
        int bitLen = Utils.wordLength(modulus)<<5;
        
        if(domainMode == AUTO_DOMAIN) {
            
            // Montgomery mode holds y as yR, and the inverse in that form is y^-1·R = (yR)^-1·R^2;
            // multiplying by domainFactor (R^2) turns (yR)^-1·2^shCounter into
            // (yR)^-1·2^shCounter·R.
            multiply(invX, domainFactor, invX);            
            
            if(shCounter > bitLen) {
                
                // A Montgomery multiply by 2^k with k = 2·bitLen − shCounter gives
                // (yR)^-1·2^(2·bitLen) = y^-1·R; the shift uses k mod 32, so k = 40 sets bit 8 of
                // the second-lowest word.
                int k = (bitLen<<1)-shCounter;
                Utils.copy(this.bigInt.getZero(), x);
                x[lastIndex - (k>>>5)] = 1 << k;
                multiply(invX, x, x);
            }
            else Utils.copy(invX, x);            
        }
        else {
            
            // Plain modes: halving shCounter − bitLen times (adding the odd modulus first when
            // odd, with its carry shifted in) leaves y^-1·2^bitLen, and domainFactor = 2^-bitLen
            // removes the rest.
            for(; shCounter > bitLen; shCounter--) {
                
                int carry = 0;
                if((invX[lastIndex] & 0x01) != 0) { // x is odd?
                    carry = this.bigInt.add(invX, modulus, invX);
                }
                
                BigInt.shiftRight(invX, carry, 1, invX);
            }
            
            multiply(invX, domainFactor, x); 
        }
    }
    
    
    /**
     * Finds x with x^2 = y for the non-Montgomery modes, choosing the method by the modulus modulo
     * 8; a candidate that fails the squaring check gives false, and the 1 mod 8 case tries random
     * Lucas parameters.
     */
    public final boolean squareRoot(int[] y, int[] x) {
        
        if(domainMode == AUTO_DOMAIN) { throw new RuntimeException("unsupported operation"); }
        
        // 0 and 1 are their own roots.
        if(BigInt.equals(y, zero) || BigInt.equals(y, one)) {
            Utils.copy(y, x);
            return true;
        }

        if((modulus[lastIndex] & 0x00000003) == 0x00000003) {
            
            // modulus = 3 (mod 4)
            int[] a1 = sqrtTemp1;
            
            // (P-3)/4 + 1
            BigInt.shiftRight(modulus, 0, 2, a1);
            // (p >> 2) + 1 = (p + 1)/4 for p ≡ 3 mod 4; p = 23 gives 5 + 1 = 6.
            this.bigInt.add(a1, one, a1);
            
            modPow(y, a1, sqrtTemp2);

            square(sqrtTemp2, sqrtTemp3);
            
            // The square equals y only when y is a quadratic residue, so this check also reports
            // non-residues.
            if(BigInt.equals(sqrtTemp3, y)) {

                Utils.copy(sqrtTemp2, x);
                return true;
            }
            
            return false;
        }
        else if((modulus[lastIndex] & 0x00000007) == 0x00000005) {
            
            // modulus = 5 (mod 8)
            int[] a1 = sqrtTemp1;
            int[] a = sqrtTemp2;
            int[] u = sqrtTemp3;
            int[] y1 = sqrtTemp4;
        
            // (y+y)
            add(y, y, a1);

            // (P-5)/8
            BigInt.shiftRight(modulus, 0, 3, u);
            
            // With a = (2y)^((p−5)/8) and i = 2y·a^2, the candidate is y·a·(i − 1); p = 13 gives
            // the exponent 13 >> 3 = 1.
            modPow(a1, u, a);

            square(a, y1);
            multiply(y1, a1, y1);
            subtract(y1, one, y1);
            multiply(y1, a, y1);
            multiply(y, y1, sqrtTemp1);            
            square(sqrtTemp1, sqrtTemp3);
            
            if(BigInt.equals(sqrtTemp3, y)) {
                Utils.copy(sqrtTemp1, x);
                return true;
            }
            
            return false;
        }
        else {
            
            // modulus = 1 (mod 8)
            int[] d = sqrtTemp1;
            int[] a = sqrtTemp2;
            int[] u = sqrtTemp3;
            int[] b2 = sqrtTemp4;
            int[] b2Sqr = sqrtTemp5;
            
            // u = (P+1)/2
            BigInt.shiftRight(u, this.bigInt.add(modulus, one, u), 1, u);
            
            Utils.copy(y, a);
            
            Random r = new Random();
            // Rounds repeat while the ladder's power of y is 0, 1 or p − 1, with b2 reused to hold
            // p − 1 for that test; any other value stops the search and the method returns false.
            do {                
                this.bigInt.getRandomNumber(r, modulus, d);
                
                // b2 becomes V_u of the Lucas sequence with P = d and Q = y, where u = (p + 1)/2,
                // and b2Sqr becomes y^⌊u/2⌋.
                montgomeryLadder(d, a, u, b2, b2Sqr);
                
                // b = b2*2^(-1) mod modulus
                int m = 0;
                // Halving mod p: an odd b2 gets the modulus added first, and the carry is shifted
                // back in as the top bit.
                if(BigInt.getBit(b2, 0) == 1) { m = this.bigInt.add(b2, modulus, b2); }
                BigInt.shiftRight(b2, m, 1, b2);
                
                // check b^2 == y
                square(b2, d);

                if(BigInt.equals(d, y)) {                  
                    Utils.copy(b2, x);
                    return true;
                }
                
                // b2 = P-1
                this.bigInt.subtract(modulus, one, b2);
            }
            while(BigInt.compare(b2Sqr, one) <= 0 || BigInt.compare(b2Sqr, b2) >= 0);
            
            return false;
        }
    }



    /**
     * Lucas sequence ladder over the bits of z with parameters a and y;
     * x1 receives the sequence value, x2 the accompanying power of y.
     */
    private void montgomeryLadder(int[] a, final int[] y, int[] z, int[] x1, int[] x2) {

        // Starts from V_0 = 2 and V_1 = a; ladderQ and ladderR then hold V_k and V_{k+1} for the
        // prefix k of z read so far.
        Utils.copy(this.one, ladderO);
        Utils.copy(ladderO, ladderP);
        Utils.copy(two, ladderQ);
        Utils.copy(a, ladderR);

        int bl = BigInt.bitLength(z) - 1;
        for(int i = bl; i >= 0; i--) {

            // ladderO·ladderP equals y^k at the top of each pass, so ladderO becomes y^k for the
            // prefix k before this bit.
            multiply(ladderO, ladderP, ladderO);
            
            if(BigInt.getBit(z, i) == 1) {
                
                // Bit 1: (V_k, V_{k+1}) becomes (V_{2k+1}, V_{2k+2}), using V_{2k+1} = V_k·V_{k+1}
                // − a·y^k and V_{2k+2} = V_{k+1}^2 − 2·y^{k+1}, with ladderP = y^{k+1}.
                multiply(ladderO, y, ladderP);
                
                multiply(ladderQ, ladderR, ladderQ);
                multiply(ladderO, a, ladderS);
                subtract(ladderQ, ladderS, ladderQ);
                
                square(ladderR, ladderR);
                add(ladderP, ladderP, ladderS);
                subtract(ladderR, ladderS, ladderR);
            }
            else {

                // Bit 0: (V_k, V_{k+1}) becomes (V_{2k}, V_{2k+1}), using V_{2k} = V_k^2 − 2·y^k;
                // ladderP = ladderO makes their product y^{2k}.
                Utils.copy(ladderO, ladderP);
                
                multiply(ladderQ, ladderR, ladderR);
                multiply(ladderO, a, ladderS);
                subtract(ladderR, ladderS, ladderR);

                square(ladderQ, ladderQ);
                add(ladderO, ladderO, ladderS);
                subtract(ladderQ, ladderS, ladderQ);
            }
        }
        
        // x2 gets y^⌊z/2⌋, the power for the prefix before the last bit.
        Utils.copy(ladderQ, x1);
        Utils.copy(ladderO, x2);
    }
    
        
    /**
     * Returns 2^(k*ceil(bitLength(p)/k)) mod p.
     */     
    static int[] twoPowerModulo(int[] p, int k) {

        // WITHOUT_DOMAIN makes reduce a plain division, so ret is the ordinary residue.
        GFp f = new GFp(p, WITHOUT_DOMAIN); 

        final int _N = p.length;
        int[] x = new int[_N<<1];
        
        int[] t = new int[_N<<1];
        // t is 1 in the lowest word of a double-length array; shifting it by b keeps all bits only
        // for b below 64·p.length.
        t[(_N<<1)-1] = 1;
        
        int i = BigInt.bitLength(p);
        // Rounds the bit length up to a multiple of k; 255 bits with k = 32 give b = 256.
        int b = k * ((i % k == 0) ? (i/k) : (i/k+1));
        
        BigInt.shiftLeft(t, b, x);
        
        int[] ret = new int[_N];
        f.reduce(x, ret);
        
        return ret;
    }
    
    
    /**
     * Montgomery reduction for any word count that works only over the modulus's significant
     * words: each of actualLength passes clears the lowest remaining word by adding t·modulus,
     * then repeated subtraction brings the value below the modulus, and wordCount words from index
     * 1 + leadingZeroWords form the result.
     */
    private void reduceSpecial(int[] x3, int[] x1) {
        
        final long IMASK = 0x00000000FFFFFFFFL;
        
        final int xIndex = (wordCount + wordCount) + 1;
        int[] x = reduceBuffer;
        
        Utils.copy(x3, x);
        
        // number of significant words in modulus                
        final int actualLength = wordCount - leadingZeroWords;
        
        for(int i = 0; i < actualLength; i++) {
            
            int xi = xIndex - 1 - i;

            // t = x[xi] * montInverse mod 2^32
            long t = (x[xi]*montInverse) & IMASK;
            long pr = 0;
            
            // Adds t·modulus, one significant modulus word per step, moving xi one word up each
            // time.
            for(int j = lastIndex; j >= leadingZeroWords; j--) {
                
                pr = (x[xi] & IMASK) + (modulus[j] & IMASK)*t + (pr >>> 32);
                x[xi] = (int)pr;
                xi--;
            }
            
            pr = (x[xi] & IMASK) + (pr >>> 32);
            x[xi] = (int)pr;
            
            // propagate the carry into the higher words
            if((pr >>> 32)> 0) {
                
                // A carry out of the pass moves upward until a word does not wrap to zero,
                // stopping at word 2·leadingZeroWords.
                for(int j = xi-1; j >= (leadingZeroWords<<1); j--) { x[j]++; if(x[j] != 0) break; }
            }
        }

        boolean generalSubt = false;
        while(!generalSubt) {

            // Word 2·leadingZeroWords collects overflow above the modulus's length; if it is
            // nonzero, the value is at least the modulus.
            generalSubt = x[leadingZeroWords<<1] != 0;
            
            if(!generalSubt) {
                
                generalSubt = true;
                // Otherwise the words are compared from the top significant one; equal values
                // leave generalSubt true, so a result equal to the modulus becomes zero.
                for(int j = 1 + leadingZeroWords; j < wordCount + 1; j++) {
                    
                    if(x[j + leadingZeroWords] != modulus[j - 1]) {
                        
                        if((x[j + leadingZeroWords]^0x80000000) < (modulus[j - 1]^0x80000000)) { generalSubt = false; }
                        break;
                    }
                }
            }
            
            if(generalSubt) {
                
                long prev = 0;
                // Subtracts with the signed high half of prev (−1 or 0) as the borrow, the last
                // borrow going into the overflow word; the loop then tests again.
                for(int j = wordCount; j > leadingZeroWords; j--) {

                    prev = (x[j + leadingZeroWords] & IMASK) - (modulus[j - 1] & IMASK) + (prev >> 32);
                    x[j + leadingZeroWords] = (int)prev;
                }
                x[leadingZeroWords<<1] += (prev >> 32);
                generalSubt = false;
            }
            else break;
        }
        
        System.arraycopy(x, 1 + leadingZeroWords, x1, 0, wordCount);
    }
}
