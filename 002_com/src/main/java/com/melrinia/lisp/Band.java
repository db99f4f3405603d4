/*
 * Implements a two-argument logical and. Both parameters are cast to primitives by the
 * interpreter, taken as Booleans from the first and last positions, and combined into one of the
 * shared boolean constants.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Band extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
     try {
      Vector pValues = interpreter.castParamsToPrimitive (params, context);
      boolean p1 = ((Boolean) pValues.firstElement ()).booleanValue ();
      boolean p2 = ((Boolean) pValues.lastElement ()).booleanValue ();
      return (p1 && p2) ? BuiltIn.BOOL_TRUE : BuiltIn.BOOL_FALSE;
    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Non-boolean type used for and expression.", params);
    }
  }

  public int numArguments () { return 2; }
}
