/*
 * Unsigned multi-word integer arithmetic on int arrays whose word 0 is most significant, with a
 * fixed word count per instance. The instance methods (add, subtract, multiply, square,
 * divideWide, modSqrt, toSignedDigits and the random draws) all read and write the same scratch
 * arrays, so calls on one instance must not overlap. modSqrt runs its Newton steps through
 * divideWide, and isProbablePrime gets its arithmetic from a MontgomeryField's reducer. The static
 * helpers (shifts, bit queries, comparison) work on arrays of any length. convertKey packs
 * elliptic-curve domain data into Gost28147Params.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.cipher.params.Gost28147Params;
import com.melrinia.security.core.Utils;
import java.util.Random;

public class BigIntCore {

	/**
	 * Copied into quo to clear it, and used as the value that toSignedDigits stops at and
	 * randomBelowPrng rejects; as allocated here every word is zero.
	 */
	private final int[] modulus;

	/**
	 * The value sits in the last, least significant word, so one holds 1 and two holds 2.
	 */
	private final int[] one, two;

	/**
	 * Scratch space shared by the instance methods; wideA, wideB and wideRem are double length
	 * because they hold dividends and products of two size-word values.
	 */
	private final int[] tempA, tempB, wideA, tempHigh, wideB, divisor, wideRem;

	private final int[] expCopy, expAcc;

	private int size, lastIndex;

	/**
	 * qhat and rhat of the current divideWide step, kept in fields rather than locals.
	 */
	private long quotientWord, remainderWord;

	public BigIntCore(int size) {
		this.size = size;
		this.lastIndex = size - 1;
		this.modulus = new int[size];
		this.one = new int[size];
		this.two = new int[size];
		one[lastIndex] = 1;
		two[lastIndex] = 2;
		this.tempA = new int[size];
		this.tempB = new int[size];
		this.tempHigh = new int[size];
		this.wideA = new int[size << 1];
		this.wideB = new int[size << 1];
		this.wideRem = new int[(size << 1) + 1];
		this.divisor = new int[size];
		this.expCopy = new int[size];
		this.expAcc = new int[size];
	}

	public final int[] getModulus() {
		return modulus;
	}

	public final int[] getOne() {
		return one;
	}

	public final int[] getTwo() {
		return two;
	}

	/**
	 * Rejection sampling gives a value in [2, p-1]: each try fills only as many low words as p
	 * needs, masks to p's bit length and retries while the value is ≥ p or ≤ 1. Example: for a
	 * 33-bit p, (33+31)>>>5 = 2 words are drawn and the upper one is cut to its lowest bit.
	 */
	private void randomBelow(Random r, int[] p, int[] output) {
		int bitLength = bitLength(p);

		int wordSize = (bitLength + 31) >>> 5;
		int zeroBound = this.size - wordSize;

		do {
			for (int i = size - 1; i >= zeroBound; i--)
				output[i] = r.nextInt();
			maskLowBits(output, bitLength);
		} while (compare(output, p) >= 0 || compare(output, one) <= 0);

	}

	/**
	 * Same rejection loop fed by the PRNG; a value is accepted only if it is below p and not equal
	 * to modulus.
	 */
	public final void randomBelowPrng(PrngGenerator prng, int[] p, int[] output) {
		int wordLength, bitLength = bitLength(p);
		wordLength = (bitLength + 31) >>> 5;

		do {
			prng.fillWords(output, this.size - wordLength, wordLength);
			maskLowBits(output, bitLength);
		} while (compare(output, p) >= 0 || wordsEqual(output, modulus));
	}

	/**
	 * Adds from the least significant word up, with each partial sum held in a long; returns the
	 * final carry, 0 or 1. c may be a or b because each index is read before it is written.
	 */
	public final int add(int[] a, int[] b, int[] c) {
		long temp = 0;
		for (int i = lastIndex; i >= 0; i--) {
			temp = (temp >>> 32) + (a[i] & 0xffffffffL) + (b[i] & 0xffffffffL);
			c[i] = (int) temp;
		}
		return (int) (temp >>> 32);
	}

	/**
	 * The signed shift carries a borrow as -1. The result wraps modulo 2^(32·size), and the return
	 * is -1 when minuend < subtrahend, otherwise 0.
	 */
	public final int subtract(int[] minuend, int[] subtrahend, int[] dest) {
		long temp = 0;
		for (int i = lastIndex; i >= 0; i--) {
			temp = (temp >> 32) + (minuend[i] & 0xffffffffL) - (subtrahend[i] & 0xffffffffL);
			dest[i] = (int) temp;
		}
		return (int) (temp >> 32);
	}

	/**
	 * Product scanning: column i sums multiplicand[i-j]·multiplier[j] over every j that keeps both
	 * indices in range. Low halves build up in temp and high halves in cY, product[i+1] takes the
	 * column's low word and the rest carries on. product needs 2·size words; with size 2, column 2
	 * is a[1]·b[1] and lands in product[3].
	 */
	public final void multiply(int[] multiplicand, int[] multiplier, int[] product) {
		long temp = 0, cY = 0;
		for (int i = (this.size << 1) - 2; i >= 0; i--) {
			int j = i > lastIndex ? lastIndex : i, k = i - j;
			for (; j >= k; j--) {
				temp = (temp & 0xffffffffL) + (multiplicand[i - j] & 0xffffffffL) * (multiplier[j] & 0xffffffffL);
				cY += temp >>> 32;
			}
			product[i + 1] = (int) temp;
			temp = cY;
			cY >>>= 32;
		}
		product[0] = (int) temp;
	}

	public final void square(int[] multiplicand, int[] product) {
		long temp = 0, cY = 0;
		for (int i = (this.size << 1) - 2; i >= 0; i--) {
			// Only pairs with j < i-j are summed, since each such pair occurs twice in a square;
			// the sum is doubled below, and the diagonal term for even i is added once.
			int j = (i + 1 >>> 1) - 1, k = i - lastIndex;
			if (k < 0)
				k = 0;
			long cU = 0;
			for (temp = 0; j >= k; j--) {
				temp = (temp & 0xffffffffL) + (multiplicand[i - j] & 0xffffffffL) * (multiplicand[j] & 0xffffffffL);
				cU += temp >>> 32;
			}
			temp = (temp & 0xffffffffL);
			// Doubling the low word and adding the previous column's carry can pass 32 bits, so
			// the overflow is moved into cU with the doubled high part.
			temp = (temp << 1) + cY;
			cU = (cU << 1) + (temp >>> 32);
			if (((i & 1)) == 0) {
				long cX = multiplicand[i >>> 1] & 0xffffffffL;
				temp = (temp & 0xffffffffL) + cX * cX;
				cU += temp >>> 32;
			}
			product[i + 1] = (int) temp;
			cY = cU;
		}
		product[0] = (int) cY;
	}

	// Integer square root by Newton's iteration
	public final void modSqrt(int[] y, int[] dest) {
		// A right shift by 1 halves the value: the first estimate is y/2.
		shiftRightInto(y, 0, 1, tempA);
		// tempB keeps the smallest estimate so far, starting from y.
		Utils.copy(y, tempB);
		Utils.copy(y, wideA);
		do {
			// One Newton step, x' = (x + y/x) / 2, using the low half of the double-length
			// quotient. The carry from the add comes back in as the top bit during the halving.
			divideWide(wideA, tempA, wideB, null);
			System.arraycopy(wideB, size, tempHigh, 0, size);
			int carry = add(tempHigh, tempA, tempA);
			shiftRightInto(tempA, carry, 1, tempA);
			// Stops once an estimate no longer shrinks. Example y=10: 5 → (5+2)/2 = 3 → (3+3)/2 =
			// 3, which is not smaller, so the result is 3.
			if (compare(tempB, tempA) > 0)
				Utils.copy(tempA, tempB);
			else
				break;
		} while (true);
		Utils.copy(tempB, dest);
	}

	/**
	 * 
	 * quo = rem / den<br>
	 * r = rem % den<br>
	 * rem and den remain unchanged, quo and r may be null
	 * 
	 */
	public final void divideWide(int[] rem, int[] den, int[] quo, int[] r) {

		int vBits;
		vBits = Utils.wordLength(den);
		Utils.copy(rem, wideRem);
		Utils.copy(den, divisor);
		int vIndex = size - vBits;

		if (quo != null)
			Utils.copy(modulus, quo);

		// step 1: normalize
		int scale;
		// Normalization sets the divisor's top bit, which keeps the qhat estimate close to the
		// true quotient word. Example: a top word of 0x0000FFFF has 16 bits, so scale is 16.
		// Shifting both operands leaves the quotient unchanged, and the remainder is shifted back
		// at the end.
		scale = 32 - bitLengthOfInt(divisor[vIndex]);
		if (scale > 0) {
			// wideRem's extra top word catches the overflow of the left shift.
			shiftLeftInto(wideRem, scale, wideRem);
			shiftLeftInto(divisor, scale, divisor);
		}

		// step 2: Цикл по j
		for (int j = 0, iterU = (size << 1) - vBits + 1; j < iterU; j++) {
			/*
			 * Делим два старших разряда wideRem[j] и wideRem[j+1] на
			 * старший разряд делителя divisor[vIndex] , чтобы получить
			 * qhat (u[j]*b+u[j+1])/v[1].
			 */
			long u_two_word = (long) wideRem[j] << 32 | (wideRem[j + 1] & 0xffffffffL);
			long vCutWord = (divisor[vIndex] & 0xffffffffL);
			if (vCutWord == 1) {
				quotientWord = u_two_word;
				remainderWord = 0L;
			}
			// Dividing the halved dividend avoids signed 64-bit overflow; the estimate can then be
			// one short, and the remainder check below corrects that unless qhat is already b, which
			// the test on the next divisor word lowers.
			quotientWord = ((u_two_word >>> 1) / vCutWord) << 1;
			remainderWord = u_two_word - quotientWord * vCutWord;

			if (remainderWord >= vCutWord) {
				if (quotientWord < (1L << 32) - 1) {
					remainderWord -= vCutWord;
					quotientWord++;
				}
			}
			if (quotientWord == 0L) {
				continue;
			}
			/*
			 * Уменьшаем qhat шажок за шажком, пока... (что -
			 * повторяем, пока - последующее условие продолжает
			 * выполняться)
			 */
			if (vBits > 1) {
				// XOR with the sign bit turns these signed long comparisons into unsigned ones.
				// qhat is lowered while qhat·v[2] exceeds rhat·b + u[j+2]. The second test runs
				// only while rhat is still below 2^32.
				if ((quotientWord >= (1L << 32))
						|| ((quotientWord * (divisor[vIndex + 1] & 0xffffffffL)) ^ 0x8000000000000000L)
								> (((remainderWord << 32) + (wideRem[j + 2] & 0xffffffffL)) ^ 0x8000000000000000L)) {
					quotientWord--;
					vCutWord = (divisor[vIndex] & 0xffffffffL);
					remainderWord += vCutWord;
					if (remainderWord < (1L << 32)) {
						if (((quotientWord * (divisor[vIndex + 1] & 0xffffffffL)) ^ 0x8000000000000000L)
								> (((remainderWord << 32) + (wideRem[j + 2] & 0xffffffffL)) ^ 0x8000000000000000L)) {
							quotientWord--;
						}
					}
				}
			}
			/*
			 * Умножаем и вычитаем: u[j] ... u[j+n] = u[j] ...
			 * u[j+n] - qhat * v[1] ... v[n].
			 */
			long temp = 0;
			long cY = 0;
			int indexU = size - vIndex + j;
			// temp carries the high word of each divisor-word product, and cY>>>63 is 1 exactly
			// when the previous word's subtraction borrowed.
			for (int i = lastIndex; i >= vIndex; i--) {
				temp = (divisor[i] & 0xffffffffL) * (quotientWord) + (temp >>> 32) + (cY >>> 63);
				cY = (wideRem[indexU] & 0xffffffffL) - (temp & 0xffffffffL);
				wideRem[indexU] = (int) cY;
				indexU--;
			}
			cY = (wideRem[indexU] & 0xffffffffL) - (temp >>> 32) - (cY >>> 63);
			wideRem[indexU] = (int) cY;
			if (cY < 0) {
				// qhat was one too large: add the divisor back
				indexU = size - vIndex + j;
				cY = 0;
				for (int i = lastIndex; i >= vIndex; i--) {
					long sum = (wideRem[indexU] & 0xffffffffL) + (divisor[i] & 0xffffffffL) + cY;
					wideRem[indexU] = (int) sum;
					cY = sum >>> 32;
					indexU--;
				}
				// The final carry of the add-back cancels the borrow that was left in the window's
				// top word.
				wideRem[indexU] += cY;
				quotientWord--;
			}
			if (quo != null)
				quo[j + vBits - 1] = (int) quotientWord;
		}

		if (r != null) {
			if (scale > 0)
				shiftRightInto(wideRem, 0, scale, wideRem);
			// The remainder is the low size words of the window after it is shifted back.
			System.arraycopy(wideRem, size + 1, r, 0, size);
		}

		Utils.clean(wideRem);
		Utils.clean(divisor);

	}

	// Signed digits of width 5, least significant first
	public final void toSignedDigits(int[] y, int optIndex, int[] result) {
		// expAcc holds the single-word correction that is added when a negative digit is chosen.
		Utils.copy(y, expCopy);
		Utils.copy(modulus, expAcc);
		int i = 0;
		int carry;
		int digit;
		while (!wordsEqual(expCopy, modulus)) {
			carry = 0;
			if ((expCopy[lastIndex] & 1) == 1) {
				// Example: low bits 10111 = 23 give digit 23-32 = -9. Adding 9 clears the low five
				// bits, so the next four digits come out 0 and every nonzero digit is odd and lies
				// in -15..15.
				if ((digit = expCopy[lastIndex] & 0x1f) > 15) {
					result[i] = digit - 32;
					expAcc[lastIndex] = -result[i];
					carry = add(expCopy, expAcc, expCopy);
				} else {
					result[i] = digit;
					expCopy[lastIndex] = expCopy[lastIndex] & ~0x1f;
				}
			} else
				result[i] = 0;
			// The carry out of add comes back in as the top bit, so no value is lost.
			shiftRightInto(expCopy, carry, 1, expCopy);
			++i;
		}
		// Zeroes everything from i up to size·32, so result must hold size·32+1 entries.
		for (digit = this.size << 5; digit >= i; --digit)
			result[digit] = 0;
		Utils.clean(expCopy);
		Utils.clean(expAcc);
	}

	public static boolean isProbablePrime(int[] n) {
		int length = n.length, mlgd = n.length - 1;
		// Inputs of at most 2 bits are 0..3 and are answered directly.
		if (bitLength(n) <= 2) {
			if (n[mlgd] == 0 || n[mlgd] == 1)
				return false;
			else if (n[mlgd] == 2 || n[mlgd] == 3)
				return true;
		}
		MontgomeryField st = new MontgomeryField(n);
		BigIntCore provider = st.getReducer();
		int p, s, r0[] = new int[length], e[] = new int[length], a[] = new int[length], r[] = new int[length];
		provider.subtract(n, provider.one, r0);
		Utils.copy(r0, e);
		s = 0;
		// s counts the trailing zero bits of n-1, and e becomes its odd part. Example n=13: 12 =
		// 2^2·3, so s=2 and e=3.
		while (testBit(e, s) == 0)
			s++;
		// s == 0 means n-1 is odd, so n is even.
		if (s == 0)
			return false;
		shiftRightInto(e, 0, s, e);
		Random g_rand = new Random();
		// 50 rounds; randomBelow(r0) draws each base from [2, n-2].
		for (int j = 0; j < 50; j++) {
			provider.randomBelow(g_rand, r0, a);
			st.power(a, e, r);
			// A round passes if r is 1 or n-1. Otherwise r is squared up to s-1 more times and
			// must reach n-1 before reaching 1.
			if (!wordsEqual(r, provider.one) && !wordsEqual(r, r0)) {
				p = 0;
				while (++p < s && !wordsEqual(r, r0)) {
					st.square(r, r);
					if (wordsEqual(r, provider.one))
						return false;
				}
				if (p == s && !wordsEqual(r, r0))
					return false;
			}
		}
		return true;
	}

	public static int shiftLeftInto(int[] source, int n, int[] dest) {
		// Returns only the bits pushed out of word m. Java takes shift counts mod 32, so >>> -n
		// means >>> (32 - n mod 32); with n=4 the return is source[m]>>>28. Ascending indices let
		// dest be source, because source[i+1] is read before it is overwritten.
		int m = n >>> 5, s = source.length, offset = 0, high = s - 1;
		if ((n & 0x1f) == 0) {
			if ((m > 0) && (m <= s))
				offset = source[m - 1];
			for (int i = m; i <= high; i++) {
				dest[i - m] = source[i];
			}
		} else {
			if (m < s)
				offset = source[m] >>> -n;
			for (int i = m; i < high; i++) {
				dest[i - m] = (source[i] << n) | (source[i + 1] >>> -n);
			}
			if (m <= high)
				dest[high - m] = source[high] << n;
		}
		// The low m words become zero after a whole-word move.
		for (int i = high; i > high - m && i > 0; i--) {
			dest[i] = 0;
		}
		return offset;
	}

	public static void shiftRightInto(int[] source, int offset, int n, int[] dest) {
		// offset supplies the bits shifted in at the top; with n=1 and offset 1, dest[0] gets its
		// top bit set.
		int m = n >>> 5, s = source.length, high = s - 1;
		if ((n & 0x1f) == 0) {
			for (int i = high - m; i >= 0; i--) {
				dest[i + m] = source[i];
			}
			if ((m > 0) && (m <= s))
				dest[m - 1] = offset;
		} else {
			// Walking from the highest index down lets dest be source: source[i-1] is read before
			// it is overwritten.
			for (int i = high - m; i > 0; i--) {
				dest[i + m] = (source[i] >>> n) | (source[i - 1] << -n);
			}
			if (m < s)
				dest[m] = (source[0] >>> n) | (offset << -n);
			if (m > 0)
				dest[m - 1] = offset >>> n;
		}
		for (int i = 0; i < m - 1 && i < s; i++) {
			dest[i] = 0;
		}
	}

	/**
	 * Clears every bit at or above bitLen; when bitLen is a multiple of 32 the mask is 0 and the
	 * whole word is cleared.
	 */
	public static void maskLowBits(int[] v, int bitLen) {
		// Example: 4 words and bitLen 40 give idx 2. The shift count 40 acts as 8, so mask is
		// 0xff, word 2 keeps bits 32..39, and words 0 and 1 are cleared.
		int idx = v.length - (bitLen >>> 5) - 1;
		if (idx < 0)
			return;
		int mask = (1 << bitLen) - 1;
		int word = v[idx];
		v[idx] = word & mask;
		for (int i = 0; i < idx; i++)
			v[i] = 0;
	}

	public static int bitLength(int[] v) {
		// Example: 4 words with v[1]=5 give (4-1-1)·32 + 3 = 67.
		for (int i = 0, len = v.length; i < len; i++) {
			if (v[i] != 0)
				return ((v.length - i - 1) << 5) + bitLengthOfInt(v[i]);
		}
		return 0;
	}

	public static int bitLengthOfInt(int v) {
		// Binary search on the value; a negative int has its top bit set, so it counts as 32 bits.
		if (v < 32768)
			if (v < 128)
				if (v < 8)
					if (v < 2)
						if (v > 0)
							return 1;
						else if (v < 0)
							return 32;
						else
							return 0;
					else if (v < 4)
						return 2;
					else
						return 3;
				else if (v < 32)
					if (v < 16)
						return 4;
					else
						return 5;
				else if (v < 64)
					return 6;
				else
					return 7;
			else if (v < 2048)
				if (v < 512)
					if (v < 256)
						return 8;
					else
						return 9;
				else if (v < 1024)
					return 10;
				else
					return 11;
			else if (v < 8192)
				if (v < 4096)
					return 12;
				else
					return 13;
			else if (v < 16384)
				return 14;
			else
				return 15;
		else if (v < 8388608)
			if (v < 524288)
				if (v < 131072)
					if (v < 65536)
						return 16;
					else
						return 17;
				else if (v < 262144)
					return 18;
				else
					return 19;
			else if (v < 2097152)
				if (v < 1048576)
					return 20;
				else
					return 21;
			else if (v < 4194304)
				return 22;
			else
				return 23;
		else if (v < 134217728)
			if (v < 33554432)
				if (v < 16777216)
					return 24;
				else
					return 25;
			else if (v < 67108864)
				return 26;
			else
				return 27;
		else if (v < 536870912)
			if (v < 268435456)
				return 28;
			else
				return 29;
		else if (v < 1073741824)
			return 30;
		else
			return 31;
	}

	public static int testBit(int[] v, int pos) {
		int b = pos >>> 5, s = v.length;
		if (pos < 0 || b >= s)
			return 0;
		// The shift by pos uses pos mod 32, which is the bit's offset within word b.
		return (v[s - 1 - b] >>> pos) & 1;
	}

	public static void setBit(int[] v, int pos) {
		v[v.length - 1 - (pos >>> 5)] |= 1 << pos;
	}

	public static int compare(int[] v, int[] w) {
		// Compares by value even across different array lengths: first by Utils.wordLength, then
		// word by word from the top, where the sign-bit flip gives unsigned order.
		int bitLength1 = Utils.wordLength(v), bitLength2 = Utils.wordLength(w);
		if (bitLength1 != bitLength2)
			if (bitLength1 > bitLength2)
				return 1;
			else
				return -1;
		int lengthV = v.length;
		int thisStart = v.length - bitLength1;
		int valStart = w.length - bitLength2;
		for (int i = thisStart, k = valStart; i < lengthV; i++, k++) {
			if (v[i] != w[k]) {
				if ((v[i] ^ 0x80000000) > (w[k] ^ 0x80000000))
					return 1;
				else
					return -1;
			}
		}
		return 0;
	}

	public static boolean wordsEqual(int[] x, int[] y) {
		int bitLengthX = Utils.wordLength(x), bitLengthY = Utils.wordLength(y);
		if (bitLengthX != bitLengthY)
			return false;

		int lengthX = x.length;
		int startX = x.length - bitLengthX;
		int startY = y.length - bitLengthY;
		for (int i = startX, k = startY; i < lengthX; i++, k++) {
			if (x[i] != y[k])
				return false;
		}

		return true;
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		if (a.length != b.length)
			return false;
		int j = a.length - 1;
		for (int i = j; i >= 0; i--) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	/**
	 * Polynomial hash in 31, folding from the last word to the first.
	 */
	public static int hashWords(int[] a) {
		int f = 0;
		for (int i = a.length - 1; i >= 0; i--)
			f = f * 31 + a[i];
		return f;
	}

	public static Gost28147Params convertKey(ECDomain x) {
		byte[] a;
		byte[] b;
		byte[] c;
		int[] n = x.getFieldWords();
		// In the optimal-normal-basis case the long arrays become (n[0]+7)>>>3 bytes each, so 163
		// gives 21 bytes; otherwise the domain's byte arrays are used as they are.
		if (x.isOptimalNormalBasis()) {
			FieldPoint basePoint = x.getBasePoint();
			long[] _xW = basePoint.getXs();
			long[] _yW = basePoint.getYs();
			long[] _nW = x.getCurveWords();

			a = LongArrayBits.toByteArray(_xW, ((n[0] + 7) >>> 3));
			b = LongArrayBits.toByteArray(_yW, ((n[0] + 7) >>> 3));
			c = LongArrayBits.toByteArray(_nW, ((n[0] + 7) >>> 3));
		} else {
			a = x.getBasePointX();
			b = x.getBasePointY();
			c = x.getCurveB();

		}
		return new Gost28147Params(n, (byte) x.getCurveA(), c, x.getOrderEncoding(), a, b);
	}

}
