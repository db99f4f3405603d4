/*
 * Modular arithmetic on multiword integers, most significant word first in int arrays. The
 * constructor allocates every scratch buffer once, and initMode picks a reduction strategy
 * (division, Montgomery, or folding for 8-word moduli of the form 2^256 − k or 2^255 + k) and
 * derives constants from it. multiply and square build a double-length product, with unrolled
 * paths for 8 and 32 words, and pass it to modReduce, which dispatches on mcMode. power and
 * multiExp run windowed or comb exponentiation on top of them, and invert uses binary Euclid
 * variants. All methods write into shared instance buffers, so one instance must not run two
 * operations at once.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

/**
 * Арифметика по модулю <i>p</i>. Числа хранятся в int-массивах, старшее слово
 * в начале массива. В зависимости от модуля редукция выполняется делением с
 * остатком, по Монтгомери или специальным алгоритмом для модулей вида
 * 2^256 - k и 2^255 + k (только для 8 слов).
 */

public final class MontgomeryField {

	private final int hWordsNum;

	/**
	 * Field over the same modulus in mode 2, created only when this instance reduces by division
	 * (mcMode 1); multiExp hands all exponentiation to it, and it allocates its own full set of
	 * buffers.
	 */
	private MontgomeryField sub = null;

	/**
	 * Plain multiword arithmetic sized to hWordsNum words; its getOne and getModulus arrays serve
	 * as constants here, and divideWide supplies every division remainder.
	 */
	private final BigIntCore reducer;

	private final int[] modulus;
	/**
	 * Array taken from reducer.getModulus(); used to reset wide buffers before they are filled,
	 * and in mode 4 as the value stored instead of a result equal to the modulus.
	 */
	private final int[] sContentOne;
	/**
	 * rModN is one in the working representation, R mod N in Montgomery mode and plain one
	 * otherwise, since it comes from fromMont(one); it seeds every exponentiation and row 0 of
	 * tables.
	 */
	private final int[] rModN, rModSqr;
	/**
	 * sContDif = hWordsNum − Utils.wordLength(mod); Montgomery rounds, R and result offsets skip
	 * that many top words. lastWord indexes the least significant word.
	 */
	private final int sContDif, lastWord;

	// 1 - деление с остатком, 2 - Монтгомери, 3 - модуль 2^256 - k, 4 - модуль 2^255 + k/2
	private int mcMode;
	/**
	 * Mode 3: k with modulus = 2^256 − k, taken as the negated low word (low word −189 gives k =
	 * 189). Mode 4: twice the low word c, because 2^256 = 2(p − c) ≡ −2c mod p for p = 2^255 + c.
	 */
	private int specialConst;
	/**
	 * −N⁻¹ mod 2^32 from inverseWord; a Montgomery round multiplies the lowest word by it so
	 * adding q·N clears that word.
	 */
	private int invConst;

	/**
	 * Mode 2: R² mod N with R = 2^(32·(hWordsNum − sContDif)); other modes: the inverse of R mod
	 * N. invert multiplies by it to remove the power of two left by the almost-inverse.
	 */
	private final int[] $mFromN;
	private final int[] prodBuf, sqrBuf;
	private final int[] $tmpA, $tmpB, $tmpRes, $tmpPowA, $tmpPowB;
	/**
	 * wideBuf holds double-length values for divideWide; redBuf has one word more than a
	 * double-length product so the final Montgomery carry has a place.
	 */
	private final int[] wideBuf, redBuf;
	private final int[] $gcdU, $gcdV, $gcdA, $gcdB;
	private final int[] $mTmp, $mbQ, $mbA, $mbTmp;
	private final int[] $iA, $iB, $iC, $iD, $iTmp;
	/**
	 * Odd powers x, x^3 … x^31 of the last first base used without a table; precA[0] doubles as a
	 * cache key.
	 */
	private final int[][] precA;
	/**
	 * One int per exponent bit: recode stores each odd window value at the bit of its lowest one
	 * and zero elsewhere.
	 */
	private final int[] aTabBuf;
	private final int[][] precB;
	private final int[] bTabBuf;
	
	/**
	 * Готовит арифметику для указанного модуля; способ редукции выбирается
	 * автоматически.
	 *  
	 *  @param mod модуль.
	 */
	
	public MontgomeryField(int[] mod) {
		this(mod, 0);
	}
	
	/**
	 * Тоже самое, что и {@link #MontgomeryField(int[])}, но с явным выбором
	 * способа редукции.
	 * 
	 * @param mod
	 *            модуль.
	 * @param modeOverride
	 *            при 1 используется преобразование Монтгомери; при 2 для
	 *            8-словных модулей специальной формы используется специальная
	 *            редукция, иначе Монтгомери; в прочих случаях редукция делением,
	 *            а возведение в степень выполняется вложенным полем в режиме 2.
	 */

	public MontgomeryField(int[] mod, int modeOverride) {
		// The array is kept by reference, not copied, so later changes to mod change the field.
		modulus = mod;
		hWordsNum = mod.length;
		reducer = new BigIntCore(hWordsNum);
		lastWord = hWordsNum - 1;
		sContDif = hWordsNum - Utils.wordLength(mod);
		rModN = new int[hWordsNum];
		rModSqr = new int[hWordsNum];
		sContentOne = reducer.getModulus();
		prodBuf = new int[hWordsNum << 1];
		sqrBuf = new int[hWordsNum << 1];
		wideBuf = new int[hWordsNum << 1];
		redBuf = new int[(hWordsNum << 1) + 1];
		$gcdU = new int[hWordsNum];
		$gcdV = new int[hWordsNum];
		$gcdA = new int[hWordsNum];
		$gcdB = new int[hWordsNum];
		$iA = new int[hWordsNum];
		$iB = new int[hWordsNum];
		$iC = new int[hWordsNum];
		$iD = new int[hWordsNum];
		$iTmp = new int[hWordsNum];
		$tmpA = new int[hWordsNum];
		$tmpB = new int[hWordsNum];
		$tmpRes = new int[hWordsNum];
		$tmpPowA = new int[hWordsNum];
		$tmpPowB = new int[hWordsNum];
		$mTmp = new int[hWordsNum << 1];
		$mbTmp = new int[hWordsNum << 1];
		$mbQ = new int[hWordsNum];
		$mbA = new int[hWordsNum];
		$mFromN = new int[hWordsNum];
		// hWordsNum << 5 entries, one per bit of an exponent with as many words as the modulus.
		aTabBuf = new int[hWordsNum << 5];
		precA = new int[16][hWordsNum];
		bTabBuf = new int[hWordsNum << 5];
		precB = new int[16][hWordsNum];
		// Runs last because it uses reducer, the buffers and fromMont.
		initMode(modeOverride);
	}
	
	/**
	 * Sets mcMode from the override, builds the nested field or invConst, then derives rModN and
	 * $mFromN, whose values depend on the chosen mode.
	 */
	private void initMode(int type) {
		switch (type) {
		case 0:
			mcMode = 1;
			// Division mode keeps a mode-2 field over the same modulus for exponentiation; the
			// default case below does the same for any override other than 1 and 2.
			sub = new MontgomeryField(modulus, 2);
			break;
		case 1:
			// invConst is an inverse only for an odd modulus, since an even low word has no
			// inverse mod 2^32.
			mcMode = 2;
			invConst = inverseWord(modulus);
			break;
		case 2:
			if (hWordsNum == 8) {
				// All words 0xFFFFFFFF except the low one: modulus = 2^256 − k.
				if (modulus[0] == -1) {
					int i;
					for (i = 0; i < lastWord; i++)
						if (modulus[i] != -1)
							break;
					if (i == lastWord) {
						mcMode = 3;
						specialConst = -modulus[lastWord];
					}
				} else if (modulus[0] == Integer.MIN_VALUE) {
					int i;
					for (i = 1; i < lastWord; i++) {
						if (modulus[i] != 0)
							break;
					}
					if (i == lastWord && modulus[lastWord] > 0) {
						mcMode = 4;
						specialConst = modulus[lastWord] << 1;
					}
				}
			}
			// mcMode still holds its default 0 when no special form matched, so fall back to
			// Montgomery.
			if (mcMode == 0) {
				mcMode = 2;
				invConst = inverseWord(modulus);
			}
			break;
		default:
			mcMode = 1;
			sub = new MontgomeryField(modulus, 2);
			break;
		}
		// fromMont depends on mcMode, so these come after it is fixed.
		fromMont(reducer.getOne(), rModN);
		fromMont(reducer.getTwo(), rModSqr);
		// wideBuf holds all one bits below its 2·sContDif zero words, i.e. R² − 1; that remainder
		// plus one is R² mod N.
		if (mcMode == 2) {
			for (int i = 0; i < sContDif << 1; i++)
				wideBuf[i] = 0;
			for (int i = sContDif << 1; i < hWordsNum << 1; i++)
				wideBuf[i] = -1;
			reducer.divideWide(wideBuf, modulus, null, $mFromN);
			reducer.add($mFromN, reducer.getOne(), $mFromN);
			return;
		}
		// Other modes: after the reset, a single 1 word at position hWordsNum − 1 + sContDif makes
		// the wide value R; its inverse mod N is stored.
		Utils.copy(sContentOne, wideBuf);
		wideBuf[hWordsNum - 1 + sContDif] = 1;
		reducer.divideWide(wideBuf, modulus, null, $tmpA);
		invertBinary($tmpA, $mFromN);
	}

