/*
 * Fixed-width unsigned arithmetic on int arrays of 32-bit words. The most significant word is at
 * index 0 and the least significant at the last index. An instance is built for one word count n,
 * and its instance operands must have n words; products and division dividends use 2n words.
 * divide, squareRoot, gcd and getNAF reuse the instance's scratch arrays, so concurrent calls on
 * one instance would overwrite each other's state. The static helpers (shifts, bit length,
 * compare, equality, isPrime) work on arrays of any length.
 */
package com.melrinia.security.core;

import java.util.Random;

public final class BigInt
{
	/**
	 * The getters return these same arrays rather than copies, so callers must not write into
	 * zero, one or two.
	 */
	private final int[] zero;
	private final int[] one;
	private final int[] two;
	/**
	 * Newton iteration state for squareRoot.
	 */
	private final int[] guess;
	private final int[] previous;
	/**
	 * Holds squareRoot's 2n-word dividend; quotientWide receives the 2n-word quotient, and
	 * quotient takes its low n words.
	 */
	private final int[] dividend;
	private final int[] quotient;
	private final int[] quotientWide;
	/**
	 * These are normalized working copies used by divide. normDividend has one extra word to hold
	 * the bits pushed out of the top by the normalizing shift.
	 */
	private final int[] normDivisor;
	private final int[] normDividend;
	/**
	 * Working value and single-word correction term used by getNAF.
	 */
	private final int[] nafScratch;
	private final int[] nafAdjust;
	/**
	 * Binary GCD working values, with gcdDiff holding a difference before the swap.
	 */
	private int[]       gcdU;
	private int[]       gcdV;
	private int[]       gcdDiff;
	/**
	 * Current quotient digit guess and its remainder within divide.
	 */
	private long        qEstimate;
	private long        rEstimate;
	private int         wordCount;
	private int         lastIndex;

	public BigInt(int wordCount)
	{

		this.wordCount = wordCount;
		this.lastIndex = wordCount - 1;

		zero = new int[wordCount];
		one = new int[wordCount];
		two = new int[wordCount];
		one[lastIndex] = 1;
		two[lastIndex] = 2;

		guess = new int[wordCount];
		previous = new int[wordCount];

		quotient = new int[wordCount];

		dividend = new int[wordCount << 1];
		quotientWide = new int[wordCount << 1];
		normDividend = new int[(wordCount << 1) + 1];
		normDivisor = new int[wordCount];

		nafScratch = new int[wordCount];
		nafAdjust = new int[wordCount];

		gcdU = new int[wordCount];
		gcdV = new int[wordCount];
		gcdDiff = new int[wordCount];
	}

	public final int[]
	getZero()
	{
		return zero;
	}

	public final int[]
	getOne()
	{
		return one;
	}

	public final int[]
	getTwo()
	{
		return two;
	}

	public final void
	getRandomNumber(Random r, int[] p, int[] result)
	{
		// Only the words that can hold bitLength(p) bits are filled; for a 70-bit p, 3 words are
		// filled and then truncated to 70 bits. Draws are rejected until 1 < result < p, which
		// keeps the accepted values uniform.
		int numBits = bitLength(p);
		int start = wordCount - ((numBits + 31) >>> 5);

		do
		{
			for (int	i = wordCount - 1; i >= start; i--) {
				result[i] = r.nextInt();
			}

			truncate(result, numBits);

		}	while (compare(result, p) >= 0 ||
				(compare(result, one) <= 0));
	}


	public final void
	getRandomNumber(SecurePRNG r, int[] p, int[] result)
	{
		// This overload fills the same word range from the SecurePRNG and repeats until 0 < result
		// < p.
		int numBits = bitLength(p);
		int len = (numBits + 31) >>> 5;

		do
		{

			r.fillWordRange(result, wordCount - len, len);
			truncate(result, numBits);

		}	while (compare(result, p) >= 0 ||
				equals(result, zero));
	}

