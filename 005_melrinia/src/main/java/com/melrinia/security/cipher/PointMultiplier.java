/*
 * Performs scalar multiplication on a binary-field elliptic curve whose affine points satisfy y^2
 * + xy = x^3 + a*x^2 + b, as verify checks. Working points are projective with affine x = X/Z and
 * y = Y/Z^2, and X = Y = 0 marks the point at infinity. multiply and multiplyDual run one
 * double-and-add loop from the top digit down. Each scalar uses either width-5 NAF digits with a
 * table of odd multiples built per call, or a comb table made by precompute and attached to the
 * point as its cache. Every table is turned affine by batch inversion, because mixed addition
 * reads only X and Y of its second summand. All scratch buffers and tables are instance fields, so
 * one instance serves one call at a time.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.GF2m;
import com.melrinia.security.core.Utils;

/**
 * helper-class for multiplying points on elliptic curve. <br>
 */
final class PointMultiplier {
   // / field arithmetic built from the domain parameters
   private final GF2m arith;
   /**
    * Length in 64-bit words of every field element buffer allocated below.
    */
   private final int wordCount;
   /**
    * Only compared with 1: the value 1 adds the a*x^2 terms, and any other value drops them, so a
    * is treated as 0 or 1.
    */
   private final int coeffA;

   // / reference to parameter 'b' of elliptic curve
   private final long[] curveB;

   // point at infinity
   private final FieldPoint infinity;

   // multiplier temp storage
   private final long[] scratchA;
   private final long[] scratchB;
   private final long[] scratchC;
   private final long[] scratchD;
   private final long[] scratchE;
   private final long[] scratchF;
   private final long[] scratchG;
   private final long[] scratchH;
   private final long[] scratchI;
   /**
    * One digit per bit of wordCount 64-bit words plus one extra digit, for the first and second
    * scalar of multiplyDual.
    */
   private final int[] wnafOne;
   private final int[] wnafTwo;

   // temp storage for the batch inversion of the tables
   private long[][] tableCoords;
   // table of odd multiples of the first point
   private final FieldPoint[] tableOne;
   // table of odd multiples of the second point
   private final FieldPoint[] tableTwo;
   // temp point used while building the tables
   private final FieldPoint scratchPoint;

   /**
    * initializes multiplication-related state.
    * 
    * @param domain
    *           parameters of elliptic-curve
    */
   public PointMultiplier(ECDomain domain) {
      this.arith = new GF2m(domain.getFieldWords());
      this.wordCount = this.arith.getN();
      this.coeffA = domain.getCurveA();
      this.curveB = domain.getCurveWords();
      this.scratchA = new long[this.wordCount];
      this.scratchB = new long[this.wordCount];
      this.scratchC = new long[this.wordCount];
      this.scratchD = new long[this.wordCount];
      this.scratchE = new long[this.wordCount];
      this.scratchF = new long[this.wordCount];
      this.scratchG = new long[this.wordCount];
      this.scratchH = new long[this.wordCount];
      this.scratchI = new long[this.wordCount];
      this.wnafOne = new int[64 * this.wordCount + 1];
      this.wnafTwo = new int[64 * this.wordCount + 1];
      this.infinity = new FieldPoint(this.arith.getZero(),
            this.arith.getZero());
      this.scratchPoint = new FieldPoint(this.arith.getZero(),
            this.arith.getZero());
      // Seven rows, one for each table entry 1..7 that buildTable hands to batchInvert.
      this.tableCoords = new long[7][this.wordCount];
      this.tableOne = new FieldPoint[8];
      this.tableTwo = new FieldPoint[8];
      for (int idx = this.tableOne.length - 1; idx >= 0; idx--) {
         this.tableOne[idx] = new FieldPoint(this.arith.getZero(),
               this.arith.getZero());
         this.tableTwo[idx] = new FieldPoint(this.arith.getZero(),
               this.arith.getZero());
      }
   }

   /**
    * @return field arithmetic
    */
   public final GF2m getArith() {
      return this.arith;
   }

   /**
    * @return number of words in one element of field
    */
   public final int getWordCount() {
      return this.wordCount;
   }

   /**
    * @return infinity
    */
   public final FieldPoint getInfinity() {
      return this.infinity;
   }

