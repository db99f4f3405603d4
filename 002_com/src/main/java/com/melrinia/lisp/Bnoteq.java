/*
 * Implements not-equal by running Beq on the same parameters and inverting the Boolean it returns.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bnoteq extends Function
{
	public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException {
		try{
			Boolean b = (Boolean)((LispObject) new Beq().evaluate(lisp,params,context)).getValue(null, context);
			if (b.booleanValue())
				return BuiltIn.BOOL_FALSE;
			else
				return BuiltIn.BOOL_TRUE;
		}catch(Exception e){

			throw new RunTimeException("FATAL ERROR!",params);
		}
	}

	public void verifyArguments(Vector params)throws RunTimeException{
		// At least two operands are required, matching what Beq compares.
		if( params.size() < 2 ){
			throw new RunTimeException("Incorrect number of arguments to eq.",params);
		}
	}

}