	public final void
	getRandomNumber(Random r, int numBits, int[] result)
	{
		// A negative numBits is rejected. Each pass then writes one random word, moving up from
		// the least significant end, and truncates to numBits.
		if (numBits < 0) {
			throw new IllegalArgumentException("numBits must be non-negative");
		}

		int start = wordCount - (numBits >>> 5);

		for (int	i = wordCount - 1; i >= start; i--) {
			result[i] = r.nextInt();
			truncate(result, numBits);
		}
	}


	public final int
	add(int[] num1, int[] num2, int[] result)
	{
		// Adds word by word from the least significant end with a 64-bit accumulator whose upper
		// half carries into the next word. The return value is the final carry, 0 or 1; for
		// example, 0xFFFFFFFF + 1 gives the word 0 and returns 1. Each word is read before it is
		// written, so result may be the same array as either input.
		long sum = 0;


		for (int i = lastIndex; i >= 0; i--)
		{
			sum = (sum >>> 32) +
					(num1[i] & 0xFFFFFFFFL) + (num2[i] & 0xFFFFFFFFL);
			result[i] = (int)sum;
		}

		return (int)( sum >>> 32);
	}

	public static int
	add(int num[], int dig)
	{
		// dig is sign-extended into a long, and the loop stops as soon as the carry is zero. A
		// nonzero return is the carry out of the top word.
		long sum = dig;
		int i = num.length - 1;

		while (sum != 0 && i >= 0)
		{
			sum += (num[i] & 0xFFFFFFFFL);
			num[i] = (int)sum;
			sum >>= 32;
			i--;
		}

		return (int)sum;
	}

	public final int
	subtract(int[] num1, int[] num2, int[] result)
	{
		// The arithmetic >> 32 carries a borrow forward as -1. The method returns -1 when num2 >
		// num1, with the result wrapped modulo 2^(32n), and 0 otherwise; for example, 0 - 1 gives
		// 0xFFFFFFFF and returns -1.
		long difference = 0;


		for (int i = lastIndex; i >= 0; i--)
		{
			difference = (difference >> 32) +
					(num1[i] & 0xFFFFFFFFL) - (num2[i] & 0xFFFFFFFFL);
			result[i] = (int)difference;
		}


		return (int)(difference >> 32);
	}

	public final void
	multiply(int[] num1, int[] num2, int[] result)
	{
		// Multiplies column by column: for output column i, it sums num1[i-t]*num2[t] over every
		// valid t. product keeps the low 32 bits, and carry collects the overflow for the next
		// column. Column i lands in result[i+1] and the last carry in result[0], so result needs
		// 2n words. For n=1, 0xFFFFFFFF squared gives result[1]=1 and result[0]=0xFFFFFFFE.
		long product = 0;
		long carry = 0;

		for (int i = (wordCount << 1) - 2; i >= 0; i--)
		{
			int t = i > lastIndex ? lastIndex : i;
			int start = i - t;

			while (t >= start)
			{
				product = (product & 0xFFFFFFFFL) +
						(num1[i - t] & 0xFFFFFFFFL) * (num2[t] & 0xFFFFFFFFL);
				t--;
				carry += (product >>> 32);
			}

			result[i + 1] = (int)product;

			product = carry;
			carry >>>= 32;
		}

		result[0]=(int)product;
	}

	public final void
	square(int[] a, int[] result){
		long product;
		long multCarry;
		long multCarry2 = 0;
		long a2;

		for (int i = (wordCount << 1) - 2; i >= 0; i--)
		{
			// t starts just below the middle of column i, so each cross product a[i-t]*a[t] with t
			// < i-t is summed once and then doubled. Even columns then add the diagonal term
			// a[i/2]^2. For n=1 and a=3, column 0 has no cross terms, and the diagonal gives
			// result[1]=9, result[0]=0.
			int t = ((i + 1) >>> 1) - 1;
			int start = i - lastIndex; start = start >= 0 ? start : 0;

			// cross products a[i - t] * a[t] are summed once and doubled below
			product = 0;
			multCarry = 0;

			while (t >= start)
			{
				product = (product & 0xFFFFFFFFL) +
						(a[i - t] & 0xFFFFFFFFL)*(a[t] & 0xFFFFFFFFL);
				t--;
				multCarry += (product >>> 32);
			}
			a2 = (product & 0xFFFFFFFFL) << 1;
			a2 += multCarry2;
			// multCarry2 carries the doubled high part, plus any overflow from the doubling, into
			// the next column.
			multCarry2 = (multCarry << 1) + (a2 >>> 32);

			if ((i & 0x1) == 0) {
				long digit = (a[i >>> 1] & 0xFFFFFFFFL);
				a2 = (a2 & 0xFFFFFFFFL) + (digit * digit);
				multCarry2 += (a2 >>> 32);
			}
			result[i + 1] = (int)(a2);
		}

		result[0] = (int)multCarry2;
	}

