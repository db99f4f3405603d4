/*
 * Wraps an ECDomain so that elliptic-curve parameters can travel as a GostParameterSpec. Two
 * constructors build the domain from polynomial terms or from a field degree, each plus cofactor,
 * order and base point; the third takes a ready domain. The accessors expose domain fields under
 * other names: getRounds gives the field degree, getSBoxes the polynomial terms, getKeyLength
 * curve A, and the four block getters give curve B, the order encoding and base point X and Y.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.ECDomain;

/**
* A ready-to-use implementation of GostParameterSpec interface.
*/

public final class GostParameters implements GostParameterSpec{

public static final GostParameters paramSetA =
   new GostParameters(ECDomain.domain191B);
/**
 * CryptoFactory's static initializer reads paramSetB, which loads this class.
 */
public static final GostParameters paramSetB =
   new GostParameters(ECDomain.domain257B);
private final ECDomain params;

public GostParameters(final int[] polynomialTerms, final int cofactor, final byte[] order,
                      final byte[] orderEncoding, final byte[] basePointX, final byte[] basePointY) {
  params = ECDomain.fromCoordinates(polynomialTerms, cofactor, order, orderEncoding, basePointX, basePointY);
}

public GostParameters(final int fieldDegree, final int cofactor, final byte[] order,
                      final byte[] orderEncoding, final byte[] basePointX, final byte[] basePointY) {
  params = ECDomain.fromCoordinates(fieldDegree, cofactor, order, orderEncoding, basePointX, basePointY);
}

public GostParameters(final ECDomain ecp){
  params = ecp;
}

public final ECDomain getParams() {
  return params;
}

public final boolean isExtended() {
  return params.isOptimalNormalBasis();
}

public final int getRounds() {
  return params.getFieldDegree();
}

public final int[] getSBoxes() {
  return params.getPolynomialTerms();
}

public final int getKeyLength() {
  return params.getCurveA();
}

public final byte[] getFirstBlock() {
  return params.getCurveB();
}

public final byte[] getSecondBlock() {
  return params.getOrderEncoding();
}

public final byte[] getThirdBlock() {
  return params.getBasePointX();
}

public final byte[] getFourthBlock() {
  return params.getBasePointY();
}
}
