/*
 * Implements make-hash-table: takes no arguments and returns a new empty Hashtable wrapped as a
 * user object, so each call yields a separate table.
 */
package com.melrinia.lisp;

import java.util.Hashtable;
import java.util.Vector;

public class Bhash extends Function{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException{
	return BuiltIn.USER( new Hashtable() );
    }

    public void verifyArguments(Vector params)throws RunTimeException{

	if( params.size() != 0 )
	    throw new RunTimeException("Incorrect number of arguments to make-hash-table.",params);
    }
}