	/**
	 * @return базовая целочисленная арифметика.
	 */
	public final BigIntCore getReducer() {
		return reducer;
	}

	/**
	 * @return модуль, с которым работает {@link MontgomeryField}.
	 */
	public final int[] getModulus() {
		return modulus;
	}

	/**
	 * Переводит <i>x</i> в рабочее представление поля: в режиме Монтгомери
	 * умножает на R по модулю, иначе просто копирует.
	 * 
	 * @param x
	 *            Число <i>x</i>, которое необходимо преобразовать.
	 * @param result
	 *            Преобразованное число будет сохранено в этом массиве.
	 */

	public final void fromMont(int[] x, int[] result) {
		// Mode 2: x sits sContDif words into the double-length wideBuf, leaving hWordsNum −
		// sContDif reset words below it, so the wide value is x·R and the remainder is the
		// Montgomery form x·R mod N. Other modes use plain residues, so a copy suffices.
		if (mcMode == 2) {
			Utils.copy(sContentOne, wideBuf);
			System.arraycopy(x, 0, wideBuf, sContDif, hWordsNum);
			reducer.divideWide(wideBuf, modulus, null, result);
			return;
		}
		Utils.copy(x, result);
	}

	/**
	 * Переводит <i>x</i> из рабочего представления поля в обычное: в режиме
	 * Монтгомери выполняет редукцию Монтгомери, иначе просто копирует.
	 * 
	 * @param x
	 *            число, которое необходимо преобразовать.
	 * @param result
	 *            Преобразованное число будет сохранено в этом массиве.
	 */
	
	public final void reduceWide(int[] x, int[] result) {
		// Mode 2 runs one Montgomery reduction, dividing by R mod N, which takes x·R back to x;
		// other modes copy.
		if (mcMode == 2) {
			montgomeryReduce(x, result);
			return;
		}
		Utils.copy(x, result);
	}
	
	/**
	 * Сложение по модулю.
	 */
	
	public final void addMod(int[] x, int[] y, int[] result) {
		// Inputs are expected below the modulus, so the sum is below 2N and one subtraction
		// suffices; a carry out of the top word also means the sum is at least N.
		if (reducer.add(x, y, result) > 0 || BigIntCore.compare(result, modulus) >= 0) {
			reducer.subtract(result, modulus, result);
		}
	}
	
	/**
	 * Вычитание по модулю.
	 */
	
	public final void subMod(int[] x, int[] y, int[] result) {
		 // A negative return marks a borrow; adding the modulus wraps the result back into range.
		 if (reducer.subtract(x, y, result) < 0) {
			reducer.add(result, modulus, result);
		 }
	}

	/**
	 * Умножение по модулю.
	 * 
	 * @param x
	 * @param y
	 * @param result массив для результата, может совпадать с <i>x</i> или <i>y</i>.
	 */
	
