/*
 * Implements numeric less-than by casting the first and last parameters to BigDecimal and
 * comparing them with compareTo, which ignores scale, so (< 2.0 2.00) is false. numArguments fixes
 * the count at two.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

public class Blt extends Function
{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException {

	try{
	    BigDecimal left = (BigDecimal)lisp.castToPrimitive((LispObject)params.firstElement(),context);
	    BigDecimal right = (BigDecimal)lisp.castToPrimitive((LispObject)params.lastElement(),context);

	    if( left.compareTo(right) < 0 )
		return BuiltIn.BOOL_TRUE;
	    else
		return BuiltIn.BOOL_FALSE;
	}catch(ClassCastException cce){
	    throw new RunTimeException("Non-numeric type used for comparison expression." , params);
	}

    }

    public int numArguments(){
	return 2;
    }
}
