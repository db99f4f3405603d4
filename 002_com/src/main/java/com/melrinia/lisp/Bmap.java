/*
 * Implements map, which adds an alias: both arguments are evaluated to strings, the first naming
 * the existing entry and the second the alias, and the pair is added to the current context's
 * mappings. The call returns NIL.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bmap extends Function
{
	protected Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException
	{
		String old = (String)((LispObject)lisp.evaluateSExp(params.elementAt(0), context)).getPrimitive(null, context);
		String name =   (String)((LispObject)lisp.evaluateSExp(params.elementAt(1), context)).getPrimitive(null, context); 
		// The order is reversed from the call: the alias, which is the second argument, is passed
		// first.
		context.addMapping(name, old);
		return BuiltIn.NIL_VALUE;
	}

	public void verifyArguments(Vector params)throws RunTimeException
	{
		// Only counts of zero and one are rejected; arguments after the second are accepted and
		// ignored.
		switch (params.size()) {
		case 0:
			throw new RunTimeException("Missing function name for map.",params);
		case 1:
			throw new RunTimeException("Missing alias for map.",params);
		}
	}

}