   /**
    * checks if the equation is valid for the pair of values
    * 
    * @param point
    *           point that is verified
    * @return true if the set of numbers is a point, false - for the other items
    */
   public final boolean verify(FieldPoint point) {
      // Builds (x+y)*y = xy + y^2, the left side, then adds x^2 (when a is 1), x^3 and b; in
      // characteristic two the sum is zero exactly when both sides are equal.
      GF2m.add(point.getXs(), point.getYs(), this.scratchA);
      this.arith.multiply(this.scratchA, point.getYs(), this.scratchA);
      this.arith.square(point.getXs(), this.scratchB);
      if (this.coeffA == 1) {
         GF2m.add(this.scratchA, this.scratchB, this.scratchA);
      }
      this.arith.multiply(point.getXs(), this.scratchB, this.scratchB);
      GF2m.add(this.scratchA, this.scratchB, this.scratchA);
      GF2m.add(this.scratchA, this.curveB, this.scratchA);
      if (LongArrayBits.equalMagnitudes(this.scratchA, this.arith.getZero()))
         return true;
      return false;
   }

   // / \brief Doubles the point: c = 2a
   private void doublePoint(FieldPoint point, FieldPoint result) {
      // X of zero is taken as the point at infinity (or a point of order two), whose double is
      // infinity; Z is left unchanged.
      if (LongArrayBits.equalMagnitudes(point.getXs(), this.arith.getZero())) {
         LongArrayBits.copyRightAligned(this.arith.getZero(), result.getXs());
         LongArrayBits.copyRightAligned(this.arith.getZero(), result.getYs());
         return;
      }
      // Computes Z' = X^2*Z^2, X' = X^4 + b*Z^4 and Y' = X'*(Y^2 + b*Z^4 + a*Z') + Z'*b*Z^4. Every
      // read of point comes before the write that would overwrite it, so result may be the same
      // object, as in multiplyDual.
      this.arith.square(point.getXs(), this.scratchC);
      this.arith.square(point.getZs(), result.getZs());
      this.arith.square(result.getZs(), this.scratchD);
      this.arith.multiply(this.scratchD, this.curveB, this.scratchD);
      this.arith.multiply(this.scratchC, result.getZs(), result.getZs());
      this.arith.square(this.scratchC, this.scratchC);
      GF2m.add(this.scratchC, this.scratchD, result.getXs());
      this.arith.square(point.getYs(), this.scratchC);
      GF2m.add(this.scratchC, this.scratchD, this.scratchC);
      if (this.coeffA == 1) {
         GF2m.add(this.scratchC, result.getZs(), this.scratchC);
      }
      this.arith.multiply(result.getXs(), this.scratchC, this.scratchC);
      this.arith.multiply(result.getZs(), this.scratchD, result.getYs());
      GF2m.add(result.getYs(), this.scratchC, result.getYs());
   }

