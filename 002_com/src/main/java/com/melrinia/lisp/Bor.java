/*
 * Implements logical or of two operands: the parameters are converted to primitives, and the first
 * and last are read as Booleans; the result is BOOL_TRUE if either one is true.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bor extends Function
{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException {


        try{
            // Both operands are converted before the test, so there is no short-circuit on a true
            // first operand.
            Vector p = lisp.castParamsToPrimitive(params,context);
            boolean v0 = ((Boolean)p.firstElement()).booleanValue();
            boolean v1 = ((Boolean)p.lastElement()).booleanValue();

            if( v0 || v1 )
                return BuiltIn.BOOL_TRUE;
            else
                return BuiltIn.BOOL_FALSE;
        }catch( ClassCastException cce){
            throw new RunTimeException("Non-boolean type used for and expression." , params);

        }

    }

    public int numArguments(){
        return 2;
    }
}
