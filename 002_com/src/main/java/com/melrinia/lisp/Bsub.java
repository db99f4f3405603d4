/*
 * Implements subtraction: each argument is evaluated to a BigDecimal primitive, and every later
 * argument is subtracted from the first, so (- 10 3 2) yields 5, wrapped as a NUMBER.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

public class Bsub extends Function
{
    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException {
        try{
            // The first operand is the starting value; verifyArguments requires at least two, so
            // at least one subtraction always happens.
            BigDecimal result = (BigDecimal) castToPrimitive(lisp, params.elementAt(0), context);

            for(int i = 1;i<params.size();i++)
                result = result.subtract((BigDecimal) castToPrimitive(lisp, params.elementAt(i), context));
            return BuiltIn.NUMBER(result);
        }catch( ClassCastException cce){

            throw new RunTimeException("Inc type used for sub expression." , params);
        }
    }

    private Object castToPrimitive(Interpreter lisp, Object param, EvalContext context) throws RunTimeException {
        // Each operand is evaluated in the context before it is unwrapped, so names and nested
        // forms work as operands.
        LispObject numberObj = (LispObject) lisp.evaluateSExp(param, context);
        return numberObj.getPrimitive(null, context);
    }

    public void verifyArguments(Vector params)throws RunTimeException{
	if( params.size() < 2 ){
	    throw new RunTimeException("Incorrect number of arguments to sub.",params);
	}
    }



}