   // / \brief A generic point addition function: c = a+b (b is negated
   // if sign==-1)
   private void addPoints(FieldPoint point1, FieldPoint point2, int sign,
         FieldPoint result) {
      // Adding infinity leaves point1; the copy includes Z, so the result stays projective.
      if (LongArrayBits.equalMagnitudes(point2.getXs(), this.arith.getZero())
            && LongArrayBits.equalMagnitudes(point2.getYs(),
                  this.arith.getZero())) {
         LongArrayBits.copyRightAligned(point1.getXs(), result.getXs());
         LongArrayBits.copyRightAligned(point1.getYs(), result.getYs());
         LongArrayBits.copyRightAligned(point1.getZs(), result.getZs());
         return;
      }
      // Infinity plus (or minus) point2 is point2 itself; negating an affine point on this curve
      // turns y into x + y.
      if (LongArrayBits.equalMagnitudes(point1.getXs(), this.arith.getZero())
            && LongArrayBits.equalMagnitudes(point1.getYs(),
                  this.arith.getZero())) {
         LongArrayBits.copyRightAligned(point2.getXs(), result.getXs());
         LongArrayBits.copyRightAligned(point2.getZs(), result.getZs());
         if (sign == -1) {
            GF2m.add(point2.getXs(), point2.getYs(), result.getYs());
         } else {
            LongArrayBits.copyRightAligned(point2.getYs(), result.getYs());
         }
         return;
      }
      // Mixed addition: point1 is projective, but only X and Y of point2 are used from here on, so
      // point2 must be affine (Z = 1). Result may be point1, since point1 is fully read before
      // result is written; point2 is still read after result.Xs changes, so it must not alias
      // result.
      this.arith.square(point1.getZs(), this.scratchE);
      // ! inverting
      if (sign == -1) {
         GF2m.add(point2.getXs(), point2.getYs(), this.scratchF);
         this.arith.multiply(this.scratchF, this.scratchE, this.scratchE);
      } else {
         this.arith.multiply(point2.getYs(), this.scratchE, this.scratchE);
      }
      GF2m.add(this.scratchE, point1.getYs(), this.scratchE);
      this.arith.multiply(point2.getXs(), point1.getZs(), this.scratchF);
      GF2m.add(this.scratchF, point1.getXs(), this.scratchF);
      // E = Y2*Z1^2 + Y1 and F = X2*Z1 + X1 both zero means the summands are the same point, where
      // the general formula would give Z = 0, so doubling is used instead.
      if (LongArrayBits.equalMagnitudes(this.scratchE, this.arith.getZero())
            && LongArrayBits.equalMagnitudes(this.scratchF,
                  this.arith.getZero())) {
         // actually, it is doubling
         doublePoint(sign == -1 ? point1 : point2, result);
         return;
      }
      // Equal x but different y means the points are negatives of each other, so the sum is
      // infinity.
      if (LongArrayBits.equalMagnitudes(this.scratchF, this.arith.getZero())) {
         // result is in the infinity point
         LongArrayBits.copyRightAligned(this.arith.getZero(), result.getXs());
         LongArrayBits.copyRightAligned(this.arith.getZero(), result.getYs());
         return;
      }
      this.arith.multiply(this.scratchF, point1.getZs(), this.scratchG);
      this.arith.square(this.scratchG, result.getZs());
      this.arith.square(this.scratchF, this.scratchF);
      GF2m.add(this.scratchE, this.scratchF, this.scratchF);
      if (this.coeffA == 1) {
         GF2m.add(this.scratchF, this.scratchG, this.scratchF);
      }
      this.arith.multiply(this.scratchG, this.scratchF, this.scratchF);
      this.arith.square(this.scratchE, result.getXs());
      GF2m.add(result.getXs(), this.scratchF, result.getXs());
      // The swap undoes the earlier negation: for a negated point y' = x + y, so x + y' = y.
      if (sign == 1) {
         GF2m.add(point2.getXs(), point2.getYs(), this.scratchF);
      } else {
         LongArrayBits.copyRightAligned(point2.getYs(), this.scratchF);
      }
      this.arith.square(result.getZs(), result.getYs());
      this.arith.multiply(this.scratchF, result.getYs(), result.getYs());
      this.arith.multiply(point2.getXs(), result.getZs(), this.scratchF);
      GF2m.add(this.scratchF, result.getXs(), this.scratchF);
      this.arith.multiply(this.scratchG, this.scratchE, this.scratchE);
      GF2m.add(this.scratchE, result.getZs(), this.scratchE);
      this.arith.multiply(this.scratchE, this.scratchF, this.scratchE);
      GF2m.add(this.scratchE, result.getYs(), result.getYs());
   }

   // / \brief Converts the point to the affine representation
   private void toAffine(FieldPoint point) {
      // Infinity cannot be inverted, so only Z is set to one.
      if (point.equals(this.infinity)) {
         LongArrayBits.copyRightAligned(this.arith.getOne(), point.getZs());
         return;
      }
      // One field inversion gives 1/Z; X is scaled by 1/Z and Y by 1/Z^2 to match the projective
      // form.
      this.arith.invert(point.getZs(), this.scratchH);
      this.arith.multiply(point.getXs(), this.scratchH, point.getXs());
      this.arith.square(this.scratchH, this.scratchH);
      this.arith.multiply(point.getYs(), this.scratchH, point.getYs());
      LongArrayBits.copyRightAligned(this.arith.getOne(), point.getZs());
   }