	public final void multiply(int[] x, int[] y, int[] result) {
		// Nine 29-bit limbs cover 261 ≥ 256 bits, so a limb product stays under 2^58, and even a
		// product of two sums of four limbs (each under 2^31) stays under 2^62, within a signed
		// long. The product goes to prodBuf, so result may alias x or y.
		if (hWordsNum == 8) {
			// 256 бит: девять 29-битных частей, произведение по схеме Карацубы
			int[] partialMul = prodBuf;
			int x0 = x[0];
			int x1 = x[1];
			int x2 = x[2];
			int x3 = x[3];
			int x4 = x[4];
			int x5 = x[5];
			int x6 = x[6];
			int x7 = x[7];
			// Limb i holds bits 29i to 29i + 28 counted from x7, the least significant word; xl1
			// takes the top 3 bits of x7 and the low 26 bits of x6.
			long xl0 = x7 & 0x1fffffff;
			long xl1 = x7 >>> 29 | (x6 & 0x3ffffff) << 3;
			long xl2 = x6 >>> 26 | (x5 & 0x7fffff) << 6;
			long xl3 = x5 >>> 23 | (x4 & 0xfffff) << 9;
			long xl4 = x4 >>> 20 | (x3 & 0x1ffff) << 12;
			long xl5 = x3 >>> 17 | (x2 & 0x3fff) << 15;
			long xl6 = x2 >>> 14 | (x1 & 0x7ff) << 18;
			long xl7 = x1 >>> 11 | (x0 & 0xff) << 21;
			long xl8 = x0 >>> 8;
			int y0 = y[0];
			int y1 = y[1];
			int y2 = y[2];
			int y3 = y[3];
			int y4 = y[4];
			int y5 = y[5];
			int y6 = y[6];
			int y7 = y[7];
			long yl0 = y7 & 0x1fffffff;
			long yl1 = y7 >>> 29 | (y6 & 0x3ffffff) << 3;
			long yl2 = y6 >>> 26 | (y5 & 0x7fffff) << 6;
			long yl3 = y5 >>> 23 | (y4 & 0xfffff) << 9;
			long yl4 = y4 >>> 20 | (y3 & 0x1ffff) << 12;
			long yl5 = y3 >>> 17 | (y2 & 0x3fff) << 15;
			long yl6 = y2 >>> 14 | (y1 & 0x7ff) << 18;
			long yl7 = y1 >>> 11 | (y0 & 0xff) << 21;
			long yl8 = y0 >>> 8;
			long p0 = xl0 * yl0;
			long p1 = xl1 * yl1;
			long p2 = xl2 * yl2;
			long p3 = xl3 * yl3;
			long p4 = xl4 * yl4;
			long p5 = xl5 * yl5;
			long p6 = xl6 * yl6;
			long p7 = xl7 * yl7;
			long p8 = xl8 * yl8;
			// kij = xi·yj + xj·yi by Karatsuba; k02 adds p1 back so it is the whole middle column
			// of a 3-limb block, x0y2 + x1y1 + x2y0.
			long k01 = (xl1 + xl0) * (yl1 + yl0) - p1 - p0;
			long k02 = (xl2 + xl0) * (yl2 + yl0) - p2 - p0 + p1;
			long k12 = (xl2 + xl1) * (yl2 + yl1) - p2 - p1;
			long k34 = (xl4 + xl3) * (yl4 + yl3) - p4 - p3;
			long k35 = (xl5 + xl3) * (yl5 + yl3) - p5 - p3 + p4;
			long k45 = (xl5 + xl4) * (yl5 + yl4) - p5 - p4;
			long k67 = (xl7 + xl6) * (yl7 + yl6) - p7 - p6;
			long k68 = (xl8 + xl6) * (yl8 + yl6) - p8 - p6 + p7;
			long k78 = (xl8 + xl7) * (yl8 + yl7) - p8 - p7;
			// Second Karatsuba level: the three 3-limb blocks are added pairwise, so cross
			// products between blocks come from three more 3×3 products, and subtracting the
			// in-block terms recovers each column.
			long xa2 = xl5 + xl2;
			long xa1 = xl4 + xl1;
			long xa0 = xl3 + xl0;
			long ya2 = yl5 + yl2;
			long ya1 = yl4 + yl1;
			long ya0 = yl3 + yl0;
			long pa0 = xa0 * ya0;
			long pa1 = xa1 * ya1;
			long pa2 = xa2 * ya2;
			long xb2 = xl8 + xl2;
			long xb1 = xl7 + xl1;
			long xb0 = xl6 + xl0;
			long yb2 = yl8 + yl2;
			long yb1 = yl7 + yl1;
			long yb0 = yl6 + yl0;
			long pb0 = xb0 * yb0;
			long pb1 = xb1 * yb1;
			long pb2 = xb2 * yb2;
			long xc2 = xl8 + xl5;
			long xc1 = xl7 + xl4;
			long xc0 = xl6 + xl3;
			long yc2 = yl8 + yl5;
			long yc1 = yl7 + yl4;
			long yc0 = yl6 + yl3;
			long pc0 = xc0 * yc0;
			long pc1 = xc1 * yc1;
			long pc2 = xc2 * yc2;
			// Column s_k gathers every xi·yj with i + j = k plus the carry from column k − 1,
			// keeping 29 bits as r_k; all column sums are non-negative, so unsigned shifts are
			// correct.
			long c0 = p0 >>> 29;
			long r0 = p0 & 0x1fffffffL;
			long s1 = c0 + k01;
			long c1 = s1 >>> 29;
			long r1 = s1 & 0x1fffffffL;
			long s2 = c1 + k02;
			long c2 = s2 >>> 29;
			long r2 = s2 & 0x1fffffffL;
			long s3 = c2 + (k12 + (pa0 - p0 - p3));
			long c3 = s3 >>> 29;
			long r3 = s3 & 0x1fffffffL;
			long s4 = c3 + (p2 + ((xa1 + xa0) * (ya1 + ya0) - pa1 - pa0 - k01 - k34));
			long c4 = s4 >>> 29;
			long r4 = s4 & 0x1fffffffL;
			long s5 = c4 + ((xa2 + xa0) * (ya2 + ya0) - pa2 - pa0 + pa1 - k02 - k35);
			long c5 = s5 >>> 29;
			long r5 = s5 & 0x1fffffffL;
			long s6 = c5 + ((xa2 + xa1) * (ya2 + ya1) - pa2 - pa1 - k12 - k45 + (pb0 - p6 - p0 + p3));
			long c6 = s6 >>> 29;
			long r6 = s6 & 0x1fffffffL;
			long s7 = c6 + (pa2 - p2 - p5 + ((xb1 + xb0) * (yb1 + yb0) - pb1 - pb0 - k67 - k01 + k34));
			long c7 = s7 >>> 29;
			long r7 = s7 & 0x1fffffffL;
			long s8 = c7 + ((xb2 + xb0) * (yb2 + yb0) - pb2 - pb0 + pb1 - k68 - k02 + k35);
			long c8 = s8 >>> 29;
			long r8 = s8 & 0x1fffffffL;
			long s9 = c8 + ((xb2 + xb1) * (yb2 + yb1) - pb2 - pb1 - k78 - k12 + k45 + (pc0 - p6 - p3));
			long c9 = s9 >>> 29;
			long r9 = s9 & 0x1fffffffL;
			long s10 = c9 + (pb2 - p8 - p2 + p5 + ((xc1 + xc0) * (yc1 + yc0) - pc1 - pc0 - k67 - k34));
			long c10 = s10 >>> 29;
			long r10 = s10 & 0x1fffffffL;
			long s11 = c10 + ((xc2 + xc0) * (yc2 + yc0) - pc2 - pc0 + pc1 - k68 - k35);
			long c11 = s11 >>> 29;
			long r11 = s11 & 0x1fffffffL;
			long s12 = c11 + ((xc2 + xc1) * (yc2 + yc1) - pc2 - pc1 - k78 - k45 + p6);
			long c12 = s12 >>> 29;
			long r12 = s12 & 0x1fffffffL;
			long s13 = c12 + (pc2 - p8 - p5 + k67);
			long c13 = s13 >>> 29;
			long r13 = s13 & 0x1fffffffL;
			long s14 = c13 + k68;
			long c14 = s14 >>> 29;
			long r14 = s14 & 0x1fffffffL;
			long s15 = c14 + k78;
			long c15 = s15 >>> 29;
			long r15 = s15 & 0x1fffffffL;
			long s16 = c15 + p8;
			long c16 = s16 >>> 29;
			long r16 = s16 & 0x1fffffffL;
			// Repacks the columns into 32-bit words, least significant at index 15: r_k starts at
			// bit 29k, so word 6, bits 288–319, takes r9 from its bit 27, r10 shifted by 2 and r11
			// by 31.
			partialMul[15] = (int) (r1 << 29 | r0);
			partialMul[14] = (int) (r2 << 26 | r1 >>> 3);
			partialMul[13] = (int) (r3 << 23 | r2 >>> 6);
			partialMul[12] = (int) (r4 << 20 | r3 >>> 9);
			partialMul[11] = (int) (r5 << 17 | r4 >>> 12);
			partialMul[10] = (int) (r6 << 14 | r5 >>> 15);
			partialMul[9] = (int) (r7 << 11 | r6 >>> 18);
			partialMul[8] = (int) (r8 << 8 | r7 >>> 21);
			partialMul[7] = (int) (r9 << 5 | r8 >>> 24);
			partialMul[6] = (int) (r11 << 31 | r10 << 2 | r9 >>> 27);
			partialMul[5] = (int) (r12 << 28 | r11 >>> 1);
			partialMul[4] = (int) (r13 << 25 | r12 >>> 4);
			partialMul[3] = (int) (r14 << 22 | r13 >>> 7);
			partialMul[2] = (int) (r15 << 19 | r14 >>> 10);
			partialMul[1] = (int) (r16 << 16 | r15 >>> 13);
			partialMul[0] = (int) (c16 << 13 | r16 >>> 16);
		}
		else if (hWordsNum == 32) {
			// Schoolbook product: the row for x[i] adds x[i]·y into partialMul ending at word i +
			// 32, two words of y per inner step, carry in the top half of tmpofw.
			int[] partialMul = prodBuf; int[] y255 = y; int[] x255 = x;
			
			for (int i = 63; i >= 0; i--)
				partialMul[i] = 0;
			for (int j, i = 31; i >= 0; i--) {
				long tmpofw = 0;
				// j steps by 2 and also reads y[j − 1], so this path relies on an even word count
				// such as 32.
				for (j = 31; j >= 0; j -= 2) {
					tmpofw = (partialMul[i + j + 1] & 0xffffffffL)
							+ (x255[i] & 0xffffffffL)
							* (y255[j] & 0xffffffffL) + (tmpofw >>> 32);
					partialMul[i + j + 1] = (int) tmpofw;
					tmpofw = (partialMul[i + j] & 0xffffffffL)
							+ (x255[i] & 0xffffffffL)
							* (y255[j - 1] & 0xffffffffL) + (tmpofw >>> 32);
					partialMul[i + j] = (int) tmpofw;
				}
				// The last inner step writes index i + 1, leaving index i for the row's final
				// carry.
				partialMul[i] = (int) (tmpofw >>> 32);
			}
		}
		else reducer.multiply(x, y, prodBuf);
		modReduce(prodBuf, result);
	}

	/**
	 * Умножение по модулю через деление с остатком; промежуточный буфер
	 * затирается.
	 */

	public final void montMultiply(int[] x, int[] y, int[] result) {
		// Always reduces by division whatever mcMode is, so operands act as plain residues;
		// prodBuf is cleared afterwards.
		reducer.multiply(x, y, prodBuf);
		reducer.divideWide(prodBuf, modulus, null, result);
		Utils.clean(prodBuf);
	}

	/**
	 * Возведение в квадрат с редукцией по модулю.
	 * 
	 * @param x
	 * @param result массив для результата может совпадать с массивом x
	 */