	public final void
	squareRoot(int[] num, int[] result)
	{
		// Newton's method for the integer square root: guess starts at num/2, and each step sets
		// guess = (num/guess + guess)/2. The loop stops when guess no longer decreases and returns
		// previous. For num=10: guess 5, then 3, then 3 again, so the result is 3.
		shiftRight(num, 0, 1, guess);
		Utils.copy(num, previous);
		Utils.copy(num, dividend);

		for ( ; ; )
		{
			divide(dividend, guess, quotientWide, null);
			System.arraycopy(quotientWide, wordCount, quotient, 0, wordCount);

			int flag = add(quotient, guess, guess);
			// The carry from the addition is shifted back in as the top bit, so the halving stays
			// exact even when quotient + guess overflows n words.
			shiftRight(guess, flag, 1, guess);

			if (compare(previous, guess) <= 0) break;
			Utils.copy(guess, previous);
		}

		Utils.copy(previous, result);
	}

	public final void
	divide(int[] num1, int[] num2, int[] quotient, int[] reminder)
	{
		// Performs long division in base 2^32 (Knuth's Algorithm D). num1 is read as a 2n-word
		// dividend and num2 as an n-word divisor, which must be nonzero. quotient (2n words) and
		// reminder (n words) may each be null.
		int len = Utils.wordLength(num2);
		Utils.copy(num1, normDividend);
		Utils.copy(num2, normDivisor);
		int offset = wordCount - len;

		if (quotient != null) {
			Utils.copy(zero, quotient);
		}

		// normalize so that the top divisor word has its high bit set
		int norm;
		// For example, a top divisor word of 0x00012345 has bit length 17, so both operands are
		// shifted left by 15 bits; the remainder is shifted back at the end.
		if ((norm = 32 - bitLength(normDivisor[offset])) > 0)
		{
			shiftLeft(normDividend,norm, normDividend);
			shiftLeft(normDivisor,norm, normDivisor);
		}

		// There is one step per possible quotient digit position across the 2n+1 word normalized
		// dividend.
		int steps = (wordCount << 1) - len + 1;

		for( int i = 0; i < steps; i++)
		{
			// estimate the next quotient digit from the top two dividend words
			long dd = ((long)normDividend[i] << 32);
			dd |= (normDividend[i + 1] & 0xFFFFFFFFL);

			long sr = normDivisor[offset] & 0xFFFFFFFFL;

			if (sr == 1)
			{
				qEstimate = dd;
				rEstimate = 0;
			}

			// Halving dd first keeps the unsigned 64-bit value inside the positive long range. The
			// doubled result can be one short, and the check below corrects that.
			qEstimate = (dd >>> 1) / sr;
			qEstimate <<= 1;

			rEstimate = dd - (qEstimate * sr);

			if (rEstimate >= sr)
			{
				if (qEstimate < 0xFFFFFFFFL) {
					rEstimate -= sr;
					qEstimate++;
				}
			}

			if (qEstimate != 0)
			{
				if (len > 1)
				{
					// Tests the estimate against the second divisor word: if q times that word
					// exceeds the remainder joined with the next dividend word, q is too large,
					// and this is checked at most twice. Adding Long.MIN_VALUE to both sides makes
					// the signed comparison act as an unsigned one.
					if (qEstimate >= 0x100000000L
							|| (qEstimate * (normDivisor[offset + 1] & 0xFFFFFFFFL) + Long.MIN_VALUE) >
							((rEstimate << 32) + (normDividend[i + 2] & 0xFFFFFFFFL) + Long.MIN_VALUE))
					{
						qEstimate--;
						rEstimate += (normDivisor[offset] & 0xFFFFFFFFL);
						if (rEstimate < 0x100000000L)
						{
							if ((qEstimate * (normDivisor[offset + 1] & 0xFFFFFFFFL) + Long.MIN_VALUE) >
									((rEstimate << 32) + (normDividend[i + 2] & 0xFFFFFFFFL) + Long.MIN_VALUE)) {
								qEstimate--;
							}
						}
					}
				}

				// subtract qEstimate * divisor from the current dividend window
				long q = qEstimate;
				int[] temp = normDivisor;
				int[] t = normDividend;
				long borrow = 0;
				long product = 0;

				int iq = lastIndex;
				int tempInd = wordCount - offset + i;

				while (iq >= offset)
				{
					// Each word adds the previous product's high half and the pending borrow
					// (borrow >>> 63 is 1 when the last subtraction went negative), so both move
					// toward the more significant words.
					product = (temp[iq] & 0xFFFFFFFFL) * q +
							(product >>> 32) + (borrow >>> 63);
					borrow = (t[tempInd] & 0xFFFFFFFFL) - (product & 0xFFFFFFFFL);
					t[tempInd] = (int)borrow;

					iq--;
					tempInd--;
				}

				borrow = (t[tempInd] & 0xFFFFFFFFL) - (product >>> 32) - (borrow >>> 63);
				t[tempInd] = (int)borrow;

				if ((borrow >= 0) == false)
				{
					// the estimate was one too large: add the divisor back
					temp = normDividend;
					t = normDivisor;
					long carry = 0;

					tempInd = lastIndex;
					int ti = wordCount - offset + i;

					while (tempInd >= offset)
					{
						long sum = (temp[ti] & 0xFFFFFFFFL) +
								(t[tempInd] & 0xFFFFFFFFL) + carry;

						temp[ti] = (int)sum;
						carry = sum >>> 32;
						tempInd--;
						ti--;
					}

					temp[ti] += carry;
					qEstimate--;
				}

				if (quotient != null) {
					// The digit found at step i goes to index i + len - 1 of the 2n-word quotient.
					quotient[i + len - 1] = (int)qEstimate;
				}
			}
		}

		if (reminder != null)
		{
			// Undoes the normalizing shift so the remainder is at the caller's scale; the low n
			// words of normDividend are then copied out.
			if (norm > 0) {
				shiftRight(normDividend, 0, norm, normDividend);
			}
			System.arraycopy(normDividend, wordCount + 1, reminder, 0, wordCount);
		}

		Utils.clean(normDividend);
		Utils.clean(normDivisor);
	}

