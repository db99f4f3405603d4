/*
 * Implements logical not: the parameters are converted to primitives, and the first is read as a
 * Boolean and inverted, so (not true) yields BOOL_FALSE. numArguments fixes the count at one.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bnot extends Function
{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context) throws RunTimeException
    {
        try {
            Vector p = lisp.castParamsToPrimitive(params,context);
            if(((Boolean)p.firstElement()).booleanValue())
                return BuiltIn.BOOL_FALSE;
            else
                return BuiltIn.BOOL_TRUE;

        } catch(ClassCastException cce) {
            throw new RunTimeException("Non-boolean type used for and expression." , params);
        }
    }

    public int numArguments() {
        return 1;
    }

}