	public final void square(int[] x, int[] result) {
		// 8 words: each column sums its cross products xi·xj (i < j) once, doubles the sum, then
		// adds the square term on even columns; index 0 is the most significant word.
		if (hWordsNum == 8) {
			// 256 бит: столбцами, удвоенные перекрёстные произведения
			int[] partialSqr = sqrBuf;
			long x0 = x[0] & 0xffffffffL;
			long x1 = x[1] & 0xffffffffL;
			long x2 = x[2] & 0xffffffffL;
			long x3 = x[3] & 0xffffffffL;
			long x4 = x[4] & 0xffffffffL;
			long x5 = x[5] & 0xffffffffL;
			long x6 = x[6] & 0xffffffffL;
			long x7 = x[7] & 0xffffffffL;
			long sq7 = x7 * x7;
			long m76 = x7 * x6;
			// Doubling a 64-bit product without overflow: bits from 31 up go to the next column,
			// the low 31 bits shifted left stay here.
			long hi76 = m76 >>> 31;
			long w14 = ((m76 & 0x7fffffffL) << 1) + (sq7 >>> 32);
			long c14 = hi76 + (w14 >>> 32);
			long m75 = x7 * x5;
			long hi75 = m75 >>> 31;
			long t13 = ((m75 & 0x7fffffffL) << 1) + c14;
			long u13 = hi75 + (t13 >>> 32);
			long w13 = (t13 & 0xffffffffL) + x6 * x6;
			long c13 = u13 + (w13 >>> 32);
			long m74 = x7 * x4;
			long hi74 = m74 >>> 32;
			// With two or more cross products, low halves are summed first and the sum and its
			// high part are doubled afterwards.
			long s12 = (m74 & 0xffffffffL) + x6 * x5;
			long u12 = hi74 + (s12 >>> 32);
			long w12 = ((s12 & 0xffffffffL) << 1) + c13;
			long c12 = (u12 << 1) + (w12 >>> 32);
			long m73 = x7 * x3;
			long hi73 = m73 >>> 32;
			long s11 = (m73 & 0xffffffffL) + x6 * x4;
			long u11 = hi73 + (s11 >>> 32);
			long t11 = ((s11 & 0xffffffffL) << 1) + c12;
			long v11 = (u11 << 1) + (t11 >>> 32);
			// Square terms such as x5² appear once, so they are added after doubling.
			long w11 = (t11 & 0xffffffffL) + x5 * x5;
			long c11 = v11 + (w11 >>> 32);
			long m72 = x7 * x2;
			long hi72 = m72 >>> 32;
			long s10a = (m72 & 0xffffffffL) + x6 * x3;
			long u10a = hi72 + (s10a >>> 32);
			long s10 = (s10a & 0xffffffffL) + x5 * x4;
			long u10 = u10a + (s10 >>> 32);
			long w10 = ((s10 & 0xffffffffL) << 1) + c11;
			long c10 = (u10 << 1) + (w10 >>> 32);
			long m71 = x7 * x1;
			long hi71 = m71 >>> 32;
			long s9a = (m71 & 0xffffffffL) + x6 * x2;
			long u9a = hi71 + (s9a >>> 32);
			long s9 = (s9a & 0xffffffffL) + x5 * x3;
			long u9 = u9a + (s9 >>> 32);
			long t9 = ((s9 & 0xffffffffL) << 1) + c10;
			long v9 = (u9 << 1) + (t9 >>> 32);
			long w9 = (t9 & 0xffffffffL) + x4 * x4;
			long c9 = v9 + (w9 >>> 32);
			long m70 = x7 * x0;
			long hi70 = m70 >>> 32;
			long s8a = (m70 & 0xffffffffL) + x6 * x1;
			long u8a = hi70 + (s8a >>> 32);
			long s8b = (s8a & 0xffffffffL) + x5 * x2;
			long u8b = u8a + (s8b >>> 32);
			long s8 = (s8b & 0xffffffffL) + x4 * x3;
			long u8 = u8b + (s8 >>> 32);
			long w8 = ((s8 & 0xffffffffL) << 1) + c9;
			long c8 = (u8 << 1) + (w8 >>> 32);
			long m60 = x6 * x0;
			long hi60 = m60 >>> 32;
			long s7a = (m60 & 0xffffffffL) + x5 * x1;
			long u7a = hi60 + (s7a >>> 32);
			long s7 = (s7a & 0xffffffffL) + x4 * x2;
			long u7 = u7a + (s7 >>> 32);
			long t7 = ((s7 & 0xffffffffL) << 1) + c8;
			long v7 = (u7 << 1) + (t7 >>> 32);
			long w7 = (t7 & 0xffffffffL) + x3 * x3;
			long c7 = v7 + (w7 >>> 32);
			long m50 = x5 * x0;
			long hi50 = m50 >>> 32;
			long s6a = (m50 & 0xffffffffL) + x4 * x1;
			long u6a = hi50 + (s6a >>> 32);
			long s6 = (s6a & 0xffffffffL) + x3 * x2;
			long u6 = u6a + (s6 >>> 32);
			long w6 = ((s6 & 0xffffffffL) << 1) + c7;
			long c6 = (u6 << 1) + (w6 >>> 32);
			long m40 = x4 * x0;
			long hi40 = m40 >>> 32;
			long s5 = (m40 & 0xffffffffL) + x3 * x1;
			long u5 = hi40 + (s5 >>> 32);
			long t5 = ((s5 & 0xffffffffL) << 1) + c6;
			long v5 = (u5 << 1) + (t5 >>> 32);
			long w5 = (t5 & 0xffffffffL) + x2 * x2;
			long c5 = v5 + (w5 >>> 32);
			long m30 = x3 * x0;
			long hi30 = m30 >>> 32;
			long s4 = (m30 & 0xffffffffL) + x2 * x1;
			long u4 = hi30 + (s4 >>> 32);
			long w4 = ((s4 & 0xffffffffL) << 1) + c5;
			long c4 = (u4 << 1) + (w4 >>> 32);
			long m20 = x2 * x0;
			long hi20 = m20 >>> 31;
			long t3 = ((m20 & 0x7fffffffL) << 1) + c4;
			long u3 = hi20 + (t3 >>> 32);
			long w3 = (t3 & 0xffffffffL) + x1 * x1;
			long c3 = u3 + (w3 >>> 32);
			long m10 = x1 * x0;
			long hi10 = m10 >>> 31;
			long w2 = ((m10 & 0x7fffffffL) << 1) + c3;
			// x0² plus the last carry forms the top two words; the whole square is below 2^512, so
			// this unsigned sum cannot wrap.
			long w01 = x0 * x0 + (hi10 + (w2 >>> 32));
			partialSqr[0] = (int) (w01 >>> 32);
			partialSqr[1] = (int) w01;
			partialSqr[2] = (int) w2;
			partialSqr[3] = (int) w3;
			partialSqr[4] = (int) w4;
			partialSqr[5] = (int) w5;
			partialSqr[6] = (int) w6;
			partialSqr[7] = (int) w7;
			partialSqr[8] = (int) w8;
			partialSqr[9] = (int) w9;
			partialSqr[10] = (int) w10;
			partialSqr[11] = (int) w11;
			partialSqr[12] = (int) w12;
			partialSqr[13] = (int) w13;
			partialSqr[14] = (int) w14;
			partialSqr[15] = (int) sq7;
		} else {
			reducer.square(x, sqrBuf);
		}
		// sqrBuf is separate from x, so result may be x.
		modReduce(sqrBuf, result);
	}

	/**
	 * Возведение в степень по модулю.
	 */

	public final void power(int[] x, int[] y, int[] result) {
		multiExp(x, y, null, null, null, null, result);
	}

	/**
	 * Одновременное возведение в степень: result = x^y * q^z. Любое из
	 * оснований может быть null (но не оба). Если для основания передана
	 * таблица предвычислений из {@link #precompute(int[], int)}, используется
	 * она, иначе строится таблица нечётных степеней.
	 * 
	 * @param x
	 *            первое основание или null.
	 * @param y
	 *            первый показатель.
	 * @param tableA
	 *            таблица предвычислений для <i>x</i> или null.
	 * @param q
	 *            второе основание или null.
	 * @param z
	 *            второй показатель.
	 * @param tableB
	 *            таблица предвычислений для <i>q</i> или null.
	 * @param result
	 *            результат.
	 */
	
