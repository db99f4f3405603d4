/*
 * Implements the add built-in. Each argument is evaluated to its primitive value. The values are
 * then summed as BigDecimal numbers, or, if any argument is a String, concatenated as text via
 * toString.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

public class Badd extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
     try {
      Vector pValues = new Vector ();
      // One String argument anywhere switches the whole call to concatenation, so (add 1 "a" 2)
      // yields "1a2" rather than a number.
      boolean isString = false;
      for (int i = 0; i < params.size (); i++) {
        LispObject obj = (LispObject)interpreter.evaluateSExp (params.elementAt (i), context);
        Object pVal = obj.getPrimitive (null, context);
        if (pVal instanceof String) {
          isString = true;
        }
        pValues.addElement (obj.getPrimitive (null, context));
      }

      if (!isString) {
        // The sum starts at zero and adds every value in order. A value that is not a BigDecimal
        // throws ClassCastException, which is reported below as a RunTimeException.
        BigDecimal result = new BigDecimal (BigInteger.valueOf (new Long (0).longValue ()));
        for (int i = 0; i < pValues.size (); i++) {
          result = result.add ((BigDecimal) pValues.elementAt (i));
        }

        return BuiltIn.NUMBER (result);
      } else {
        StringBuffer buf = new StringBuffer ();
        for (int i = 0; i < pValues.size (); i++) {
          Object obj = pValues.elementAt (i);
          // Null primitives contribute nothing to the joined text.
          buf.append ((obj == null) ? "" : obj.toString ());
        }
        return BuiltIn.STRING (buf.toString ());
      }

    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Inc type used for addition expression.", params);
    }
  }

  public void verifyArguments (Vector params) throws RunTimeException {
    if (params.size() < 2) {
      throw new RunTimeException ("Incorrect number of arguments to add.", params);
    }
  }
}
