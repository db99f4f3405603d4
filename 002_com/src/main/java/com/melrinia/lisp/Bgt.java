/*
 * Implements a two-argument greater-than. The first and last parameters are cast to BigDecimal
 * primitives and compared with compareTo, so scale is ignored: for example, 2.0 against 2 compares
 * equal and gives false.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

public class Bgt extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
    try {
      BigDecimal p1 = (BigDecimal) interpreter.castToPrimitive ((LispObject) params.firstElement (), context);
      BigDecimal p2 = (BigDecimal) interpreter.castToPrimitive((LispObject) params.lastElement(), context);
      return (p1.compareTo (p2) > 0) ? BuiltIn.BOOL_TRUE : BuiltIn.BOOL_FALSE;
    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Non-numeric type used for comparison expression.", params);
    }
  }

  public int numArguments () { return 2; }
}