	public final void multiExp(int[] x, int[] y, int[][] tableA, int[] q, int[] z, int[][] tableB, int[] result) {
		// Division mode converts each base into the nested Montgomery field, exponentiates there
		// and leaves Montgomery form with reduceWide; tables are passed through unchanged.
		if (mcMode == 1) {
			int[] base = $tmpA;
			int[] base2 = $tmpB;
			if (x != null) {
				sub.fromMont(x, base);
			} else {
				base = null;
			}
			if (q != null) {
				sub.fromMont(q, base2);
			} else {
				base2 = null;
			}
			sub.multiExp(base, y, tableA, base2, z, tableB, result);
			sub.reduceWide(result, result);
			return;
		}
		if (x == null && q == null)throw new RuntimeException("a && y are null");
		int mbs = 0, mbs2 = 0;
		// Without a table the exponent is recoded into odd windows of up to 5 bits, mbs is its top
		// bit index, and the odd-power table is rebuilt only if x differs from precA[0], the
		// previous base.
		if (x != null && tableA == null) {
			recode(y, aTabBuf);
			mbs = BigIntCore.bitLength(y) - 1;
			if (!BigIntCore.wordsEqual(x, precA[0]))
				buildTable(x, precA);
		}
		// precB has no cache check and is rebuilt on every call.
		if (q != null && tableB == null) {
			recode(z, bTabBuf);
			mbs2 = BigIntCore.bitLength(z) - 1;
			buildTable(q, precB);
		}

		int xbw = 0;
		int ybw = 0;
		int xT = 0;
		int yT = 0;
		// Comb for a 256-bit exponent with a table of 2^xT rows: teeth are xbw = ceil(256 / xT)
		// bits apart; a 16-row table gives xT = 4, xbw = 64 and 64 loop passes.
		if (x != null && tableA != null) {
			xT = BigIntCore.bitLengthOfInt(tableA.length) - 1;
			xbw = (xT + 256 - 1) / xT;
			mbs = xbw - 1;
		}
		if (q != null && tableB != null) {
			yT = BigIntCore.bitLengthOfInt(tableB.length) - 1;
			ybw = (yT + 256 - 1) / yT;
			mbs2 = ybw - 1;
		}
		// One pass per bit position of the longer exponent: square the shared accumulator, then
		// add each base's contribution for that position; starting from one needs no special first
		// step.
		int preicnt = mbs > mbs2 ? mbs : mbs2;
		Utils.copy(rModN, $tmpRes);
		for (; preicnt >= 0; preicnt--) {
			square($tmpRes, $tmpRes);
			if (x != null) windowStep($tmpRes, y, tableA, xbw, xT, aTabBuf, precA, preicnt);
			if (q != null) windowStep($tmpRes, z, tableB, ybw, yT, bTabBuf, precB, preicnt);
		}
		Utils.copy($tmpRes, result);
		Utils.clean(aTabBuf);
	}
	
	/**
	 * Applies one bit position for one base: comb lookup when a table is given, otherwise the
	 * recoded odd window.
	 */
	private void windowStep(int[] acc, int[] exponent, int[][] table, int step, int bits, int[] recoded, int[][] oddPowers, int preicnt) {
		if (table != null) {
			// Teeth sit at preicnt, preicnt + step, and so on, so only the last step passes pick
			// up bits.
			if (preicnt < step) {
				int w = 0;
				int gbits = exponent.length - 1;
				int bit;
				// Lowers the top tooth until its word index fits, so exponents shorter than
				// bits·step bits are never read past their first word.
				for (bit = preicnt + (bits - 1) * step; bit >>> 5 > gbits; bit -= step);
				for (; bit >= 0; bit -= step) {
					// Top tooth first, so tooth k lands at bit k of w, matching precompute where
					// index bit k stands for x^(2^(k·step)); Java masks the shift to bit & 31.
					// With bits = 4, step = 64, preicnt = 5 this reads bits 197, 133, 69 and 5.
					w = w << 1 | exponent[gbits - (bit >>> 5)] >>> bit & 1;
				}
				if (w != 0)
					multiply(acc, table[w], acc);
				return;
			}
			return;
		}
		int w;
		// A nonzero entry w is odd, and oddPowers[w >>> 1] holds x^w: w = 13 uses index 6.
		if (preicnt < recoded.length && (w = recoded[preicnt]) != 0)
			multiply(acc, oddPowers[w >>> 1], acc);
	}
	
	/**
	 * Предвычисляет таблицу для возведения <i>x</i> в степень с фиксированным
	 * основанием: элемент с индексом i - произведение степеней x^(2^(j*step))
	 * для установленных битов j индекса.
	 * 
	 * @see #multiExp(int[],int[],int[][],int[],int[],int[][],int[])
	 */

	public final int[][] precompute(int[] x, int useAddMaskBits) {
		// After round i, $tmpPowA is x^(2^(i·step)) and rows cnt to 2cnt − 1 are rows 0 to cnt − 1
		// times it. With bits = 2: step = 128, y[2] = x^(2^128), y[3] = x·x^(2^128). Exponents are
		// assumed to fit 256 bits.
		int step = (useAddMaskBits + 256 - 1) / useAddMaskBits;
		int[][] y = new int[1 << useAddMaskBits][hWordsNum];
		Utils.copy(x, $tmpPowA);
		Utils.copy(rModN, y[0]);
		Utils.copy(x, y[1]);
		for (int i = 1; i < useAddMaskBits; i++) {
			int cnt = 1 << i;
			for (int pi = 0; pi < step; pi++)
				square($tmpPowA, $tmpPowA);
			for (int pi = 0; pi < cnt; pi++)
				multiply(y[pi], $tmpPowA, y[cnt | pi]);
		}
		return y;
	}

	/**
	 * Сериализует таблицу предвычислений (без нулевого элемента).
	 * @see #decodeTable(byte[])
	 * @param x модуль, определяющий размер элемента в байтах
	 * @param y таблица
	 * @return байтовое представление таблицы
	 */
	
	public static byte[] encodeTable(int[] x, int[][] y) {
		// Each row takes the modulus byte length, bit length rounded up (255 bits gives 32 bytes);
		// row 0 is left out because decodeTable rebuilds it as one.
		int wb = BigIntCore.bitLength(x);
		wb = wb + 7 >>> 3;
		int zlen = y.length;
		byte[] zBuf = new byte[wb * (zlen - 1)];
		int z = 0;
		for (int i = 1; i < zlen; i++) {
			System.arraycopy(Utils.toByteArray(
							y[i], wb), 0, zBuf, z, wb);
			z += wb;
		}
		return zBuf;
	}

	/**
	 * Восстанавливает таблицу предвычислений из байтового представления.
	 * @see #encodeTable(int[],int[][])
	 */
	
	public final int[][] decodeTable(byte[] zBuf) {
		int y = BigIntCore.bitLength(modulus);
		y = (y + 7) >>> 3;
		// Row count is rounded down to a power of two: 480 bytes of 32-byte rows give 15 + 1 = 16,
		// bitLengthOfInt(16) − 1 = 4, a 16-row table.
		int zlen = zBuf.length / y + 1;
		zlen = BigIntCore.bitLengthOfInt(zlen) - 1;
		// Rejects lengths not divisible by modulus.length and tables below 2^2 or above 2^21 rows.
		if (zBuf.length % modulus.length != 0 || zlen < 2 || zlen > 21)
			throw new IllegalArgumentException(
					"illegal size of precomputations");
		int[][] table = new int[1 << zlen][];
		int z = 0;
		byte[] elementBytes = new byte[y];
		table[0] = new int[hWordsNum];
		System.arraycopy(rModN, 0, table[0], 0, hWordsNum);

		for (int i = 1, xlen = table.length; i < xlen; i++) {
			System.arraycopy(zBuf, z, elementBytes, 0, y);
			z += y;
			table[i] = Utils.fromByteArray(elementBytes, hWordsNum);
		}
		return table;
	}