	public final void
	gcd(int[] num1, int[] num2, int[] result)
	{
		// Binary GCD. If either input is zero, the other is returned. Shared factors of two are
		// counted in shiftCount, odd differences are halved until gcdV reaches zero, and gcdU is
		// shifted back left. For gcd(12,18): 6 and 9 with shiftCount 1, then U=3, V becomes 3 and
		// then 0, so the result is 3<<1 = 6.
		Utils.copy(num1, gcdU);
		Utils.copy(num2, gcdV);

		int exp1 = bitLength(num1);
		int exp2 = bitLength(num2);

		if (exp1 == 0)
		{
			Utils.copy(num2, result);
			return;
		}
		else if (exp2 == 0)
		{
			Utils.copy(num1, result);
			return;
		}

		int shiftCount = 0;
		while ((((gcdU[lastIndex]) | (gcdV[lastIndex])) & 0x1) == 0)
		{
			shiftRight(gcdU, 0, 1, gcdU);
			shiftRight(gcdV, 0, 1, gcdV);
			shiftCount++;
		}

		while ((gcdU[lastIndex] & 0x1) == 0) {
			shiftRight(gcdU, 0, 1, gcdU);
		}

		while (true)
		{
			while ((gcdV[lastIndex] & 0x1) == 0) shiftRight(gcdV, 0, 1, gcdV);

			// Keeps gcdU as the smaller value: either V-U replaces V, or U-V becomes V and the old
			// V becomes U. The difference of two odd values is even, so the halving below is
			// exact.
			if (compare(gcdV, gcdU) > 0) {
				subtract(gcdV,gcdU, gcdV);
			} else {
				subtract(gcdU,gcdV, gcdDiff);
				Utils.copy(gcdV, gcdU);
				Utils.copy(gcdDiff, gcdV);
			}

			shiftRight(gcdV, 0, 1, gcdV);
			if (equals(gcdV, zero)) {
				shiftLeft(gcdU, shiftCount, result);
				return;
			}
		}
	}