   // / \brief Batch inversion of the Z-components in points of the argument
   // array
   private void batchInvert(FieldPoint[] table, int start, int count,
         long[][] coords) {
      // A single inversion serves count points. Running products are stored first: for count 3
      // coords becomes Z0, Z0*Z1, Z0*Z1*Z2. No Z may be zero.
      LongArrayBits.copyRightAligned(table[start].getZs(), coords[0]);
      for (int i = 1; i < count; ++i) {
         this.arith.multiply(table[i + start].getZs(), coords[i - 1], coords[i]);
      }
      this.arith.invert(coords[count - 1], this.scratchI);
      // Walking back, inv*coords[i-1] = 1/Zi, then inv *= Zi drops that factor: with inv =
      // 1/(Z0Z1Z2), coords[2] = 1/Z2 and inv = 1/(Z0Z1), then coords[1] = 1/Z1 and inv = 1/Z0.
      for (int i = count - 1; i > 0; --i) {
         this.arith.multiply(this.scratchI, coords[i - 1], coords[i]);
         this.arith.multiply(this.scratchI, table[i + start].getZs(),
               this.scratchI);
      }
      LongArrayBits.copyRightAligned(this.scratchI, coords[0]);
      // Each point is scaled to affine form in place, with Z set to one, which lets it serve as
      // the second summand of addPoints.
      for (int i = 0; i < count; ++i) {
         this.arith.multiply(table[i + start].getXs(), coords[i],
               table[i + start].getXs());
         this.arith.square(coords[i], coords[i]);
         this.arith.multiply(table[i + start].getYs(), coords[i],
               table[i + start].getYs());
         LongArrayBits.copyRightAligned(this.arith.getOne(), table[i
               + start].getZs());
      }
   }

   // / \brief Multiplies a point by the scalar value
   /**
    * multiplies the point by the scalar.
    * 
    * @param point
    *           point to be multiplied
    * @param scalar
    *           scalar as an array of words
    * @param result
    *           where the result is placed
    */
   public final void multiply(FieldPoint point, int[] scalar,
         FieldPoint result) {
      multiplyDual(point, scalar, null, null, result);
   }

   // / \brief Multiplies two points each by the respective scalars and
   // computes the sum of the results
   public final void multiplyDual(FieldPoint point1, int[] scalar1,
         FieldPoint point2, int[] scalar2, FieldPoint result) {
      // Used as the number of bits the comb columns must cover.
      int pointLen = this.arith.getF()[0];
      int index1 = 0;
      int index2 = 0;
      // i. e. are we precomputed?
      FieldPoint[] cached1 = null;
      FieldPoint[] cached2 = null;
      if (point1 != null) {
         cached1 = point1.getCache();
      }
      if (point2 != null) {
         cached2 = point2.getCache();
      }
      // Without a cache the scalar is recoded into width-5 NAF digits and the loop starts at its
      // bit length. The odd-multiple table of point1 is kept between calls and rebuilt only when
      // its first entry differs from point1.
      if (point1 != null && cached1 == null) {
         this.arith.getBigInt().getNAF(scalar1, 5, this.wnafOne);
         index1 = BigIntCore.bitLength(scalar1);
         // the table is rebuilt only for a different point
         if (!point1.equals(this.tableOne[0]))
            buildTable(point1, this.tableOne);
      }
      if (point2 != null && cached2 == null) {
         this.arith.getBigInt().getNAF(scalar2, 5, this.wnafTwo);
         index2 = BigIntCore.bitLength(scalar2);
         buildTable(point2, this.tableTwo);
      }
      int wnaf1Interval = 0;
      int wnaf2Len = 0;
      int wnaf1Height = 0;
      int wnaf2Height = 0;
      // A comb table of 2^h entries gives h rows; for example 16 entries give h = 4, and a
      // pointLen of 163 gives ceil(163/4) = 41 columns, so the loop index starts at 40.
      if (point1 != null && cached1 != null) {
         wnaf1Height = BigIntCore.bitLengthOfInt(cached1.length) - 1;
         wnaf1Interval = (pointLen + wnaf1Height - 1) / wnaf1Height;
         index1 = wnaf1Interval - 1;
      }
      if (point2 != null && cached2 != null) {
         wnaf2Height = BigIntCore.bitLengthOfInt(cached2.length) - 1;
         wnaf2Len = (pointLen + wnaf2Height - 1) / wnaf2Height;
         index2 = wnaf2Len - 1;
      }
      // The loop covers the longer of the two digit ranges. The accumulator starts at infinity (X
      // = Y = 0) with Z = 1.
      int index = index1 > index2 ? index1 : index2;
      LongArrayBits.copyRightAligned(this.arith.getZero(), result.getXs());
      LongArrayBits.copyRightAligned(this.arith.getZero(), result.getYs());
      LongArrayBits.copyRightAligned(this.arith.getOne(), result.getZs());
      // Every pass doubles once, then adds at most one table point per scalar.
      for (; index >= 0; index -= 1) {
         doublePoint(result, result);
         if (point1 != null) {
            addWnafDigit(result, scalar1, cached1, wnaf1Interval, wnaf1Height,
                  this.wnafOne, this.tableOne, index);
         }
         if (point2 != null) {
            addWnafDigit(result, scalar2, cached2, wnaf2Len, wnaf2Height,
                  this.wnafTwo, this.tableTwo, index);
         }
      }
      // After the result is made affine, the digit arrays and the scratch buffers used by the
      // multiplication are cleared, so scalar-dependent values do not stay in the shared fields.
      toAffine(result);
      // ! wiping
      Utils.clean(this.wnafOne);
      Utils.clean(this.wnafTwo);
      Utils.clean(this.scratchC);
      Utils.clean(this.scratchD);
      Utils.clean(this.scratchE);
      Utils.clean(this.scratchF);
      Utils.clean(this.scratchG);
      Utils.clean(this.scratchH);
      Utils.clean(this.scratchI);
   }

