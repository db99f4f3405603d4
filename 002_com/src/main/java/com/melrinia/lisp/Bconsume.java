package com.melrinia.lisp;

import java.util.Vector;

public class Bconsume extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
    try {
        Object firstParam = interpreter.evaluateSExp (params.elementAt (0), context);
        
        // Optional second and third arguments default to null.
        Object s = params.size() > 1 ? interpreter.evaluateSExp (params.elementAt (1), context) : null;
        Object e = params.size() > 2 ? interpreter.evaluateSExp (params.elementAt (2), context) : null;

        return BuiltIn.USER (new GenericConsumer (interpreter, context, firstParam, s, e));
    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Class cast exception " + e.getMessage(), params);
    }
  }

  public void verifyArguments (Vector params) throws RunTimeException {
    // Only more than three arguments is rejected, so the optional second and third
    // arguments above are both accepted by this check.
    if (params.size() > 3) {
      throw new RunTimeException ("Incorrect number of arguments to consume.", params);
    }
  }
}
