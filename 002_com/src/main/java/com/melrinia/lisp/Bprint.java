/*
 * Implements print: each argument is written to standard output through printValue, with no
 * separator and no trailing newline, and the call returns NIL.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bprint extends Function
{

	public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException
	{

		for(int i=0;i<params.size();i++){

			printValue(lisp,params.elementAt(i),context);

		}

		return BuiltIn.NIL_VALUE;
	}

	public void printValue(Interpreter lisp, Object val, EvalContext context)throws RunTimeException	{
		LispObject v = (LispObject)val;
		String type = v.getType();

		// Strings, numbers, NIL and booleans are printed as their primitive without being
		// evaluated.
		if( BuiltIn.TYPES[BuiltIn.STRING].equals(type) || BuiltIn.TYPES[BuiltIn.NUMBER].equals(type) || BuiltIn.TYPES[BuiltIn.NIL].equals(type) || BuiltIn.TYPES[BuiltIn.BOOL].equals(type) ){

			pr(v.getPrimitive(null, context));

		}else if( BuiltIn.TYPES[BuiltIn.NAME].equals(type) || BuiltIn.TYPES[BuiltIn.LIST].equals(type) ){

			// Names and lists are evaluated first, so a variable prints its value and a list form
			// prints the primitive of its result.
			pr(((LispObject) lisp.evaluateSExp(val, context)).getPrimitive(null, context));

		}else{
			// Any other type is converted with toString, wrapped as a STRING and passed back
			// through printValue, where it takes the first branch.
			printValue(lisp,BuiltIn.STRING(val.toString()),context);

		}
	}

	private void pr(Object o)
	{
		System.out.print(o);
	}

}
