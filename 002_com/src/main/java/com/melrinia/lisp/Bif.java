package com.melrinia.lisp;

import java.util.Vector;

/**
 * (if test then [else]): evaluates then when test is true, else otherwise; a nil test counts as
 * false and a missing else gives NIL. Only the chosen branch is evaluated.
 */
public class Bif extends Function {

    public Object evaluate(Interpreter interpreter, Vector params,
                           EvalContext context) throws RunTimeException {
        try {
            LispObject pred = (LispObject) interpreter.evaluateSExp (params.firstElement (), context);
            // A null primitive (nil) counts as false; any non-Boolean throws ClassCastException,
            // which is reported below.
            Boolean b = (Boolean) pred.getPrimitive (null, context);
            if (b != null && b.booleanValue ()) {
                return interpreter.evaluateSExp (params.elementAt (1), context);
            }
            // The else form is evaluated only when the test is not true.
            if (params.size () > 2) {
                return interpreter.evaluateSExp (params.elementAt (2), context);
            }
            return BuiltIn.NIL_VALUE;
        }
        catch(ClassCastException e) {
            throw new RunTimeException ("Non-boolean type used for conditional expression.", params);
        }
    }

    public void verifyArguments(Vector params) throws RunTimeException {
        // Test and then are required, else is optional: 2 or 3 forms.
        if (params.size() < 2 || params.size() > 3) {
            throw new RunTimeException("Incorrect number of arguments to if.", params);
        }
    }
}
