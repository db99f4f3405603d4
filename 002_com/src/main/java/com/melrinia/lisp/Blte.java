/*
 * Implements numeric less-than-or-equal with BigDecimal.compareTo on the first and last
 * parameters. Scale is ignored, so (<= 2.0 2.00) yields true because compareTo returns 0.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

public class Blte extends Function
{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException {
	try{
	    BigDecimal left = (BigDecimal)lisp.castToPrimitive((LispObject)params.firstElement(),context);
	    BigDecimal right = (BigDecimal)lisp.castToPrimitive((LispObject)params.lastElement(),context);

	    if( left.compareTo(right) <= 0 )
		return BuiltIn.BOOL_TRUE;
	    else
		return BuiltIn.BOOL_FALSE;
	}catch( ClassCastException cce){
	    throw new RunTimeException("Non-numeric type used for comparison expression." , params);
	}

    }

    /**
     * With exactly two operands, firstElement and lastElement are the two distinct arguments.
     */
    public int numArguments(){
	return 2;
    }
}
