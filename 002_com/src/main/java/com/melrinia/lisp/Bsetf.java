/*
 * Implements setf over variable/value pairs, evaluating each pair in order and returning the last
 * value assigned. For a NAME target, the value is set on the object and also bound under its name
 * in the current context; for a FUNCTION target, only setValue is called.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bsetf extends Function
{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context) throws RunTimeException
    {
        LispObject bi = BuiltIn.NIL_VALUE;
        // Steps by two; verifyArguments guarantees an even count, so i+1 stays in range, and four
        // parameters give the pairs (0,1) and (2,3).
        for (int i =0;i<params.size();i+=2) {
        	try {
        		 // The target is itself evaluated and must produce a NAME or FUNCTION object.
        		 LispObject var = (LispObject)lisp.evaluateSExp(params.elementAt(i), context);
        		 bi = (LispObject)lisp.evaluateSExp(params.elementAt(i+1), context);
        		 // setValue takes a Vector, so the single value is wrapped in a one-element
        		 // Vector.
        		 Vector v = new Vector();
        		 v.addElement(bi);
        		 if (var.getType().equals("NAME")) {
        			 String name = var.getName();
        			 var.setValue(v, context);
        			 // The value is both stored on the object and bound under its name in the
        			 // caller's context.
        			 context.addValue(name, bi);
        		 } else if (var.getType().equals("FUNCTION")) {
        			 var.setValue(v, context);
        		 } else {
        			// Any other target type is rejected with a RunTimeException.
        			throw new RunTimeException("Illegal setf argements",params);
        		 }
        	} catch (ClassCastException cce) {
				// A failed cast is reported with the exception's text.
				throw new RunTimeException(cce.toString(),params);
			}
        }
        return bi;
    }

    public Object getValue(Vector params,EvalContext context)throws RunTimeException {
    	return evaluate(Interpreter.getInstance(), params, context);
    }

    public void verifyArguments(Vector params)throws RunTimeException {
        if( params.size() < 2 )
            throw new RunTimeException("Too few arguments to setf.",params);
        if( params.size() % 2 != 0)
        	throw new RunTimeException("setf requires variable value pairs.",params);
    }

}
