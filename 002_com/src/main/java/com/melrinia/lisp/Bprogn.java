/*
 * Implements progn: evaluates each form in order and returns the last result, or NIL when no form
 * runs. A result typed RETURN, as built by Breturn, stops the sequence early, and its getValue
 * result is returned instead.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bprogn extends Function {

	public Object evaluate(Interpreter lisp, Vector params, EvalContext context) throws RunTimeException
	{
		try {
			LispObject bi = BuiltIn.NIL_VALUE;

	        for(int i = 0; i<params.size(); i++) {

	            bi = (LispObject)lisp.evaluateSExp(params.elementAt(i), context);
	            // Forms after a RETURN result are skipped.
	            if (bi.getType().equals("RETURN")) {
	            	// The marker's getValue result is returned in place of the marker object.
	            	return  bi.getValue(null, context);
	            }
	        }
			return bi;
		} catch (ClassCastException cce) {
			throw new RunTimeException("Error to" +
					"expression." , params);
		}
	}

	public Object getValue(Vector params, EvalContext context) throws RunTimeException
	{
		return evaluate(Interpreter.getInstance(), params, context);
	}


	public void verifyArguments(Vector params) throws RunTimeException
	{
		// At least one form is required, so the NIL default is not reached through a verified
		// call.
		if( params.size() < 1 )
			throw new RunTimeException("Incorrect number of arguments to progn." ,params);
	}

}