   private void buildTable(FieldPoint point, FieldPoint[] table) {
      // scratchPoint becomes 2P in affine form, the constant step between odd multiples.
      LongArrayBits.copyRightAligned(point.getXs(), this.scratchPoint.getXs());
      LongArrayBits.copyRightAligned(point.getYs(), this.scratchPoint.getYs());
      doublePoint(this.scratchPoint, this.scratchPoint);
      toAffine(this.scratchPoint);
      LongArrayBits.copyRightAligned(point.getXs(), table[0].getXs());
      LongArrayBits.copyRightAligned(point.getYs(), table[0].getYs());
      // Entry i = entry i-1 + 2P, so the table holds P, 3P, 5P, ..., 15P.
      for (int i = 1; i < 8; ++i) {
         addPoints(table[i - 1], this.scratchPoint, 1, table[i]);
      }
      // Entry 0 is copied from the affine input, so only entries 1..7 need inversion.
      batchInvert(table, 1, 7, this.tableCoords);
   }

   private void addWnafDigit(FieldPoint point, int[] scalar,
         FieldPoint[] cached, int lastIndex, int height, int[] wnaf,
         FieldPoint[] table, int index) {
      if (cached != null) {
         // Comb columns exist only below lastIndex; shorter digit ranges are skipped until the
         // loop index drops below it.
         if (index < lastIndex) {
            int j = 0;
            int p = scalar.length - 1;
            // i starts at the topmost row's bit of this column. Rows whose word lies past the
            // scalar's words are skipped, then one bit is taken per row, top row as the high bit
            // of j. For height 4, 41 columns and index 3, j is made from bits 126, 85, 44 and 3.
            int i = index + lastIndex * (height - 1);
            for (; (i >>> 5) > p; i -= lastIndex)
               ;
            for (; i >= 0; i -= lastIndex) {
               // Words are stored most significant first, so bit i sits in word p - i/32; Java's
               // shift uses only i mod 32.
               j = (j << 1) | ((scalar[p - (i >>> 5)] >>> i) & 1);
            }
            // An index of zero selects the infinity entry, which addPoints returns unchanged.
            addPoints(point, cached[j], 1, point);
         }
      } else {
         // An odd digit d selects table[(d-1)/2] = |d|*P, negated for d < 0; for example d = -7
         // selects table[3] = 7P with sign -1.
         if (wnaf[index] > 0) {
            addPoints(point, table[(wnaf[index] - 1) >> 1], 1, point);
         } else if (wnaf[index] < 0) {
            addPoints(point, table[(-wnaf[index] - 1) >> 1], -1, point);
         }
      }
   }