	/**
	 * Перекодирует показатель в окна шириной до 5 бит: в позиции младшего
	 * бита окна записывается его нечётное значение.
	 */

	private static void recode(int[] x, int[] y) {
		// Scans from the top bit down, shifting bits into window; leading zeros keep it zero. When
		// window reaches 5 bits with its top set, trailing zeros are stripped and the odd value
		// stored at its lowest one. Example 52 = 110100: window is 11010 at bit 1, becomes 13,
		// y[2] = 13, and 13·2^2 = 52. y needs xlen·32 entries.
		int xlen = x.length;
		int window = 0;
		for (int i = (xlen << 5) - 1; i >= 0; i--) {
			// Zeroing as the scan moves down never clears a stored value, because stores go to
			// index i + seeked ≥ i.
			y[i] = 0;
			window = window << 1 | (x[xlen - 1 - (i >>> 5)] >>> i & 1);
			if ((window & 0x10) != 0) {
				int seeked = 0;
				while ((window & 1) == 0) {
					window >>= 1;
					seeked++;
				}
				y[i + seeked] = window;
				window = 0;
			}
		}
		// A partial window left at the bottom is stored at its lowest one.
		if (window != 0) {
			int seeked = 0;
			while ((window & 1) == 0) {
				window >>= 1;
				seeked++;
			}
			y[seeked] = window;
		}
	}

	/**
	 * Предвычисляет таблицу нечётных степеней x, x^3, x^5, .. x^31.
	 */
	
	private void buildTable(int[] x, int[][] y) {
		// Row i becomes x^(2i+1): x² is formed once and each row is the previous one times x².
		square(x, $tmpPowB);
		Utils.copy(x, y[0]);
		for (int i = 1; i < 16; i++)
			multiply(y[i-1], $tmpPowB, y[i]);
	}

	/**
	 * Редукция числа двойной длины <i>x</i> по модулю поля.
	 * 
	 * @param x
	 *            число двойной длины.
	 * @param result
	 *            Результат редукции.
	 */

	public final void modReduce(int[] x, int[] result) {
		switch (mcMode) {
		case 2: {
			// 32 words with a nonzero top word: each round picks q so redBuf[i + 31] becomes zero
			// and drops out, adding q·N along the window; the carry out of each window's top word
			// accumulates in carry.
			if (hWordsNum == 32 && modulus[0] != 0) {
				// редукция Монтгомери, развёрнутая для 32 слов
				int carry = 0;
				System.arraycopy(x, 0, redBuf, 0, 64);
				for (int i = 32; i > 0; i--) {
					long q = (redBuf[i + 31] & 0xffffffffL) * invConst & 0xffffffffL;
					long acc = (redBuf[i + 31] & 0xffffffffL) + (modulus[31] & 0xffffffffL) * q;
					for (int j = 30; j >= 0; j--) {
						acc = (redBuf[i + j] & 0xffffffffL) + (modulus[j] & 0xffffffffL) * q + (acc >>> 32);
						redBuf[i + j] = (int) acc;
					}
					long top = (redBuf[i - 1] & 0xffffffffL) + (acc >>> 32 & 0xffffffffL) + carry;
					redBuf[i - 1] = (int) top;
					carry = (int) (top >>> 32);
				}
				long diff = carry;
				int i = 0;
				// Compares the 32 result words with the modulus from the top, starting from carry;
				// a carry or a first differing word that is larger means the value is not below N.
				for (; diff == 0L && i < 32; diff = (redBuf[i] & 0xffffffffL) - (modulus[i] & 0xffffffffL), i++) {}
				// Value at least N: subtract once, borrow taken from the sign of diff.
				if (diff >= 0L) {
					for (int j = 31; j >= 0; j--) {
						diff = (redBuf[j] & 0xffffffffL) - (modulus[j] & 0xffffffffL) - (diff < 0L ? 1 : 0);
						result[j] = (int) diff;
					}
					return;
				}
				System.arraycopy(redBuf, 0, result, 0, 32);
				return;
			}
			montgomeryReduce(x, result);
			return;
		}
		case 3: {
			// модуль 2^256 - k: старшая половина умножается на k
			long tmp = 0L;
			// x = H·2^256 + L with H in words 0–7; since 2^256 ≡ k mod p, L + H·k is formed word
			// by word, carry in the top half of tmp.
			for (int i = lastWord; i >= 0; i--) {
				tmp = (tmp >>> 32) + (x[i] & 0xffffffffL) * specialConst
						+ (x[i + hWordsNum] & 0xffffffffL);
				result[i] = (int) tmp;
			}

			// c is the overflow above 256 bits; because the upper modulus words are all ones, the
			// quotient is estimated from c and result[0] with divisor 2^32 − 1, then lowered by
			// one if it exceeds a word or overshoots the next word.
			long c = tmp >>> 32;
			long top = c + (result[0] & 0xffffffffL);
			long q = c + top / 4294967295L;
			long rem = top % 4294967295L;

			if (q != 0L) {
				// XOR with the sign bit makes the signed comparison act as an unsigned one.
				if (q >= 4294967296L || (q * 4294967295L ^ 0x8000000000000000L)
						> ((rem << 32) + (result[1] & 0xffffffffL) ^ 0x8000000000000000L)) {
					q -= 1L;
				}

				// Subtracts q·p: q times the low modulus word, then q·(2^32 − 1) for each all-ones
				// word, borrow kept in the sign bit of tmp.
				long tmp2 = q * (modulus[lastWord] & 0xffffffffL);
				tmp = (result[lastWord] & 0xffffffffL) - (tmp2 & 0xffffffffL);
				result[lastWord] = (int) tmp;
				long qHigh = q * 4294967295L;

				for (int i = hWordsNum - 2; i >= 0; i--) {
					tmp2 = qHigh + (tmp2 >>> 32) + (tmp >>> 63);
					tmp = (result[i] & 0xffffffffL) - (tmp2 & 0xffffffffL);
					result[i] = (int) tmp;
				}

				// If the subtraction went below zero, p is added back once.
				if (c - (tmp2 >>> 32) - (tmp >>> 63) < 0L) {
					long sum = (result[lastWord] & 0xffffffffL)
							+ (modulus[lastWord] & 0xffffffffL);
					result[lastWord] = (int) sum;

					for (int i = hWordsNum - 2; i >= 0; i--) {
						sum = (result[i] & 0xffffffffL) + 4294967295L + (sum >>> 32);
						result[i] = (int) sum;
					}
				}
			}
			return;
		}
		case 4: {
			// модуль 2^255 + k/2: старшая половина умножается на k и вычитается
			long tmp = 0L, tmp2 = 0L;

			// With p = 2^255 + c, x ≡ L − 2c·H; the loop forms the negation 2c·H − L, product
			// carry in tmp and borrow in the sign of tmp2.
			for (int i = lastWord; i >= 0; i--) {
				tmp2 = ((tmp = (tmp >>> 32) + (x[i] & 0xffffffffL)
						* specialConst) & 0xffffffffL) - (x[i + hWordsNum] & 0xffffffffL)
						- (tmp2 >>> 63);
				result[i] = (int) tmp2;
			}

			long high = (tmp >>> 32) - (tmp2 >>> 63);
			long highWord = high & 0xffffffffL;
			// Negative: two's complement negation over 8 words gives L − 2c·H ≡ x; if that is not
			// below p, p is subtracted as c from the low word and 2^31 from the top word.
			if (high < 0L) {
				long neg = 0L;
				for (int i = lastWord; i >= 0; i--) {
					neg = -(result[i] & 0xffffffffL) - (neg >>> 63);
					result[i] = (int) neg;
				}

				int c = 0;

				for (int i = 0; i < hWordsNum; i++) {
					if (result[i] != modulus[i]) {
						c = (result[i] ^ 0x80000000) > (modulus[i] ^
								0x80000000) ? 1 : -1;
						break;
					}
				}

				if (c >= 0) {
					long diff = (result[lastWord] & 0xffffffffL)
							- (specialConst >>> 1);
					result[lastWord] = (int) diff;

					for (int i = hWordsNum - 2; i > 0; i--) {
						diff = (result[i] & 0xffffffffL) - (diff >>> 63);
						result[i] = (int) diff;
					}
					result[0] = (int) ((result[0] & 0xffffffffL) -
							2147483648L - (diff >>> 63));
				}
				return;
			}

			long q;
			// Otherwise v ≡ −x: q estimates v / 2^255 from high and the top bit of result[0],
			// capped below 2^32, and q·c plus q·2^31 in the top word is subtracted.
			if ((q = (highWord << 1) + (result[0] >>> 31)) >= 4294967296L) {
				q -= 1L;
			}
			long sub = q * (specialConst >>> 1);
			long diff = (result[lastWord] & 0xffffffffL) - (sub & 0xffffffffL);
			result[lastWord] = (int) diff;

			for (int i = hWordsNum - 2; i > 0; i--) {
				sub = (sub >>> 32) + (diff >>> 63);
				diff = (result[i] & 0xffffffffL) - (sub & 0xffffffffL);
				result[i] = (int) diff;
			}
			long subTop = q * 2147483648L + (sub >>> 32) + (diff >>> 63);
			long diffTop = (result[0] & 0xffffffffL) - (subTop & 0xffffffffL);
			result[0] = (int) diffTop;

			// Below zero means negation yields q·p − v ≡ x; otherwise v − q·p ≡ −x and p minus it
			// is formed: c minus the low word, negated middle words, 2^31 minus the top word.
			if (highWord - (subTop >>> 32) - (diffTop >>> 63) < 0L) {
				long neg = 0L;
				for (int i = lastWord; i >= 0; i--) {
					neg = -(result[i] & 0xffffffffL) - (neg >>> 63);
					result[i] = (int) neg;
				}
			} else {
				int c = result[lastWord];
				long neg = (specialConst >>> 1) - (result[lastWord] & 0xffffffffL);
				result[lastWord] = (int) neg;

				for (int i = lastWord - 1; i > 0; i--) {
					c |= result[i];
					neg = -(result[i] & 0xffffffffL) - (neg >>> 63);
					result[i] = (int) neg;
				}

				int all = c | result[0];
				result[0] = (int) (2147483648L - (result[0] & 0xffffffffL) - (neg >>> 63));
				// A zero difference would leave p itself, so sContentOne is stored instead.
				if (all == 0) System.arraycopy(sContentOne, 0, result, 0, result.length);
			}
			return;
		}
		default:
			reducer.divideWide(x, modulus, null, result);
			return;
		}
	}
	
