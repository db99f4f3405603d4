/*
 * Wraps one DSTU4145ECParams set and exposes its fields through descriptive getters that delegate
 * straight to the wrapped object. The set comes from either field degree or reduction terms plus
 * coefficient A, coefficient B, order and base point, or from an existing params object. Two
 * shared constants hold the library's default sets.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.DSTU4145ECParams;

public final class CurveParamSpec implements ParamSpec {
   /**
    * ParamCache.createCurveContext compares by reference: this instance selects built-in index 4
    * and PARAMS_7 index 6, while an equal spec built separately sends its own fields.
    * GepardFactory reports PARAMS_7 as its signing set.
    */
   public static final CurveParamSpec PARAMS_5 = new CurveParamSpec(DSTU4145ECParams.DEFAULT_5);
   public static final CurveParamSpec PARAMS_7 = new CurveParamSpec(DSTU4145ECParams.DEFAULT_7);
   private final DSTU4145ECParams params;

   public CurveParamSpec(int[] reductionTerms, int coefA, byte[] coefB, byte[] order, byte[] pointX, byte[] pointY) {
      this.params = DSTU4145ECParams.getParams(reductionTerms, coefA, coefB, order, pointX, pointY);
   }

   public CurveParamSpec(int fieldDegree, int coefA, byte[] coefB, byte[] order, byte[] pointX, byte[] pointY) {
      this.params = DSTU4145ECParams.getParams(fieldDegree, coefA, coefB, order, pointX, pointY);
   }

   public CurveParamSpec(DSTU4145ECParams params) {
      this.params = params;
   }

   public final DSTU4145ECParams getParams() {
      return this.params;
   }

   public final boolean isOnb() {
      return this.params.isONB();
   }

   public final int getFieldDegree() {
      return this.params.getM();
   }

   public final int[] getReductionTerms() {
      return this.params.getF();
   }

   public final int getCoefA() {
      return this.params.getA();
   }

   public final byte[] getCoefB() {
      return this.params.getB();
   }

   public final byte[] getOrder() {
      return this.params.getN();
   }

   public final byte[] getPointX() {
      return this.params.getPx();
   }

   public final byte[] getPointY() {
      return this.params.getPy();
   }
}
