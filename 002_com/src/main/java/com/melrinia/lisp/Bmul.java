/*
 * Folds the primitive values of the arguments into one BigDecimal product and wraps it as a
 * NUMBER; an argument that is not a number becomes a RunTimeException.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Multiplies numbers, so (mul 2 3 4) gives 24. Every value must be a BigDecimal.
 */
public class Bmul extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
    try {
      Vector pValues = interpreter.castParamsToPrimitive (params, context);
      // Starting from one leaves the first factor unchanged, so (mul 2 3 4) runs 1, 2, 6, 24.
      BigDecimal result = BigDecimal.ONE;
      for (int i = 0; i < pValues.size (); i++) {
        result = result.multiply ((BigDecimal) pValues.elementAt (i));
      }
      return BuiltIn.NUMBER (result);
    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Inc type used for mul expression.", params);
    }
  }

  public void verifyArguments (Vector params) throws RunTimeException {
    if (params.size() < 2) {
      throw new RunTimeException ("Incorrect number of arguments to mul.", params);
    }
  }
}