	// width-w non-adjacent form, least significant digit first
	public final void
	getNAF(int[] K, int width, int[] naf)
	{
		// mod is 2^width. lmask keeps the low width bits (a shift by -width is a shift by
		// 32-width), and hmask, 2^(width-1)-1, is the largest positive digit. For width 4 these
		// are 16, 15 and 7.
		int mod = 1 << width;
		int lmask = -1 >>> -width;
		int hmask = lmask >>> 1;

		Utils.copy(K, nafScratch);
		Utils.copy(zero, nafAdjust);

		int i = 0;

		while (!equals(nafScratch, zero))
		{
			int shift = 0;

			int k1 = nafScratch[lastIndex];

			if ((k1 & 0x1) == 1)
			{
				// An odd value gets the digit m = value mod 2^width. If m exceeds hmask, the digit
				// becomes m - 2^width and that amount is added back; otherwise m is cleared from
				// the low word. Either way the low width bits become zero. For width 4 and K=13,
				// the digits are -3, 0, 0, 0, 1.
				int m = k1 & lmask;

				if (m > hmask)
				{
					naf[i] = m - mod;
					nafAdjust[lastIndex] = -naf[i];
					shift = add(nafScratch,nafAdjust, nafScratch);
				}
				else
				{
					naf[i] = m;
					nafScratch[lastIndex] ^= m;
				}
			}
			else naf[i] = 0;

			// The carry from the correcting addition becomes the new top bit, so no value is lost.
			shiftRight(nafScratch, shift, 1, nafScratch);
			i++;
		}

		// Zeros every entry from index 32n down to the last digit written, so naf needs at least
		// 32*wordCount+1 entries.
		for (int j = (wordCount << 5); j >= i; j--)
		{
			naf[j] = 0;
		}

		Utils.clean(nafScratch);
		Utils.clean(nafAdjust);
	}

	// Miller-Rabin test with 50 random bases
	public static boolean
	isPrime(int[] p)
	{
		int len = p.length;
		int lastIndex = p.length - 1;

		// Values 0..3 are settled directly.
		if (bitLength(p) <= 2)
		{
			if (p[lastIndex] == 0 || p[lastIndex] == 1) {
				return false;
			} else if (p[lastIndex] == 2 || p[lastIndex] == 3) {
				return true;
			}
		}

		// All modular arithmetic goes through a GFp over p, and its BigInt supplies the
		// subtraction and the random bases.
		GFp pr = new GFp(p);
		BigInt bi = pr.getBigInt();

		int[] pM1 = new int[len];
		int[] p_minus_3 = new int[len];
		int[] a = new int[len];
		int[] check = new int[len];

		bi.subtract(p, bi.one, pM1);
		Utils.copy(pM1, p_minus_3);

		// Writes p-1 as 2^i * d: i counts the trailing zero bits of p-1, and p_minus_3 is shifted
		// to hold d.
		int i = 0;
		while (getBit(p_minus_3, i) == 0) {
			i++;
		}

		// i == 0 means p-1 is odd, so p is even and larger than 3, and therefore composite.
		if (i == 0) return false;

		shiftRight(p_minus_3, 0, i, p_minus_3);

		Random r = new Random();

		for (int j = 0; j < 50; j++)
		{
			// The Random overload gives a base with 1 < a < p-1.
			bi.getRandomNumber(r, pM1, a);
			pr.modPow(a, p_minus_3, check);

			// a^d equal to 1 or p-1 is consistent with p being prime, so the test moves on to the
			// next base.
			if (equals(check, bi.one) || equals(check, pM1)) continue;

			int k = 0;
			// Squares at most i-1 times looking for p-1. Reaching 1 first means a square root of 1
			// other than ±1, which proves p composite.
			do
			{
				k++;
				if (k >= i) break;
				if (equals(check, pM1)) break;

				pr.square(check, check);

				if (equals(check, bi.one)) return false;

			} while (true);

			if (k == i && !equals(check, pM1)) return false;
		}
		return true;
	}