   // / \brief Implements the precomputation procedure
   /**
    * creates array of precomputed values for the given point.
    * 
    * @param point
    *           it is multiplied for some times
    * @param width
    *           binary logarithm of the number of records in the table
    * @return precomputed table in the form of
    *         array
    */
   public final FieldPoint[] precompute(FieldPoint point, int width) {
      // steps = ceil(bits/width). doubles[i] is P doubled steps*(i+1) times, that is
      // 2^(steps*(i+1))*P.
      FieldPoint[] doubles = new FieldPoint[width - 1];
      FieldPoint[] table = new FieldPoint[1 << width];
      int steps = (this.arith.getF()[0] + width - 1) / width;
      FieldPoint acc = new FieldPoint(point.getXs(), point.getYs());
      for (int i = 0; i < width - 1; ++i) {
         for (int j = 0; j < steps; ++j) {
            doublePoint(acc, acc);
         }
         doubles[i] = new FieldPoint(acc.getXs(), acc.getYs(), acc.getZs());
      }
      long[][] doubleCoords = new long[doubles.length][this.wordCount];
      // The doubles are made affine before use, because they are the second summand in addPoints
      // below.
      batchInvert(doubles, 0, doubles.length, doubleCoords);
      int j;
      table[0] = new FieldPoint(this.arith.getZero(), this.arith.getZero());
      table[1] = new FieldPoint(point.getXs(), point.getYs());
      // Entry j|k = entry k + doubles[i-1], so entry n is the sum of 2^(steps*b)*P over each set
      // bit b of n; for width 4, entry 5 is P + 2^(2*steps)*P.
      for (int i = 1; i < width; ++i) {
         j = 1 << i;
         acc = doubles[i - 1];
         for (int k = 0; k < j; ++k) {
            table[j | k] = new FieldPoint(this.arith.getZero(),
                  this.arith.getZero());
            addPoints(table[k], acc, 1, table[j | k]);
         }
      }
      long[][] tableCoordsTail = new long[table.length - 2][this.wordCount];
      // Entries 0 (infinity) and 1 (P) are already affine, so only the rest are inverted.
      batchInvert(table, 2, table.length - 2, tableCoordsTail);
      return table;
   }

   // / \brief Encodes the precalculation table in a byte-array
   public final byte[] encodeTable(FieldPoint[] table) {
      // Bytes per coordinate, ceil(bits/8). Entry 0 (infinity) is not stored, so a 16-entry table
      // with 21-byte coordinates takes 15*2*21 = 630 bytes, X before Y for each entry.
      int size = (this.arith.getF()[0] + 7) >> 3;
      int length = table.length;
      byte[] bytes = new byte[size * ((length << 1) - 2)];
      FieldPoint point;
      int offset = 0;
      for (int i = 1; i < length; ++i) {
         point = table[i];
         System.arraycopy(LongArrayBits.toByteArray(point.getXs(), size), 0,
               bytes, offset, size);
         offset += size;
         System.arraycopy(LongArrayBits.toByteArray(point.getYs(), size), 0,
               bytes, offset, size);
         offset += size;
      }
      return bytes;
   }

   // / \brief Decodes the precalculation table from a byte-array
   public final FieldPoint[] decodeTable(byte[] bytes) {
      int size = (this.arith.getF()[0] + 7) >> 3;
      // The stored entry count is 2^log - 1, so its bit length gives log: 630/42 = 15 entries
      // gives log 4 and 16 entries. The length must be a multiple of one X,Y pair, and log must
      // lie in 2..21.
      int log = BigIntCore.bitLengthOfInt(bytes.length / (size << 1));
      if (bytes.length % (size << 1) != 0 || log < 2 || log > 21) {
         throw new IllegalArgumentException("illegal size of precomputations");
      }
      int i;
      int pitch = 1 << log;
      int offset = 0;
      FieldPoint[] table = new FieldPoint[pitch];
      byte[] buf = new byte[size];
      // Infinity is not stored in the encoding, so entry 0 is recreated here.
      table[0] = new FieldPoint(this.arith.getZero(), this.arith.getZero());
      for (i = 1; i < pitch; ++i) {
         System.arraycopy(bytes, offset, buf, 0, size);
         long[] xs = LongArrayBits.fromBytes(buf, this.wordCount);
         offset += size;
         System.arraycopy(bytes, offset, buf, 0, size);
         long[] ys = LongArrayBits.fromBytes(buf, this.wordCount);
         offset += size;
         table[i] = new FieldPoint(xs, ys);
      }
      return table;
   }
}
