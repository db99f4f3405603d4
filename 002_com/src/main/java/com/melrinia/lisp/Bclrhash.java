/*
 * Implements clrhash. The single argument is evaluated to a BuiltIn wrapping a Hashtable, which is
 * emptied in place, and NIL is returned.
 */
package com.melrinia.lisp;

import java.util.Hashtable;
import java.util.Vector;

public class Bclrhash extends Function {

    public Object evaluate(Interpreter interpreter, Vector params,
                           EvalContext context) throws RunTimeException {
        try {
            BuiltIn hash = (BuiltIn) interpreter.evaluateSExp (params.elementAt (0), context);
            Hashtable h = (Hashtable)hash.getPrimitive (null, context);
            // Clearing mutates that Hashtable object, so every holder of the same table sees it
            // empty afterwards.
            h.clear ();
            return BuiltIn.NIL_VALUE;
        }
        catch (ClassCastException e)
        {
            throw new RunTimeException ("Invalid param", params);
        }
    }

    public void verifyArguments(Vector params) throws RunTimeException {
        if (params.size() != 1) {
            throw new RunTimeException("Incorrect number of arguments to clrhash.", params);
        }
    }
}
