/*
 * Implements eval. The single argument is evaluated once to obtain a LispObject, which is then
 * evaluated again as a call through evaluateCall, so (eval x) runs the form that x holds.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Beval extends Function {

    public Object evaluate(Interpreter interpreter, Vector params, EvalContext context) throws RunTimeException {
        try {
            LispObject l = (LispObject)interpreter.evaluateSExp (params.elementAt (0), context);
            return interpreter.evaluateCall (l, context);
        }
        catch (ClassCastException e)
        {
            throw new RunTimeException ("Invalid param", params);
        }
    }

    public void verifyArguments(Vector params) throws RunTimeException {
        if (params.size() != 1) {
            throw new RunTimeException("Incorrect number of arguments to eval.", params);
        }
    }
}
