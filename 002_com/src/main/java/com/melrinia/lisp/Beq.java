/*
 * Implements eq. The first parameter is evaluated once and compared, through LispObject.equals
 * with the context, to each later parameter after evaluating it. The first mismatch returns false;
 * otherwise the result is true.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Beq extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
    LispObject obj = (LispObject)interpreter.evaluateSExp (params.elementAt (0), context);
    try {
      for (int i = 1; i < params.size(); i++) {
        if (!obj.equals ((LispObject)interpreter.evaluateSExp(params.elementAt (i), context), context)) {
          return BuiltIn.BOOL_FALSE;
        }
      }
    }
    catch (NullPointerException e) {
      // A NullPointerException during evaluation or comparison is logged with the raw parameters
      // and rethrown as a RunTimeException.
      Interpreter.getInstance ().getLogger ().error (params);
      throw new RunTimeException ("Null param", params);
    }
    return BuiltIn.BOOL_TRUE;
  }

  public void verifyArguments (Vector params) throws RunTimeException {
    if (params.size() < 2) {
      throw new RunTimeException ("Incorrect number of arguments to eq.", params);
    }
  }
}