	public static int
	shiftLeft(int[] num, int pos, int[] result)
	{
		// Shifts left by pos bits into result, which may be num, and zero-fills the vacated low
		// words. It returns the bits pushed out of the new top word; for pos=4 and
		// num[0]=0xA0000001, it returns 0xA. A shift by -pos is a shift by 32 - pos%32.
		int wordShift = pos >>> 5;
		int carry = 0;
		int lastindex = -1 + (num.length);

		if ((pos & 0x1F) == 0)
		{
			if (wordShift > 0 && wordShift <= num.length) carry = num[wordShift - 1];

			for (int i = wordShift; i <= lastindex; i++) {
				result[i - wordShift] = num[i];
			}
		}
		else
		{
			if (wordShift < num.length) carry = num[wordShift] >>> -pos;

			for (int i = wordShift; i < lastindex; i++) {
				result[i - wordShift] = (num[i] << pos) | (num[i + 1] >>> -pos);
			}

			if (wordShift <= lastindex) result[lastindex - wordShift] = num[lastindex] << pos;
		}

		for (int i = lastindex; i > lastindex - wordShift && i > 0; i--) {
			result[i] = 0;
		}

		return carry;
	}

	public static void
	shiftRight(int[] num, int highBit, int pos, int[] result)
	{
		// Shifts right by pos bits and shifts highBit in from the top. Words are written from the
		// least significant end toward index 0, and each write goes at or above the index being
		// read, so result may be num.
		int wordShift = pos >>> 5;
		int lastIndex = -1 + (num.length);

		if ((pos & 0x1F) == 0)
		{
			for (int i = lastIndex - wordShift; i >= 0; i--) {
				result[i + wordShift] = num[i];
			}

			if (wordShift > 0 && wordShift <= num.length) result[wordShift - 1] = highBit;
		}
		else
		{
			for (int i = lastIndex - wordShift; i > 0; i--) {
				result[i + wordShift] =
						(num[i] >>> pos) | (num[i - 1] << -pos);
			}

			if (wordShift < num.length) {
				result[wordShift] =
						(num[0] >>> pos) | (highBit << -pos);
			}

			if (wordShift > 0) {
				result[wordShift - 1] = highBit >>> pos;
			}
		}

		for (int i = 0; i < wordShift - 1 && i < num.length; i++) {
			result[i] = 0;
		}
	}

	public static void
	truncate(int[] num, int fromBit)
	{
		// Keeps only the low fromBit bits. position is the word holding bit fromBit, which is
		// masked with (1 << fromBit%32) - 1, and every more significant word is zeroed. For 4
		// words and fromBit 40: position 2, mask 0xFF, words 0 and 1 cleared. If fromBit is past
		// the array, nothing changes.
		int position = num.length - (fromBit >>> 5) - 1;
		if ( position < 0 )	return;

		// For fromBit a multiple of 32 the mask is 0, so the whole word is cleared.
		int	topBit = (1 << fromBit) -1;
		num[position] &= topBit;

		for (int	i = 0; i < position; i++) num[i] = 0;
	}

	public static int
	bitLength(int[] a)
	{
		// Finds the first nonzero word from the most significant end; for example, {0, 5, 0} gives
		// 32*1 + 3 = 35. An all-zero array gives 0.
		for (int	i = 0; i < a.length; i++)
		{
			if (a[i] == 0) continue;
			return ((a.length - i - 1) << 5) + bitLength(a[i]);
		}

		return 0;
	}

