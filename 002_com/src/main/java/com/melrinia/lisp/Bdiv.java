/*
 * Implements div. All parameters are cast to primitives, and the first BigDecimal is divided by
 * each later one in turn, left to right.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

public class Bdiv extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
     try {
      Vector pValues = interpreter.castParamsToPrimitive (params, context);
      BigDecimal result = (BigDecimal) pValues.firstElement ();
      for (int i = 1; i < pValues.size(); i++) {
        // Each quotient keeps the scale of the running result and rounds half-even, e.g. 7 / 2
        // gives 4 with scale 0 rather than 3.5. A zero divisor raises ArithmeticException, which
        // is not caught here.
        result = result.divide ((BigDecimal) pValues.elementAt (i), BigDecimal.ROUND_HALF_EVEN);
      }
      return BuiltIn.NUMBER (result);
    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Inc type used for div expression.", params);
    }
  }

  public void verifyArguments (Vector params) throws RunTimeException {
    if (params.size() < 2) {
      throw new RunTimeException ("Incorrect number of arguments to div.", params);
    }
  }
}