	/**
	 * a⁻¹ mod 2^bitLen from the low word of a: inverseWord gives −a⁻¹ mod 2^32, negated back and
	 * masked.
	 */
	private final static int lowBitsInverse(int[] a, int bitLen) {
		final int inverseA = (inverseWord(a));
		// Java reduces 1 << 32 to 1 << 0, so a full word skips the mask.
		if (bitLen == 32) return -inverseA;
		return -inverseA & ((1 << bitLen) - 1);
	}
	
	/**
	 * Обратный элемент по нечётному модулю бинарным алгоритмом Евклида.
	 */

	private void invertBinary(int[] x, int[] result) {
		// Binary extended Euclid keeping u ≡ A·x and v ≡ B·x (mod N); when u or v reaches one, its
		// coefficient is x⁻¹. x must be coprime to the odd modulus.
		if (BigIntCore.wordsEqual(x, reducer.getOne())) {
			Utils.copy(x, result);
			return;
		}

		Utils.copy(x, $gcdU);
		Utils.copy(modulus, $gcdV);
		Utils.copy(reducer.getOne(), $gcdA);
		Utils.copy(reducer.getModulus(), $gcdB);

		while (!BigIntCore.wordsEqual($gcdU, reducer.getOne()) && !BigIntCore.wordsEqual($gcdV, reducer.getOne())) {
			while (($gcdU[lastWord] & 1) == 0) {
				BigIntCore.shiftRightInto($gcdU, 0, 1, $gcdU);
				int carry = 0;
				// Halving A mod N: an odd A is made even by adding the odd N, and the carry out of
				// that addition enters as the new top bit of the shift.
				if (($gcdA[lastWord] & 1) != 0)
					carry = reducer.add($gcdA, modulus, $gcdA);
				BigIntCore.shiftRightInto($gcdA, carry, 1, $gcdA);
			}
			while (($gcdV[lastWord] & 1) == 0) {
				BigIntCore.shiftRightInto($gcdV, 0, 1, $gcdV);
				int carry = 0;
				if (($gcdB[lastWord] & 1) != 0)
					carry = reducer.add($gcdB, modulus, $gcdB);
				BigIntCore.shiftRightInto($gcdB, carry, 1, $gcdB);
			}
			// Subtracting the smaller from the larger keeps both relations, with subMod on the
			// coefficients.
			if (BigIntCore.compare($gcdU, $gcdV) >= 0) {
				reducer.subtract($gcdU, $gcdV, $gcdU);
				subMod($gcdA, $gcdB, $gcdA);
				continue;
			}
			reducer.subtract($gcdV, $gcdU, $gcdV);
			subMod($gcdB, $gcdA, $gcdB);
		}
		if (BigIntCore.wordsEqual($gcdU, reducer.getOne())) {
			Utils.copy($gcdA, result);
			return;
		}
		Utils.copy($gcdB, result);
	}

	/**
	 * Вычисление обратного по модулю элемента.
	 * 
	 * @param x
	 *            элемент поля, для которого ищется обратный.
	 * @param result
	 *            обратный к x элемент.
	 */

