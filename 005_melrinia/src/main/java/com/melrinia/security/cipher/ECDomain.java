/*
 * Holds elliptic-curve domain parameters over a binary field GF(2^m): a BinaryCurveDomain for the
 * field and curve, plus a base point kept both as a FieldPoint and as fixed-length coordinate
 * bytes. The factory methods build a curve and validate it unless an equal curve is already
 * registered. They then set the base point from plain or compressed coordinates and pass the
 * result through intern, which returns an equal registered domain or validates and stores the new
 * one. The static initializer builds a fixed set of domains and registers them under their curves.
 * Synchronized methods cache, load and export precomputation tables for base-point multiplication,
 * and static helpers test a reduction polynomial and split bit strings into 9-bit digits.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.GF2m;
import com.melrinia.security.core.Utils;
import java.util.Hashtable;
import java.util.Vector;

public final class ECDomain
{
  /**
   * The public domains are created once in the static block, each pairing one of the private
   * curves below with a base point.
   */
  public static final ECDomain domain163A;
public static final ECDomain domain163B;
public static final ECDomain domain167A;
public static final ECDomain domain167B;
public static final ECDomain domain173A;
public static final ECDomain domain173B;
public static final ECDomain domain179A;
public static final ECDomain domain179B;
public static final ECDomain domain191A;
public static final ECDomain domain191B;
public static final ECDomain domain233A;
public static final ECDomain domain233B;
public static final ECDomain domain257A;
public static final ECDomain domain257B;
public static final ECDomain domain307A;
public static final ECDomain domain307B;
public static final ECDomain domain367A;
public static final ECDomain domain367B;
public static final ECDomain domain431A;
public static final ECDomain domain431B;
public static final ECDomain domain173C;
public static final ECDomain domain173D;
public static final ECDomain domain179C;
public static final ECDomain domain179D;
public static final ECDomain domain191C;
public static final ECDomain domain191D;
public static final ECDomain domain233C;
public static final ECDomain domain233D;
public static final ECDomain domain431C;
public static final ECDomain domain431D;
  
  /**
   * Private curves and points exist only to build the public domains; the points hold their
   * coordinates as long word arrays handed to FieldPoint.
   */
  private static final BinaryCurveDomain curve163;
  private static final FieldPoint point163A;
  private static final FieldPoint point163B;
  private static final BinaryCurveDomain curve167;
  private static final FieldPoint point167A;
  private static final FieldPoint point167B;
  private static final BinaryCurveDomain curve173;
  private static final FieldPoint point173A;
  private static final FieldPoint point173B;
  private static final BinaryCurveDomain curve179;
  private static final FieldPoint point179A;
  private static final FieldPoint point179B;
  private static final BinaryCurveDomain curve191;
  private static final FieldPoint point191A;
  private static final BinaryCurveDomain curve233;
  private static final FieldPoint point233A;
  private static final FieldPoint point233B;
  private static final BinaryCurveDomain curve257;
  private static final FieldPoint point257A;
  private static final FieldPoint point257B;
  private static final BinaryCurveDomain curve307;
  private static final FieldPoint point307A;
  private static final FieldPoint point307B;
  private static final BinaryCurveDomain curve367;
  private static final FieldPoint point367A;
  private static final FieldPoint point367B;
  private static final BinaryCurveDomain curve431A;
  private static final FieldPoint point431A;
  private static final FieldPoint point431B;
  


  private static final BinaryCurveDomain curve173B;
  private static final BinaryCurveDomain curve179B;
  private static final BinaryCurveDomain curve191B;
  private static final BinaryCurveDomain curve233B;
  private static final BinaryCurveDomain curve431B;
  
  private static final FieldPoint point173C;
  
  private static final FieldPoint point173D;
  
  private static final FieldPoint point173E;
  
  private static final FieldPoint point173F;
  private static final FieldPoint point179C;
  private static final FieldPoint point179D;
  private static final FieldPoint point179E;
  private static final FieldPoint point179F;
  private static final FieldPoint point191C;
  private static final FieldPoint point191D;
  private static final FieldPoint point191E;
  private static final FieldPoint point191F;
  private static final FieldPoint point233C;
  private static final FieldPoint point233D;
  private static final FieldPoint point233E;
  private static final FieldPoint point233F;
  private static final FieldPoint point431C;
  private static final FieldPoint point431D;
  private static final FieldPoint point431E;
  private static final FieldPoint point431F;
  private static final BinaryCurveDomain curve179C;
  private static final BinaryCurveDomain curve191C;
  private static final BinaryCurveDomain curve431C;
  /**
   * params and basePoint drive the arithmetic, while the byte arrays hold the exported coordinates
   * at the field byte length; equals and the coordinate getters work from the bytes.
   */
  private BinaryCurveDomain params;
  private FieldPoint basePoint;
  private byte[] basePointXBytes = null;
  private byte[] basePointYBytes = null;
  /**
   * Compressed base point, built on the first call to getCompressedPoint and only written while
   * holding this object's lock.
   */
  private byte[] encodedPoint = null;
  /**
   * Maps each BinaryCurveDomain to a Vector of the ECDomain instances using it; filled by the
   * static block and by intern, and matched through BinaryCurveDomain's equals and hashCode as
   * Hashtable lookup requires.
   */
  private static Hashtable paramsRegistry = new Hashtable();
  
  /**
   * Appends without checking for duplicates and without validating; a curve seen for the first
   * time gets a new one-element list.
   */
  private static void register(BinaryCurveDomain curve, ECDomain domain)
  {
    Vector list;
    if ((list = (Vector)paramsRegistry.get(curve)) == null)
    {
      Vector newList;
      (newList = new Vector()).addElement(domain);
      paramsRegistry.put(curve, newList);
      return;
    }
    list.addElement(domain);
  }
  
  /**
   * Makes repeated factory calls with the same parameters return the same instance. A domain on a
   * new curve, or with a new base point on a known curve, is validated before it is stored, so an
   * invalid domain throws and is never added. Because the list is scanned from its end, the most
   * recently added equal entry is the one returned.
   */
  private static ECDomain intern(ECDomain domain)
  {
    Vector list;
    if ((list = (Vector)paramsRegistry.get(domain.params)) == null)
    {
      domain.validate();
      
      register(domain.params, domain);
      

      return domain;
    }
    for (int i = list.size() - 1; i >= 0; i--)
    {
      ECDomain registered;
      // Equality here is ECDomain.equals, so a match needs the same curve parameters and the same
      // exported coordinate bytes.
      if (domain.equals(registered = (ECDomain)list.elementAt(i)))
      {

        return registered;
      }
    }
    // Reaching this point means the curve is known but no registered domain has these coordinate
    // bytes, so the new base point still needs checking.
    domain.validate();
    
    list.addElement(domain);
    

    return domain;
  }
  
  /**
   * Leaves basePoint and its byte forms unset; each factory method fills them with setBasePoint or
   * setCompressedBasePoint before calling intern.
   */
  private ECDomain(BinaryCurveDomain curve)
  {
    params = curve;
  }
  
  /**
   * Range checks run in two stages: byteLength against 8 bytes per word rejects input too long for
   * the word arrays, then bitLength against the degree m rejects any set bit at position m or
   * above. For m = 163 with three words, a 24-byte X passes the first check but fails the second
   * if any of its top 29 bits is set.
   */
  private void setBasePoint(byte[] x, byte[] y)
  {
    if (Utils.byteLength(x) > 8 * params.wordCount) {
      throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
    }
    if (Utils.byteLength(y) > 8 * params.wordCount) {
      throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
    }
    long[] xWords = LongArrayBits.fromBytes(x, params.wordCount);
    long[] yWords = LongArrayBits.fromBytes(y, params.wordCount);
    if (LongArrayBits.bitLength(xWords) > params.fieldPolynomial[0]) {
      throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
    }
    if (LongArrayBits.bitLength(yWords) > params.fieldPolynomial[0]) {
      throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
    }
    // For a normal-basis domain the word arrays go through encodeTo before the point is built,
    // while the byte arrays keep the caller's values, so getBasePointX and getBasePointY report
    // the input coordinates.
    if (isOptimalNormalBasis())
    {
      GF2m field = new GF2m(params.fieldPolynomial);
      encodeTo(field, xWords);
      encodeTo(field, yWords);
    }
    basePoint = new FieldPoint(xWords, yWords);
    // The field byte length is (m + 7) >>> 3, which is 170 >>> 3 = 21 for m = 163; justifyArray
    // fits the caller's bytes to it.
    basePointXBytes = Utils.justifyArray(x, params.fieldPolynomial[0] + 7 >>> 3);
    basePointYBytes = Utils.justifyArray(y, params.fieldPolynomial[0] + 7 >>> 3);
  }
  
  /**
   * Decoding goes through PublicKey2 built against this domain, so params must already be set; the
   * coordinates it reports become the stored byte forms. Any IllegalArgumentException from
   * decoding is replaced by one with a fixed message.
   */
  private void setCompressedBasePoint(byte[] encoded)
  {
    try
    {
      PublicKey2 key;
      basePoint = (key = new PublicKey2(this, encoded)).getPoint();
      basePointXBytes = Utils.justifyArray(key.getEncodedX(), params.fieldPolynomial[0] + 7 >>> 3);
      basePointYBytes = Utils.justifyArray(key.getEncodedY(), params.fieldPolynomial[0] + 7 >>> 3);
    }
    catch (IllegalArgumentException e)
    {
      throw new IllegalArgumentException("compressed base point is not an element of GF(2^m)");
    }
  }
  
  /**
   * Leaves every field at its default, params included.
   */
  public ECDomain() {}
  
  /**
   * The predefined domains use this constructor, which bypasses setBasePoint and validate. When
   * encodingPoint is given, its coordinates become the exported bytes while point stays the base
   * point used for arithmetic; otherwise both come from point.
   */
  private ECDomain(BinaryCurveDomain curve, FieldPoint point, FieldPoint encodingPoint)
  {
    params = curve;
    basePoint = point;
    if (encodingPoint == null)
    {
      basePointXBytes = LongArrayBits.toByteArray(point.getXs(), curve.fieldPolynomial[0] + 7 >>> 3);
      

      basePointYBytes = LongArrayBits.toByteArray(point.getYs(), curve.fieldPolynomial[0] + 7 >>> 3);
      

      return;
    }
    basePointXBytes = LongArrayBits.toByteArray(encodingPoint.getXs(), curve.fieldPolynomial[0] + 7 >>> 3);
    
    basePointYBytes = LongArrayBits.toByteArray(encodingPoint.getYs(), curve.fieldPolynomial[0] + 7 >>> 3);
  }
  
  /**
   * The curve is validated only when no equal curve is registered yet, so the predefined curves
   * skip curve.validate; the domain as a whole is still checked inside intern unless an equal
   * domain is already stored.
   */
  public static ECDomain fromCoordinates(int[] polynomialTerms, int coefA, byte[] coefB, byte[] curveOrder, byte[] baseX, byte[] baseY)
  {
    BinaryCurveDomain curve = new BinaryCurveDomain(polynomialTerms, coefA, coefB, curveOrder);
    if (paramsRegistry.get(curve) == null) {
      curve.validate();
    }
    ECDomain domain;
    (domain = new ECDomain(curve)).setBasePoint(baseX, baseY);
    return intern(domain);
  }
  
  /**
   * Same flow as the coordinate version, except that the base point is decoded from its compressed
   * form.
   */
  public static ECDomain fromCompressed(int[] polynomialTerms, int coefA, byte[] coefB, byte[] curveOrder, byte[] compressedBase)
  {
    BinaryCurveDomain curve = new BinaryCurveDomain(polynomialTerms, coefA, coefB, curveOrder);
    if (paramsRegistry.get(curve) == null) {
      curve.validate();
    }
    ECDomain domain;
    (domain = new ECDomain(curve)).setCompressedBasePoint(compressedBase);
    return intern(domain);
  }
  
  /**
   * Variant taking a bare field degree in place of the exponent terms; validation and interning
   * follow the same path.
   */
  public static ECDomain fromCoordinates(int fieldOrder, int coefA, byte[] coefB, byte[] curveOrder, byte[] baseX, byte[] baseY)
  {
    BinaryCurveDomain curve = new BinaryCurveDomain(fieldOrder, coefA, coefB, curveOrder);
    if (paramsRegistry.get(curve) == null) {
      curve.validate();
    }
    ECDomain domain;
    (domain = new ECDomain(curve)).setBasePoint(baseX, baseY);
    return intern(domain);
  }
  
  public static ECDomain fromCompressed(int fieldOrder, int coefA, byte[] coefB, byte[] curveOrder, byte[] compressedBase)
  {
    BinaryCurveDomain curve = new BinaryCurveDomain(fieldOrder, coefA, coefB, curveOrder);
    if (paramsRegistry.get(curve) == null) {
      curve.validate();
    }
    ECDomain domain;
    (domain = new ECDomain(curve)).setCompressedBasePoint(compressedBase);
    return intern(domain);
  }
  
  /**
   * The basis is chosen by whether params.fieldModulus is set.
   */
  public final boolean isOptimalNormalBasis()
  {
    if (params.fieldModulus != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Only valid for parameters with fieldModulus set; for the other kind the degree is the first
   * entry of getPolynomialTerms.
   */
  public final int getFieldDegree()
  {
    if (params.fieldModulus == null) {
      throw new IllegalStateException("parameters given in polynomial basis");
    }
    return params.fieldPolynomial[0];
  }
  
  /**
   * Returns the result of Utils.copy on the exponent list, whose first entry is the degree m that
   * the rest of this class reads from fieldPolynomial[0].
   */
  public final int[] getPolynomialTerms()
  {
    if (params.fieldModulus != null) {
      throw new IllegalStateException("parameters given in optimal normal basis");
    }
    return Utils.copy(params.fieldPolynomial);
  }
  
  public final int getCurveA()
  {
    return params.curveA;
  }
  
  /**
   * Left-pads or trims to the field byte length, so a coefficient with more bytes than the field
   * would be cut by fitToLength.
   */
  public final byte[] getCurveB()
  {
    // This is the same (m + 7) >>> 3 length that every byte getter uses: 21 bytes for m = 163 and
    // 33 for m = 257.
    int i = params.fieldPolynomial[0] + 7 >>> 3;
    return Utils.justifyArray(params.curveB, i);
  }
  
  /**
   * The order is written at the field byte length rather than at a length derived from the order's
   * own bit count.
   */
  public final byte[] getOrderEncoding()
  {
    int i = params.fieldPolynomial[0] + 7 >>> 3;
    return Utils.toByteArray(params.order, i);
  }
  
  /**
   * The stored bytes are justified again on every call.
   */
  public final byte[] getBasePointX()
  {
    int i = params.fieldPolynomial[0] + 7 >>> 3;
    return Utils.justifyArray(basePointXBytes, i);
  }
  
  public final byte[] getBasePointY()
  {
    int i = params.fieldPolynomial[0] + 7 >>> 3;
    return Utils.justifyArray(basePointYBytes, i);
  }
  
  /**
   * The compressed form is computed once from the exported byte coordinates and then reused; the
   * lock stops concurrent first calls from both building it, and the padding is applied to the
   * cached value on each return.
   */
  public final byte[] getCompressedPoint()
  {
    synchronized (this)
    {
      if (encodedPoint == null)
      {
        encodedPoint = new PublicKey2(this, basePointXBytes, basePointYBytes).getEncodedCompressed();
      }
    }
    int i = params.fieldPolynomial[0] + 7 >>> 3;
    return Utils.justifyArray(encodedPoint, i);
  }
  
  /**
   * Twice the byte length of the order, read as ((bits + 7) >>> 3) << 1: an order of 163 bits
   * gives 21 bytes and a result of 42.
   */
  public final int getEncodingLength()
  {
    return BigIntCore.bitLength(params.order) + 7 >>> 3 << 1;
  }
  
  /**
   * A width of zero from Utils.getWidthByOptLevel drops any cached table; any other width replaces
   * it with a fresh table from PointMultiplier. This method shares the object lock with
   * loadPrecomputation and exportPrecomputation because all three touch the same cache.
   */
  public final synchronized void precompute(int optLevel)
  {
    if (Utils.getWidthByOptLevel(optLevel) != 0)
    {
      FieldPoint[] table = new PointMultiplier(this).precompute(basePoint, Utils.getWidthByOptLevel(optLevel));
      
      basePoint.setCache(table);
      return;
    }
    basePoint.setCache(null);
  }
  
  /**
   * A decoded table is accepted only if its entry at index 1 equals the current base point; null
   * input clears the cache instead.
   */
  public final synchronized void loadPrecomputation(byte[] encoded)
  {
    if (encoded != null)
    {
      FieldPoint[] table = new PointMultiplier(this).decodeTable(encoded);
      if (!basePoint.equals(table[1])) {
        throw new IllegalArgumentException("precomputations are not for current base point");
      }
      basePoint.setCache(table);
      return;
    }
    basePoint.setCache(null);
  }
  
  /**
   * Returns null when no table is cached, otherwise the table as encoded by
   * PointMultiplier.encodeTable.
   */
  public final synchronized byte[] exportPrecomputation()
  {
    FieldPoint[] table;
    if ((table = basePoint.getCache()) != null) {
      return new PointMultiplier(this).encodeTable(table);
    }
    return null;
  }
  
  /**
   * These package-level accessors return the parameter arrays themselves, without the copy that
   * getPolynomialTerms makes.
   */
  final int[] getFieldWords()
  {
    return params.fieldPolynomial;
  }
  
  final long[] getCurveWords()
  {
    return params.coefB;
  }
  
  final int[] getOrderWords()
  {
    return params.order;
  }
  
  final FieldPoint getBasePoint()
  {
    return basePoint;
  }
  
  /**
   * Builds 2^m shifted into a working value, takes modSqrt of it, then forms 2*s + 1 + 2^m. The
   * carries collected in carry are placed in the high word before division by the order, and the upper
   * half of the wide buffer is returned as the result.
   */
  public final int[] computeB()
  {
    // params.wordCount counts 64-bit words, as the 8 bytes per word in setBasePoint show, so len
    // is the same width in 32-bit ints; wide is twice that for divideWide.
    int len = params.wordCount << 1;
    BigIntCore core = new BigIntCore(len);
    int[] result = new int[len];
    int[] twoPowM = new int[len];
    int[] wide = new int[2 * len];
    

    // twoPowM receives 2^m, with m taken from fieldPolynomial[0].
    BigIntCore.shiftLeftInto(core.getOne(), 
      params.fieldPolynomial[0], twoPowM);
    core.modSqrt(twoPowM, result);
    

    // Each add returns its carry out of len words, and the three carries are summed so none is
    // lost before the division.
    int carry = core.add(result, result, result);
    carry += core.add(result, core.getOne(), result);
    carry += core.add(result, twoPowM, result);
    System.arraycopy(result, 0, wide, len, len);
    wide[(len - 1)] = carry;
    core.divideWide(wide, params.order, wide, null);
    System.arraycopy(wide, len, result, 0, len);
    return result;
  }
  
  /**
   * Rebuilds a point from the stored byte coordinates, checks that each coordinate fits in m bits
   * and, for a normal basis, converts both with encodeTo. It then requires multiplier.verify to
   * accept basePoint and requires that multiplying the rebuilt point by the order n gives the
   * point at infinity. Any failure throws IllegalArgumentException, which intern lets propagate
   * before anything is registered.
   */
  private void validate()
  {
    FieldPoint point = new FieldPoint(basePointXBytes, basePointYBytes, params.wordCount);
    


    long[] xs = point.getXs();
    long[] ys = point.getYs();
    int[] order = params.order;
    int degree = params.fieldPolynomial[0];
    PointMultiplier multiplier = new PointMultiplier(this);
    if (LongArrayBits.bitLength(xs) > degree) {
      throw new IllegalArgumentException("base point X-coordinate is not an element of GF(2^m)");
    }
    if (LongArrayBits.bitLength(ys) > degree) {
      throw new IllegalArgumentException("base point Y-coordinate is not an element of GF(2^m)");
    }
    if (isOptimalNormalBasis())
    {
      encodeTo(multiplier.getArith(), xs);
      encodeTo(multiplier.getArith(), ys);
    }
    if (!multiplier.verify(basePoint)) {
      throw new IllegalArgumentException("base point doesn't belong to the elliptic curve");
    }
    // product starts with both coordinates zero and receives the result of the multiplication by
    // the order.
    FieldPoint product = new FieldPoint(
      multiplier.getArith().getZero(), multiplier.getArith().getZero());
    multiplier.multiply(point, order, product);
    if (!product.equals(multiplier.getInfinity())) {
      throw new IllegalArgumentException("base point order is not equals n");
    }
  }
  
  /**
   * Hands value to params.mulByBaseX with the given field; callers such as setBasePoint read the
   * result back from the same array.
   */
  final void encodeTo(GF2m field, long[] value)
  {
    params.mulByBaseX(field, value);
  }
  
  /**
   * Counterpart of encodeTo, handing value to params.mulByBaseY.
   */
  final void decodeFrom(GF2m field, long[] value)
  {
    params.mulByBaseY(field, value);
  }
  
  /**
   * Two domains are equal when their curve parameters and exported coordinate bytes match; the
   * FieldPoint itself is not compared, and intern relies on this test.
   */
  public final boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ECDomain)) {
      return false;
    }
    ECDomain other;
    if (!(other = (ECDomain)obj).params.equals(params)) {
      return false;
    }
    if (!BigIntCore.bytesEqual(basePointXBytes, 
      other.basePointXBytes)) {
      return false;
    }
    if (!BigIntCore.bytesEqual(basePointYBytes, 
      other.basePointYBytes)) {
      return false;
    }
    return true;
  }
  
  public final int hashCode()
  {
    return 31 * params.hashCode() + basePoint.hashCode();
  }
  
  // Splits the bit string into 9-bit digits, most significant digit first.
  static long[] toNineBitDigits(long[] bits)
  {
    int i;
    // The digit count is ceil(bitLength / 9): a 163-bit value gives (163 + 8) / 9 = 19 digits,
    // filled from index 18 downward so the least significant digit ends up last.
    long[] digits = new long[i = (LongArrayBits.bitLength(bits) + 8) / 9];
    int j = 0;
    // Words are read from the last index down, so bits[bits.length - 1] holds the lowest 64 bits,
    // and j is the bit offset inside the current word.
    int k = bits.length;
    while (--k >= 0)
    {
      // A digit starting below bit 56 lies wholly inside the word; in the first word j runs 0, 9,
      // ..., 54, giving seven digits over bits 0 to 62. The 9-bit mask discards any sign bits
      // copied in by the arithmetic shift.
      for (; j < 56 && --i >= 0; j += 9) {
        digits[i] = bits[k] >> j & 0x1ffL;
      }
      // A digit starting at j of 56 or more straddles two words. With j = 63 it takes one bit from
      // this word, j becomes 63 - 55 = 8, the next word supplies its low 8 bits shifted up by 9 -
      // 8 = 1, and reading there resumes at bit 8.
      if (--i >= 0)
      {
        // At j = 64 this word has no bits left, and Java masks a long shift count to six bits, so
        // bits[k] >>> 64 would equal bits[k]; skipping it lets the digit come wholly from the next
        // word, with j becoming 9 and a shift of 0.
        if (j != 64) {
          digits[i] = bits[k] >>> j & 0x1ffL;
        }
        j -= 55;
        // The word at index 0 is the most significant, so the last digit has no higher word to
        // borrow from.
        if (k > 0) {
          digits[i] |= bits[k - 1] << 9 - j & 0x1ffL;
        }
      }
    }
    return digits;
  }
  
  // Tests the reduction polynomial given by its exponent terms: gcd checks against
  // x^(2^k) + x, then x raised to (2^m - 1) / p for each listed factor p must not be one.
  static boolean isIrreducible(GF2m field, int[] terms)
  {
    // The polynomial is packed with word 0 most significant: exponent t sets bit t & 63 of word
    // poly.length - 1 - (t >>> 6). For terms {163, 7, 6, 3, 0} three words are used, and the
    // degree term lands in bit 35 of word 0.
    long[] poly = new long[terms[0] + 63 >>> 6];
    for (int i = 0; i < terms.length; i++) {
      poly[poly.length - 1 - (terms[i] >>> 6)] |= 1L << (terms[i] & 0x3f);
    }
    BigInt bigInt = field.getBigInt();
    int n;
    long[] scratchA = new long[n = field.getN()];
    long[] scratchB = new long[n];
    int[] intScratch = new int[2 * n];
    long[] xPower = scratchA;
    // xPower starts as x, the value 2. scratchA and scratchB are reused after the gcd stage, for
    // 2^m and for the powers.
    scratchA[scratchA.length - 1] = 2L;
    // x and one are sized at half the length of BigInt's int constants, giving the same width in
    // long words.
    long[] x = new long[bigInt.getTwo().length / 2];
    long[] one = new long[bigInt.getOne().length / 2];
    x[x.length - 1] = 2L;
    one[one.length - 1] = 1L;
    long[] gcd = scratchB;
    // Repeated squaring gives x^(2^i). For each i up to m/2 the gcd of the polynomial with x^(2^i)
    // + x must be one, which rules out any factor of degree i.
    for (int i = 1; i <= terms[0] / 2; i++)
    {
      field.square(xPower, xPower);
      GF2m.add(xPower, x, gcd);
      field.gcd(poly, gcd, gcd, null, null);
      if (!LongArrayBits.equalMagnitudes(gcd, one)) {
        return false;
      }
    }
    // 2^m - 1 is built as an integer: one is shifted left by m, copied into int words, and then
    // one is subtracted.
    LongArrayBits.shiftLeftInto(one, terms[0], scratchA);
    LongArrayBits.copyToInts(scratchA, intScratch);
    bigInt.subtract(intScratch, bigInt.getOne(), intScratch);
    int[] twoPowMMinusOne = new int[4 * n];
    Utils.copy(intScratch, twoPowMMinusOne);
    int[][] factors;
    // Without factor data from PrimeParamTable for this degree the test cannot finish, so an
    // exception is thrown rather than returning false.
    if ((factors = PrimeParamTable.getParams(terms[0])) == null) {
      throw new IllegalArgumentException("field order is not acceptable");
    }
    int[] exponent = new int[4 * n];
    for (int i = 0; i < factors.length; i++)
    {
      Utils.copy(factors[i], intScratch);
      bigInt.divide(twoPowMMinusOne, intScratch, exponent, null);
      long[] power = scratchB;
      LongArrayBits.copyRightAligned(one, power);
      // Left-to-right square-and-multiply starting from one: for exponent 5 (binary 101) the value
      // runs x, x^2, x^4, x^5.
      for (int k = BigIntCore.bitLength(exponent) - 1; k >= 0; k--)
      {
        field.square(power, power);
        if (BigIntCore.testBit(exponent, k) == 1) {
          field.multiply(power, x, power);
        }
      }
      // A result of one means the multiplicative order of x divides (2^m - 1) / p and is therefore
      // below 2^m - 1.
      if (LongArrayBits.equalMagnitudes(power, one)) {
        return false;
      }
    }
    return true;
  }
  
  // False when (2^degree)^k is one modulo the given modulus for some k below 32.
  static boolean passesEmbeddingCheck(BigInt bigInt, int[] modulus, int degree)
  {
    int n;
    int[] power = new int[n = modulus.length];
    int[] base = new int[n];
    int[] wide = new int[2 * n];
    // power starts at one and base at 2^degree reduced modulo modulus; wide holds each unreduced
    // product of two n-word values.
    Utils.copy(bigInt.getOne(), power);
    BigIntCore.shiftLeftInto(bigInt.getOne(), degree, base);
    Utils.copy(base, wide);
    bigInt.divide(wide, modulus, null, base);
    // Each pass multiplies by base and reduces, so at step j power holds (2^degree)^j mod modulus,
    // for j from 1 to 31.
    for (int j = 1; j < 32; j++)
    {
      bigInt.multiply(power, base, wide);
      bigInt.divide(wide, modulus, null, power);
      if (BigIntCore.wordsEqual(power, bigInt.getOne())) {
        return false;
      }
    }
    return true;
  }
  
  static
  {
    // Each predefined curve gives its exponent terms with the degree first, then a coefficient a
    // of 0 or 1, the b coefficient as long words and the order as int words.
    curve163 = new BinaryCurveDomain(new int[] { 163, 7, 6, 3, 0 }, 

      1, new long[] { 25759385670L, 3039305367783998354L, 6801431705480944929L }, new int[] { 4, 0, 0, 179905, 736241197, 968683853 });
    



    point163A = new FieldPoint(new long[] { 30828560275L, -6252471286329572945L, -111314159704734688L }, new long[] { 575315001L, 5153573279446441311L, 5384072195163291035L });
    


    point163B = new FieldPoint(new long[] { 12397862749L, -2932712505693953166L, 3015996283523965886L }, new long[] { 15073214602L, -8335644244332717616L, 4607428764749361722L });
    


    // Domains built here are never run through validate; they enter the registry only through the
    // register calls at the end of this block.
    domain163A = new ECDomain(curve163, point163B, null);
    domain163B = new ECDomain(curve163, point163A, null);
    
    curve167 = new BinaryCurveDomain(new int[] { 167, 6, 0 }, 

      1, new long[] { 476268391203L, 581375153209969161L, 3526780515086663084L }, new int[] { 63, -1, -1, -20178, -1127753742, -1611173857 });
    



    point167B = new FieldPoint(new long[] { 7523676952L, 1752969445768858635L, -1772594148711036693L }, new long[] { 453603315472L, 1525851118544520018L, -8219602391391431060L });
    


    point167A = new FieldPoint(new long[] { 524512809848L, 7667406025247492669L, 3509045187187952980L }, new long[] { 409262040696L, 2021771778737657561L, -8154833770284476136L });
    


    domain167A = new ECDomain(curve167, point167A, null);
    domain167B = new ECDomain(curve167, point167B, null);
    
    curve173 = new BinaryCurveDomain(new int[] { 173, 10, 2, 1, 0 }, 

      0, new long[] { 18165409514649L, -2652688973583448773L, -4960838772926957607L }, new int[] { 2048, 0, 0, 1612622, 1734372920, 633022513 });
    



    point173B = new FieldPoint(new long[] { 7435025588362L, -8454918793609104977L, 7758116407448570824L }, new long[] { 7586171245375L, -1212000065851086614L, -8079133565273891640L });
    


    point173A = new FieldPoint(new long[] { 5309022182348L, 7975294692401229741L, 6231453021204875722L }, new long[] { 18370057545801L, -5605636427786091893L, -576640948178939487L });
    


    domain173A = new ECDomain(curve173, point173A, null);
    domain173B = new ECDomain(curve173, point173B, null);
    
    curve179 = new BinaryCurveDomain(new int[] { 179, 4, 2, 1, 0 }, 

      1, new long[] { 1309383147726403L, 8011772745012691427L, 3243744318170511120L }, new int[] { 262143, -1, -1, -4619882, 70647386, -1237174545 });
    



    point179B = new FieldPoint(new long[] { 758717990850524L, -4243295705922133221L, -927135247279043711L }, new long[] { 1178362820198616L, 3250430202400681434L, 3726985072667246381L });
    


    point179A = new FieldPoint(new long[] { 1893389059573323L, 3157706983751582107L, -6226993501537796861L }, new long[] { 668211921388252L, -1439374516814706774L, -69391783421003106L });
    


    domain179A = new ECDomain(curve179, point179A, null);
    domain179B = new ECDomain(curve179, point179B, null);
    
    curve191 = new BinaryCurveDomain(new int[] { 191, 9, 0 }, 

      1, new long[] { 8919500150063247044L, -3059898479858318849L, 2873375895962188803L }, new int[] { 1073741824, 0, 0, 1772583370, -1042629529, -1997060273 });
    



    point191A = new FieldPoint(new long[] { 8160826777643712330L, 8724218851934910901L, -4396359349787987671L }, new long[] { 3009563808046237207L, -1160362797140568326L, -7632530937924089638L });
    


    domain191A = new ECDomain(curve191, point191A, null);
    domain191B = new ECDomain(curve191, point191A, null);
    
    curve233 = new BinaryCurveDomain(new int[] { 233, 9, 4, 1, 0 }, 

      1, new long[] { 452912566421L, 7445915591711286434L, 2005596026949044739L, 2786201423598406956L }, new int[] { 256, 0, 0, 0, 1304948, -416314775, 570629414, 63955159 });
    





    point233B = new FieldPoint(new long[] { 264924913652L, -2322681505689660446L, 5900192019285315862L, -5110986252971857284L }, new long[] { 581885447049L, -8251395032409564860L, -1788662688025962911L, -1091157134779302659L });
    




    point233A = new FieldPoint(new long[] { 274033092278L, -3605065938739793061L, 4337377783954404135L, 2940854880402603670L }, new long[] { 672845363859L, 5500266157265209979L, -4982847904431356595L, 3656372720593898805L });
    




    domain233A = new ECDomain(curve233, point233A, null);
    domain233B = new ECDomain(curve233, point233B, null);
    
    curve257 = new BinaryCurveDomain(new int[] { 257, 12, 0 }, 

      0, new long[] { 1L, -3534036590213634690L, 1799532024991851412L, -30357785459009658L, 2278516206172618256L }, new int[] { 0, 0, Integer.MIN_VALUE, 0, 0, 0, 1733894458, -243078777, -740198636, -1870838003 });
    





    point257B = new FieldPoint(new long[] { 0L, -1311470187853955981L, -1839655875665586691L, 3668058240778757893L, -5589039563345877244L }, new long[] { 1L, -6139909388483018067L, 379931803445732198L, -5471570491003560658L, 7919429548838331066L });
    




    point257A = new FieldPoint(new long[] { 0L, 3038222346454211436L, 6182639692948471296L, 8846355865286002211L, 3794820196264447927L }, new long[] { 1L, 470296444864353348L, -6931894314853191422L, -1837138160269259881L, -8399163889990232849L });
    




    domain257A = new ECDomain(curve257, point257A, null);
    domain257B = new ECDomain(curve257, point257B, null);
    
    curve307 = new BinaryCurveDomain(new int[] { 307, 8, 4, 2, 0 }, 

      1, new long[] { 1006911995852390L, -5402829309042934295L, 5711293032152294114L, -2143426390206488432L, -4771280652764354373L }, new int[] { 262143, -1, -1, -1, -1, -4163134, -209560153, 221843387, -1517759392, 1076017079 });
    






    point307B = new FieldPoint(new long[] { 932935682572204L, -5709635616022739520L, -2188049213076069766L, -2402647930690556071L, 4607902369394676606L }, new long[] { 1755839754958344L, 3635922603701552614L, -8926246934734458166L, -4105165294016827317L, -1973733067087160919L });
    






    point307A = new FieldPoint(new long[] { 588163745094953L, 1874100631470248689L, -3356317119317648888L, 8801048690450065268L, 4346747891724989098L }, new long[] { 1646176871698987L, 9200485277892910190L, 2911231712316318376L, -940446817885620290L, -8988996692778421600L });
    






    domain307A = new ECDomain(curve307, point307A, null);
    domain307B = new ECDomain(curve307, point307B, null);
    
    curve367 = new BinaryCurveDomain(new int[] { 367, 21, 0 }, 

      1, new long[] { 74751939855024L, -5213211438008838811L, 4919995037179144868L, -6464059461366265126L, -5117991803294025305L, -7542047803949100746L }, new int[] { 16384, 0, 0, 0, 0, 0, 10235915, 1973680770, 1327645327, -762517375, 575008580, 77278537 });
    









    point367B = new FieldPoint(new long[] { 48307928502557L, -8999195072944830792L, 7376691107974115073L, 2645404085393465202L, -1347969231203814252L, 1883317212583307067L }, new long[] { 47082731665423L, 5119694571429024166L, -8922529422575393829L, 8760675007926925415L, -6946962281015851327L, 647631663117652990L });
    









    point367A = new FieldPoint(new long[] { 55295269000466L, -1113434015070628871L, 6996758144416119784L, 1891525752778692153L, -5332804131418497160L, -4662853762313635423L }, new long[] { 1835452226372L, 8643989028859807687L, -470677127696930044L, 4200106612914177022L, 3783493128339407290L, 2235217143667571728L });
    









    domain367A = new ECDomain(curve367, point367A, null);
    domain367B = new ECDomain(curve367, point367B, null);
    
    curve431A = new BinaryCurveDomain(new int[] { 431, 5, 3, 1, 0 }, 

      1, new long[] { 4183571369834L, 8110915231595380007L, -4253282160175950401L, -465884162651410722L, -7540935875217304725L, 1778409218715044145L, 1718866981999921907L }, new int[] { 16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432, -653493611, 285541583 });
    












    point431B = new FieldPoint(new long[] { 20745903127946L, 8548332473486692657L, -8443372187705234668L, 4161218104511804899L, 1077648306179453912L, 2915753318692145326L, -8488678456152491673L }, new long[] { 41925825616072L, 5472224357555516321L, -4291113112372200206L, -8372721531516316819L, -5015296172375921276L, -5627841541410185489L, 4821084490047359556L });
    











    point431A = new FieldPoint(new long[] { 29011337664897L, 3720373217683937934L, 271111015084948207L, 8284522725436709550L, 5314946769323469136L, 6342902427197841049L, -199491242609048195L }, new long[] { 123926481027121L, -4470091190198944290L, 7418644050402387444L, -8240951855368488597L, -8279804519764625765L, 2207128465286149602L, 8230087390964755897L });
    











    domain431A = new ECDomain(curve431A, point431A, null);
    domain431B = new ECDomain(curve431A, point431B, null);
    


    // These curves use the constructor taking a bare degree and two long word arrays, and their
    // domains below pass a second point whose coordinates become the exported bytes.
    curve173B = new BinaryCurveDomain(173, 0, new long[] { 4662154728217L, -847908143163680960L, -2168935003778287417L }, new long[] { 2125065680640L, -6435965125594972850L, 1438798152247354546L }, new int[] { 2048, 0, 0, 1612622, 1734372920, 633022513 });
    













    curve179B = new BinaryCurveDomain(179, 1, new long[] { 194965511326618L, -4008006912470354462L, 9133726709019652283L }, new long[] { 272791071937994L, -5300918948997347521L, -8514371675399123126L }, new int[] { 262143, -1, -1, -4619882, 70647386, -1237174545 });
    













    curve191B = new BinaryCurveDomain(191, 1, new long[] { 703562434956978037L, 4181568864200136685L, -2942312864977678468L }, new long[] { 6812936873063696629L, -5982784165646633813L, -5934897711998410581L }, new int[] { 1073741824, 0, 0, 1772583370, -1042629529, -1997060273 });
    













    curve233B = new BinaryCurveDomain(233, 1, new long[] { 553935476010L, 8082964860140528832L, 1796555110089123059L, -6916437667101042034L }, new long[] { 1805274951062L, -51108663090019652L, -6580205870198626530L, 8292391541916039334L }, new int[] { 256, 0, 0, 0, 1304948, -416314775, 570629414, 63955159 });
    













    curve431B = new BinaryCurveDomain(431, 1, new long[] { 28008820784732L, -235283292243625747L, 978529442763381481L, 9100198833829690786L, 252207315350285149L, 7584550171307679631L, -3889975028237034633L }, new long[] { 89888065617888L, 7823341052057364900L, 3580025197933209347L, 5415278312132476291L, -5368746264062219042L, -3286864284389718938L, 5962225172782082127L }, new int[] { 16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432, -653493611, 285541583 });
    













    point173C = new FieldPoint(new long[] { 33509242504179L, 2697008415233315808L, 8552741745172790464L }, new long[] { 25422165527938L, 3409455587612048693L, 2738538656602977303L });
    


    point173D = new FieldPoint(new long[] { 11250860650560L, -8524677370900834025L, -3788017345366201770L }, new long[] { 387685150239L, 4612611597655149684L, -1073647191812158712L });
    




    point173E = new FieldPoint(new long[] { 804714930821L, -373706957287220676L, 349001696825350315L }, new long[] { 25934776894350L, -8294631180604351902L, -3959631297186680211L });
    


    point173F = new FieldPoint(new long[] { 32052890577958L, 5179614777339868680L, 8733219244801960095L }, new long[] { 3445126743377L, -3490450019702257136L, -5602320302800452921L });
    




    // The first point becomes basePoint and the second supplies the bytes returned by
    // getBasePointX and getBasePointY.
    domain173C = new ECDomain(curve173B, point173C, point173D);
    domain173D = new ECDomain(curve173B, point173E, point173F);
    



    point179C = new FieldPoint(new long[] { 1249404621361137L, -1561751894980853952L, 549088104053494505L }, new long[] { 143929457520698L, 6132096414049288573L, 3495083450099751507L });
    


    point179D = new FieldPoint(new long[] { 980443186154724L, -7169717839296404293L, -5509782622045514080L }, new long[] { 1047866338056319L, -4184335209736990000L, -8007862088984343787L });
    



    point179E = new FieldPoint(new long[] { 2151601579228969L, -8267634314937738877L, -6134293612916872647L }, new long[] { 801253024609098L, 5199792831360558949L, -123027592338801427L });
    


    point179F = new FieldPoint(new long[] { 315839314547728L, 5147994671223643076L, -6031764368577042759L }, new long[] { 785459512133146L, -8781615669014326837L, 2769194912717482812L });
    




    curve179C = new BinaryCurveDomain(179, 1, new long[] { 453680554825776L, -9109704910930000569L, -4021944904559965237L }, new long[] { 1346497346613987L, 3247611880815747543L, 637760639757108960L }, new int[] { 262143, -1, -1, -4619882, 70647386, -1237174545 });
    




    domain179D = new ECDomain(curve179C, point179E, point179F);
    domain179C = new ECDomain(curve179B, point179C, point179D);
    



    point191C = new FieldPoint(new long[] { 536849980781516782L, -821235531430889300L, 8359519367411935273L }, new long[] { 7160601654226225192L, 6557464499276266343L, 7995552368692453866L });
    


    point191D = new FieldPoint(new long[] { 2332226347509772096L, -6497968234348187218L, -8630953319167827160L }, new long[] { 3168500988432211665L, 3154413269598351852L, 1249349618337288522L });
    



    point191E = new FieldPoint(new long[] { 2786426455214437072L, -8808024102873253400L, 5430348815391207127L }, new long[] { 3368018561719442532L, -8565393709019577652L, 6692639060536475267L });
    


    point191F = new FieldPoint(new long[] { 8167806599874462892L, 5394823835879389519L, 3094635669991818707L }, new long[] { 6333289593158639646L, -7564393531001995107L, 3599815920823969470L });
    




    curve191C = new BinaryCurveDomain(191, 1, new long[] { 1407124869913956074L, 8363137728400273371L, -5884625729955356936L }, new long[] { 4210306193157503695L, -1364921327913303534L, -835220795607798943L }, new int[] { 1073741824, 0, 0, 1772583370, -1042629529, -1997060273 });
    




    domain191D = new ECDomain(curve191C, point191E, point191F);
    domain191C = new ECDomain(curve191B, point191C, point191D);
    



    point233C = new FieldPoint(new long[] { 920788345152L, -3939315374592451854L, -5054061844035656789L, -8740432805273515369L }, new long[] { 1226881755623L, 6262833331791366741L, -7308369275359788321L, -4833780698932637717L });
    




    point233D = new FieldPoint(new long[] { 1845349551561L, -4873621790389368865L, -2445982887412005491L, 8722632819544405998L }, new long[] { 1877556379216L, -5004673593013693024L, 2523351668532648615L, -1815067000762096945L });
    




    point233E = new FieldPoint(new long[] { 689379707599L, 477131825960081138L, 2130443647822944146L, -3028854452966026501L }, new long[] { 1776742968051L, 2797644645241296191L, 7082512757083121569L, -4395248620806092155L });
    




    point233F = new FieldPoint(new long[] { 2171227369008L, 867269413550830913L, -3648297534105600521L, 5579328635887703380L }, new long[] { 807971314437L, 4708376314533615345L, 7143934032251699495L, -940081227180834245L });
    





    domain233D = new ECDomain(curve233B, point233F, point233E);
    domain233C = new ECDomain(curve233B, point233D, point233C);
    



    point431C = new FieldPoint(new long[] { 75345787905210L, 120111690891288549L, -2060541132141847866L, -1268161517300304991L, 7842645442550456945L, -5776446861450369194L, -180974457105968465L }, new long[] { 96150130619998L, 6401231215411185250L, 4235400516519716712L, -753281849488054705L, -2835512234462169633L, 8068708148313121588L, -4243541827132738455L });
    












    point431D = new FieldPoint(new long[] { 126241225303787L, -765524493543802367L, 6542714438852421330L, 8298002775257508768L, 662325208743273940L, 9046209792501870469L, 8867351730317476775L }, new long[] { 35084365588092L, 2518808264870374516L, -3557027669384964740L, -1360846969600241672L, 8781867943771560120L, 3212110458701649551L, -794695485477842302L });
    












    curve431C = new BinaryCurveDomain(431, 1, new long[] { 92339564950592L, 8070634091209124781L, 2897932523621577209L, 4648007612381753062L, 6797044610431397638L, -4186079368562121445L, -3026547563556793703L }, new long[] { 89325793467220L, 4962020573602612001L, 7861349346540921579L, 7002510885962937315L, 9085991639626645842L, -5825735570324950385L, -9130019144537846443L }, new int[] { 16383, -1, -1, -1, -1, -1, -1, -4574859, 1166018984, -1062787856, 797026954, 533442432, -653493611, 285541583 });
    













    point431E = new FieldPoint(new long[] { 35322216643799L, -4097126142065161537L, -3116101365131355811L, 5646537940858951147L, -5367936496650633075L, 4531713582432794067L, 652405920895786662L }, new long[] { 27357715870350L, -1186100796574798505L, -4085706834707372542L, -7728170562911043440L, 4198244535946979549L, 9160727703370731930L, 308927514331360685L });
    












    point431F = new FieldPoint(new long[] { 115309691980509L, 2004989287802568698L, 3146366219732454765L, 4207000138459032926L, -30031254386553457L, -251885446462662311L, -5947920941928823467L }, new long[] { 65074835530028L, -6648368467238498956L, 6450847415975530958L, 7125303489850594614L, 2451792278945074984L, 1466653420045072030L, 8031815752603019152L });
    











    domain431D = new ECDomain(curve431C, point431F, point431E);
    domain431C = new ECDomain(curve431B, point431D, point431C);
    



    // The first batch is registered before the second, so in each curve's list intern compares
    // against second-batch domains first.
    register(curve163, domain163B);
    register(curve167, domain167B);
    register(curve173, domain173B);
    register(curve179, domain179B);
    register(curve191, domain191B);
    register(curve233, domain233B);
    register(curve257, domain257B);
    register(curve307, domain307B);
    register(curve367, domain367B);
    register(curve431A, domain431B);
    register(curve173B, domain173D);
    register(curve179B, domain179C);
    register(curve191B, domain191C);
    register(curve233B, domain233C);
    register(curve431B, domain431C);
    


    register(curve163, domain163A);
    register(curve167, domain167A);
    register(curve173, domain173A);
    register(curve179, domain179A);
    register(curve191, domain191A);
    register(curve233, domain233A);
    register(curve257, domain257A);
    register(curve307, domain307A);
    register(curve367, domain367A);
    register(curve431A, domain431A);
    register(curve173B, domain173C);
    // curve179C, curve191C and curve431C each receive one domain, from this batch only, since the
    // first batch used curve179B, curve191B and curve431B.
    register(curve179C, domain179D);
    register(curve191C, domain191D);
    register(curve233B, domain233D);
    register(curve431C, domain431D);
  }
}