	public static int
	bitLength(int a)
	{
		// Uses a binary search over powers of two. A negative value has the sign bit set and gives
		// 32, and 0 gives 0.
		if (a < 0x8000)
		{
			if (a < 0x80)
			{
				if (a < 0x8)
				{
					if (a < 2) {
						if (a <= 0) {
							if (a < 0) {
								return 32;
							}
							return 0;
						}
						return 1;
					}
					return (a < 4) ? 2 : 3;
				}
				else if (a < 0x20)
				{
					return (a < 0x10) ? 4 : 5;
				}
				return (a < 0x40) ? 6 : 7;
			}
			else if (a < 0x800)
			{
				if (a < 0x200) {
					return (a < 0x100) ? 8 : 9;
				}
				return (a < 0x400) ? 10 : 11;
			}
			else if (a < 0x2000)
			{
				return (a < 0x1000)
						? 12 : 13;
			}
			return (a < 0x4000) ? 14 : 15;
		}
		else if (a < 0x800000)
		{
			if (a < 0x80000)
			{
				if (a < 0x20000) {
					return (a < 0x10000) ? 16 : 17;
				}
				return (a < 0x40000)
						? 18 : 19;
			}
			else if (a < 0x200000)
			{
				return (a < 0x100000)
						? 20 : 21;
			}
			return (a < 0x400000)
					? 22 : 23;
		}
		else if (a < 0x8000000)
		{
			if (a < 0x2000000)
			{
				return ((a < 0x1000000))
						? 24 : 25;
			}
			return (a < 0x4000000)
					? 26 : 27;
		}
		else if (a < 0x20000000)
		{
			if (a < 0x10000000)
			{
				return (28);
			}
			return (29);
		}
		else if (a < 0x40000000)
		{
			return (30);
		}
		else
		{
			return (31);
		}
	}

	public static int
	getBit(int[] num, int bitIndex)
	{
		// bitIndex counts from the least significant bit, and an index out of range reads as 0.
		// The shift uses bitIndex mod 32 within the selected word.
		int wordIndex = bitIndex >>> 5;
		int arrayIndex = num.length;

		if (bitIndex < 0 || wordIndex >= arrayIndex) return 0;

		return (num[arrayIndex - 1 - wordIndex] >>> bitIndex) & 1;
	}

	public static int
	compare(int[] h1, int[] h2)
	{
		// Compares significant word counts first, so arrays of different lengths compare by value.
		// Words are then compared unsigned by flipping their sign bits, so 0x80000000 ranks above
		// 0x7FFFFFFF. Returns 1, 0 or -1.
		int wordLen1 = Utils.wordLength(h1);
		int wordLen2 = Utils.wordLength(h2);

		if (wordLen1 != wordLen2) {
			return (wordLen1  > wordLen2) ? 1 : -1;
		}

		int cursor = h1.length;

		int i = h1.length - wordLen1;
		int j = h2.length - wordLen2;

		while (i < cursor)
		{
			if (h1[i] != h2[j])
			{
				return ((h1[i] ^ 0x80000000) > (h2[j] ^ 0x80000000))
						? 1 : -1;
			}

			i++;
			j++;
		}

		return 0;
	}

	public static boolean
	equals(int[] h1, int[] h2)
	{
		// Leading zero words are skipped, as in compare, so equal values stored at different
		// lengths are equal.
		int wordLen1 = Utils.wordLength(h1);
		int wordLen2 = Utils.wordLength(h2);

		if (wordLen1 != wordLen2) {
			return false;
		}

		int cursor = h1.length;

		int i = h1.length - wordLen1;
		int j = h2.length - wordLen2;

		while (i < cursor)
		{
			if (h1[i] != h2[j])
			{
				return false;
			}

			i++;
			j++;
		}

		return true;
	}

	public static boolean
	equals(byte[] h1, byte[] h2)
	{
		if (h1.length != h2.length) {
			return false;
		}

		for (int i = h1.length - 1; i >= 0; i--)
		{
			if (h1[i] != h2[i]) {
					return false;
			}
		}

		return true;
	}

	public static int
	hashCode( int[] h1 )
	{
		// Folds words from the least significant end with a multiplier of 31. Leading zero words
		// still multiply the hash, so equal values stored at different lengths can hash
		// differently.
		int hashCode = 0;

		for (int h1index=h1.length-1; h1index >= 0; h1index-- ) hashCode = 31*hashCode + h1[h1index];

		return hashCode;
	}
}