	public final void invert(int[] x, int[] result) {
		// Even N = 2^e·m, m odd: x⁻¹ is assembled by CRT from a = x⁻¹ mod m and b = x⁻¹ mod 2^e as
		// a·2^e·(2^−e mod m) + b·m·(m⁻¹ mod 2^e). For N = 12, x = 5: a = 2, b = 1, giving 8 + 9 =
		// 17 ≡ 5, and 5·5 ≡ 1.
		if ((modulus[lastWord] & 1) == 0) {
			// чётный модуль: обращение по нечётной части и по степени двойки
			int zeroBits;
			int length = modulus.length;
			if (length == 0) {
				zeroBits = -1;
			} else {
				int ct;
				// e counts 32 per zero word below the lowest nonzero word plus that word's
				// trailing zeros.
				for (ct = length - 1; ct > 0 && modulus[ct] == 0; ct--);
				int word = modulus[ct];
				zeroBits = word == 0 ? -1 : (length - 1 - ct << 5) + Integer.numberOfTrailingZeros(word);
			}
			Utils.copy(modulus, $iB);
			BigIntCore.shiftRightInto($iB, 0, zeroBits, $iB);
			new MontgomeryField($iB).invertBinary(x, $iA);
			int mDive = lowBitsInverse(x, zeroBits);
			Utils.copy($iB, $mbA);
			int negInv = inverseWord($iB);
			// Computes rModN·2^−e mod m by word-wise Montgomery division: q = negInv times the
			// lowest word makes adding q·m clear that word, which is then shifted out.
			System.arraycopy(rModN, 0, $mTmp, hWordsNum, hWordsNum);
			BigIntCore wideCore = new BigIntCore(2 * hWordsNum);
			int fullWords = zeroBits >> 5;
			for (int ct = 0; ct < fullWords; ct++) {
				$mbQ[lastWord] = negInv * $mTmp[(hWordsNum << 1) - 1];
				reducer.multiply($mbA, $mbQ, $mbTmp);
				wideCore.add($mTmp, $mbTmp, $mTmp);
				System.arraycopy($mTmp, 0, $mTmp, hWordsNum, hWordsNum);
				System.arraycopy(sContentOne, 0, $mTmp, 0, hWordsNum);
			}
			int restBits;
			// The remaining e mod 32 bits: q is masked to them and the value shifted right by
			// them.
			if ((restBits = zeroBits & 0x1f) != 0) {
				$mbQ[lastWord] = negInv * $mTmp[(hWordsNum << 1) - 1];
				$mbQ[lastWord] &= (1 << restBits) - 1;
				reducer.multiply($mbA, $mbQ, $mbTmp);
				wideCore.add($mTmp, $mbTmp, $mTmp);
				BigIntCore.shiftRightInto($mTmp, 0, restBits, $mTmp);
			}
			System.arraycopy($mTmp, hWordsNum, $mbA, 0, hWordsNum);
			while (BigIntCore.compare($mbA, $iB) >= 0) {
				reducer.subtract($mbA, $iB, $mbA);
			}
			Utils.copy($mbA, $iC);
			int h = lowBitsInverse($iB, zeroBits);
			// a·2^e times 2^−e mod m, plus b·m times m⁻¹ mod 2^e, summed modulo N.
			BigIntCore.shiftLeftInto($iA, zeroBits, $iA);
			multiply($iA, $iC, $iA);
			$iTmp[lastWord] = mDive;
			multiply($iTmp, $iB, $iTmp);
			$iD[lastWord] = h;
			multiply($iTmp, $iD, $iD);
			addMod($iA, $iD, $iA);
			modReduce($iA, result);
			return;
		}
		// x equal to reducer.getModulus() is rejected; x equal to rModN, one in working form, is
		// its own inverse.
		if (BigIntCore.wordsEqual(x, reducer.getModulus()))
			throw new RuntimeException("inverting ZERO.");
		if (BigIntCore.wordsEqual(x, rModN)) {
			Utils.copy(x, result);
			return;
		}
		// Almost-inverse loop leaving iC ≡ x⁻¹·2^z mod N. For N = 5, x = 3: three rounds end with
		// iB = 0, iC = 6, z = 3; the subtraction below gives 1 = 3⁻¹·8 mod 5.
		Utils.copy(x, $iA);
		Utils.copy(modulus, $iB);
		Utils.copy(reducer.getOne(), $iC);
		Utils.copy(reducer.getModulus(), $iD);
		int z = 0;
		int z1 = 0;
		while (!BigIntCore.wordsEqual($iB, reducer.getModulus())) {
			if (($iB[lastWord] & 1) == 0) {
				BigIntCore.shiftRightInto($iB, 0, 1, $iB);
				z1 = BigIntCore.shiftLeftInto($iC, 1, $iC);
			} else if (($iA[lastWord] & 1) == 0) {
				BigIntCore.shiftRightInto($iA, 0, 1, $iA);
				BigIntCore.shiftLeftInto($iD, 1, $iD);
			} else if (BigIntCore.compare($iB, $iA) >= 0) {
				reducer.subtract($iB, $iA, $iB);
				BigIntCore.shiftRightInto($iB, 0, 1, $iB);
				reducer.add($iD, $iC, $iD);
				z1 = BigIntCore.shiftLeftInto($iC, 1, $iC);
			} else {
				reducer.subtract($iA, $iB, $iA);
				BigIntCore.shiftRightInto($iA, 0, 1, $iA);
				reducer.add($iD, $iC, $iC);
				BigIntCore.shiftLeftInto($iD, 1, $iD);
			}
			z++;
		}
		// z1 is the bit shifted out of iC; with it or with iC ≥ N one subtraction brings iC below
		// N.
		if (z1 > 0 || BigIntCore.compare($iC, modulus) >= 0) {
			reducer.subtract($iC, modulus, $iC);
		}
		final int K = Utils.wordLength(modulus) << 5;
		// Montgomery mode: x is x·R with R = 2^K, so iC ≡ x⁻¹R⁻¹2^z; a Montgomery product with R²
		// gives x⁻¹·2^z, and for z > K a product with 2^(2K − z) leaves x⁻¹·R, the Montgomery
		// form.
		if (mcMode == 2) {
			multiply($iC, $mFromN, $iC);
			if (z > K) {
				int shift = (K << 1) - z;
				Utils.copy(reducer.getModulus(), result);
				// One set bit: the word index comes from shift >>> 5 and Java masks the shift
				// amount to its low 5 bits.
				result[lastWord - (shift >>> 5)] = 1 << shift;
				multiply($iC, result, result);
				return;
			}
			Utils.copy($iC, result);
			return;
		}
		// Other modes: halve iC mod N until the factor is 2^K, then multiply by $mFromN, the
		// inverse of 2^K mod N.
		for (; z > K; z--) {
			int carry = 0;
			if (($iC[lastWord] & 1) != 0)
				carry = reducer.add($iC, modulus, $iC);
			BigIntCore.shiftRightInto($iC, carry, 1, $iC);
		}
		multiply($iC, $mFromN, result);
	}

	/**
	 * Минус обратное к младшему слову модуля по модулю 2^32 (итерации Ньютона).
	 */
	
	private static int inverseWord(int[] modulus) {
		// Newton step iv·(2 − d·iv) doubles the correct low bits; odd d has d·d ≡ 1 mod 8, so four
		// steps go from 3 to 48 bits. For d = 3 the first step gives −21, and 3·(−21) = −63 ≡ 1
		// mod 64.
		final int lowWord = modulus[modulus.length - 1];
	    int iv, d;
	    iv = d = lowWord;
	    iv *= 2 - (d * iv);
	    iv *= 2 - (d * iv);
	    iv *= 2 - (d * iv);
	    iv *= 2 - (d * iv);
	    return -iv;
	}
	
	/**
	 * Редукция Монтгомери.
	 * 
	 * @param x
	 *            Число, которое надо приводить по модулю.
	 * @param result
	 *            результат.
	 */

	private void montgomeryReduce(int[] x, int[] result) {
		// redBuf keeps a spare word at its top end; the low word of the current window sits at top
		// − 1 − i. Each of hWordsNum − sContDif rounds adds q·N so that word becomes zero, then
		// moves one word up, dividing by R in total.
		int top = (hWordsNum << 1) + 1;
		Utils.copy(x, redBuf);
		int rounds = hWordsNum - sContDif;
		for (int i = 0; i < rounds; i++) {
			int n = top - 1 - i;
			long q = redBuf[n] * invConst & 0xffffffffL;
			long acc = 0L;
			int j = lastWord;
			while (j >= sContDif) {
				acc = (redBuf[n] & 0xffffffffL) + (modulus[j] & 0xffffffffL) * q + (acc >>> 32);
				redBuf[n] = (int) acc;
				j--;
				n--;
			}
			// Carry out of the last modulus word ripples into higher words until one does not wrap
			// to zero, stopping at index 2·sContDif.
			long last = (redBuf[n] & 0xffffffffL) + (acc >>> 32);
			redBuf[n] = (int) last;
			if (last >>> 32 > 0L) {
				for (int k = n - 1; k >= 2 * sContDif; k--) {
					redBuf[k]++;
					if (redBuf[k] != 0) break;
				}
			}
		}
		// вычитаем модуль, пока результат не станет меньше него
		while (true) {
			// Returns once the spare word is zero and the value is below the modulus, judged by
			// the first differing word from the top; an equal value is still subtracted.
			if (redBuf[2 * sContDif] == 0) {
				int notBelow = 1;
				for (int w = 1 + sContDif; w < hWordsNum + 1; w++) {
					if (redBuf[w + sContDif] == modulus[w - 1]) {
						continue;
					}
					if ((redBuf[w + sContDif] ^ 0x80000000) < (modulus[w - 1] ^ 0x80000000)) {
						notBelow = 0;
						continue;
					}
					break;
				}
				if (notBelow == 0) {
					System.arraycopy(redBuf, 1 + sContDif, result, 0, hWordsNum);
					return;
				}
			}
			// Subtracts the modulus, borrow taken from the arithmetic shift of the signed
			// difference (−1 or 0), and folds the last borrow into the spare word before checking
			// again.
			long borrow = 0L;
			for (int i = hWordsNum; i > sContDif; i--) {
				borrow = (redBuf[i + sContDif] & 0xffffffffL)
						- (modulus[i - 1] & 0xffffffffL)
						+ (borrow >> 32);
				redBuf[i + sContDif] = (int) borrow;
			}
			redBuf[2 * sContDif] += (int) (borrow >> 32);
		}
	}
}
