/*
 * Implements catch. The second argument names an exception and the first is evaluated as the body.
 * Any Throwable the body raises is stored in the context under EXCEPTION before the optional third
 * argument is evaluated as the handler.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bcatch extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
    String exceptionName="";
    Object result = null;
    try {
      // The name is evaluated before the body runs. A non-String value aborts with a plain
      // RuntimeException rather than a RunTimeException.
      exceptionName = (String) ((LispObject)interpreter.evaluateSExp(params.elementAt(1), context)).getPrimitive(null, context);
    } catch (ClassCastException e) {
      throw new RuntimeException("invalid param");
    }

    try {
      result = interpreter.evaluateSExp(params.elementAt(0), context);
    } catch (Throwable e) {
      context.addValue("EXCEPTION", e);

      // Without a handler argument, the result stays null after a failure.
      if (params.size() > 2) {
        result = interpreter.evaluateSExp(params.elementAt(2), context);
      } 
    }

    return result;
    
  }
  public void verifyArguments (Vector params)
      throws RunTimeException {
    if (params.size() < 2) {
      throw new RunTimeException ("Incorrect number of arguments to add.", params);
    }
  }
  
   public Object getValue(Vector params, EvalContext context)
      throws RunTimeException {
    return evaluate(Interpreter.getInstance(), params, context);
  }
}
